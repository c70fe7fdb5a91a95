#!/bin/bash
# Stand-in for the IM server's database: installs Debian's MariaDB when it is missing, starts
# it, creates the database and user that Integration.properties names and loads schema.sql afresh.
set -e
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/Integration.properties; }
DB=$(prop dbconnectionUrl | sed 's#.*/##; s#?.*##')
DB_USER=$(prop db_username)
DB_PASSWORD=$(prop db_password)

if ! command -v mariadb >/dev/null || ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start
fi
mariadb <<SQL
DROP DATABASE IF EXISTS $DB;
CREATE DATABASE $DB CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB.* TO '$DB_USER'@'localhost';
SQL
mariadb "$DB" < stubs/schema.sql
echo "database $DB ready"
