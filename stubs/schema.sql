-- Stand-in for the IM server's database: the tables it owns, with only the columns that
-- the adapter's SQL (Integration.properties and IntegrationBot) names. Loaded by stubs/db.sh.
CREATE TABLE ofuser (
  username VARCHAR(64) NOT NULL PRIMARY KEY,
  password VARCHAR(255),
  caVerificationCode VARCHAR(255),
  name VARCHAR(100),
  creationDate CHAR(15),
  modificationDate CHAR(15),
  guid VARCHAR(64)
);
CREATE TABLE ofgroup (
  groupName VARCHAR(50) NOT NULL PRIMARY KEY,
  description VARCHAR(255)
);
CREATE TABLE ofgroupprop (
  groupName VARCHAR(50) NOT NULL,
  name VARCHAR(100) NOT NULL,
  propValue TEXT NOT NULL,
  PRIMARY KEY (groupName, name)
);
CREATE TABLE ofgroupuser (
  groupName VARCHAR(50) NOT NULL,
  username VARCHAR(100) NOT NULL,
  administrator TINYINT NOT NULL,
  PRIMARY KEY (groupName, username, administrator)
);
CREATE TABLE ofvcard (
  username VARCHAR(64) NOT NULL PRIMARY KEY,
  vcard MEDIUMTEXT NOT NULL
);
CREATE TABLE ofroster (
  rosterID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL,
  jid VARCHAR(1024) NOT NULL,
  nick VARCHAR(255)
);
CREATE TABLE ofrostergroups (
  rosterID BIGINT NOT NULL,
  `rank` TINYINT NOT NULL,
  groupName VARCHAR(255) NOT NULL,
  PRIMARY KEY (rosterID, `rank`)
);
CREATE TABLE ofpubsubsubscription (
  id VARCHAR(100) NOT NULL PRIMARY KEY,
  jid VARCHAR(1024) NOT NULL
);
