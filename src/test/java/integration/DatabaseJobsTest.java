/*
 * Runs the IntegrationBot calls that write the database against the MariaDB named in
 * Integration.properties, then checks the results by reading the tables directly over JDBC. Before
 * each test a connection is opened and eight tables are emptied, because every test compares exact
 * row lists. Leftovers from another test would break those comparisons. The helpers user, rows and
 * subscribed build the input, flatten query results and plant pubsub rows. The expected roster
 * group names carry a prefix: 10 for a user's first group at rank 0 and 11 for the second at rank
 * 1, for example "10Named1" and "11Named2".
 */
package integration;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The database jobs on the MariaDB that stubs/db.sh sets up, their rows read back over JDBC
public class DatabaseJobsTest {
	private final IntegrationBot bot = IntegrationBot.getInstance();
	private Connection db;

	@Before
	public void emptyTables() throws Exception {
		Properties prop = new Properties();
		// The file has to be on the test classpath; if it is missing, getResourceAsStream returns
		// null and load throws.
		prop.load(getClass().getResourceAsStream("/Integration.properties"));
		db = DriverManager.getConnection(prop.getProperty("dbconnectionUrl"), prop.getProperty("db_username"),
				prop.getProperty("db_password"));
		// a job that fails may leave its rows locked: fail fast rather than wait
		db.createStatement().execute("set innodb_lock_wait_timeout = 5");
		for (String table : new String[] { "ofuser", "ofgroup", "ofgroupprop", "ofgroupuser", "ofvcard", "ofroster",
				"ofrostergroups", "ofpubsubsubscription" })
			db.createStatement().execute("delete from " + table);
	}

	@After
	public void close() throws Exception {
		db.close();
	}

	/**
	 * The vCard full name is "Full " plus the name and each group's display name is "Name" plus
	 * its id. With no depts the user belongs to no group.
	 */
	private static UserInfo user(String name, String password, String... depts) {
		UserInfo user = new UserInfo(name, password);
		user.setCard(new VCard(name, "Full " + name));
		for (String dept : depts)
			user.addGroup(dept, "Name" + dept);
		return user;
	}

	// The rows of a query, each row's columns joined by '|'
	private List<String> rows(String sql) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(sql);
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			// A SQL NULL comes back as null and is joined as "null"; the columns u1, p1 and u1,
			// for example, become "u1|p1|u1".
			String row = rs.getString(1);
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
				row += "|" + rs.getString(i);
			rows.add(row);
		}
		return rows;
	}

	private void subscribed(String id, String username) throws Exception {
		// The values go into the table's columns by position, with no column list.
		PreparedStatement st = db.prepareStatement("insert into ofpubsubsubscription values (?, ?)");
		st.setString(1, id);
		// The jid uses the same @localhost domain as the roster rows the sync writes.
		st.setString(2, username + "@localhost");
		st.execute();
	}

	@Test
	public void syncWritesUsersGroupsRostersAndVCards() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("u1", "p1", "d1", "d2"), user("u2", "p2", "d1")), false));

		assertEquals(Arrays.asList("u1|p1|u1", "u2|p2|u2"),
				rows("select u.username, password, name from ofuser u order by 1"));
		assertEquals(Arrays.asList("<vCard xmlns=\"vcard-temp\"><FN>Full u1</FN></vCard>"),
				rows("select vcard from ofvcard where username = 'u1'"));
		// Rank follows the order in which addGroup was called: u1's d1 comes first at rank 0 and
		// d2 second at rank 1.
		assertEquals(Arrays.asList("u1|u1@localhost|0|10Named1", "u1|u1@localhost|1|11Named2", "u2|u2@localhost|0|10Named1"),
				rows("select username, jid, `rank`, groupName from ofroster r join ofrostergroups g on r.rosterID = g.rosterID order by 1, 3"));
		assertEquals(Arrays.asList("d1", "d2"), rows("select groupName from ofgroup order by 1"));
		assertEquals(Arrays.asList("d1|sharedRoster.displayName|10Named1", "d1|sharedRoster.showInRoster|everybody",
				"d2|sharedRoster.displayName|11Named2", "d2|sharedRoster.showInRoster|everybody"),
				rows("select * from ofgroupprop order by 1, 2"));
		assertEquals(Arrays.asList("d1|u1|0", "d1|u2|0", "d2|u1|0"), rows("select * from ofgroupuser order by 1, 2"));
		// A synced user reports roster state 1; removed or unknown users report 0.
		assertEquals(1, bot.getRosterState("u2"));
	}

	@Test
	public void syncRollsBackAndCountsTheUsersDoneWhenOneFails() throws Exception {
		UserInfo nameless = user(null, "p", "d1");
		// The return value counts the users handled before the failure: 1 here because r1 came
		// before the nameless user.
		assertEquals(1, bot.sycnUserInfos(Arrays.asList(user("r1", "p", "d1"), nameless), false));
		// -1 when the first user already fails.
		assertEquals(-1, bot.sycnUserInfos(Arrays.asList(nameless), false));
		// r1's rows are gone too, so the failed call rolled back the users it had done.
		assertEquals(Collections.emptyList(), rows("select username from ofuser"));
		assertEquals(Collections.emptyList(), rows("select username from ofroster"));
	}

	@Test
	public void fullResyncEmptiesTablesButAdminsAndHandsOnEveryStoredSubscription() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("old", "p", "d1")), false));
		// These two names are inserted directly and must survive the full resync, while "old" is
		// removed.
		db.createStatement().execute("insert into ofuser (username) values ('admin'), ('integration')");
		subscribed("s1", "old");

		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("new", "p", "d2")), true));
		assertEquals(Arrays.asList("admin", "integration", "new"), rows("select username from ofuser order by 1"));
		assertEquals(Arrays.asList("new"), rows("select username from ofroster"));
		assertEquals(Arrays.asList("d2"), rows("select groupName from ofgroup"));
		assertEquals(Arrays.asList("10Named2"), rows("select groupName from ofrostergroups"));
		assertEquals(0, bot.getRosterState("old"));
		assertEquals(1, bot.getRosterState("new"));
	}

	@Test
	public void updateReplacesTheUsersRows() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("up", "old", "d1", "d2")), false));
		// The update replaces the user's password and whole group set: d1 and d2 are dropped and
		// d3 is left at rank 0.
		assertEquals(0, bot.sycnUpdateUserInfos(Arrays.asList(user("up", "new", "d3"))));

		assertEquals(Arrays.asList("new"), rows("select password from ofuser"));
		assertEquals(Arrays.asList("d3|up|0"), rows("select * from ofgroupuser"));
		assertEquals(Arrays.asList("up|0|10Named3"),
				rows("select username, `rank`, groupName from ofroster r join ofrostergroups g on r.rosterID = g.rosterID"));
	}

	@Test
	public void deleteRemovesTheUsersRowsAndSubscriptions() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("del", "p", "d1"), user("keep", "p", "d1")), false));
		subscribed("s2", "del");
		// Users are matched by name only, so a user without groups is enough.
		assertEquals(0, bot.sycnDeleteUserInfos(Arrays.asList(user("del", "p"))));

		assertEquals(0, bot.getRosterState("del"));
		for (String table : new String[] { "ofgroupuser", "ofuser", "ofvcard", "ofroster" })
			assertEquals(table, Arrays.asList("keep"), rows("select username from " + table));
		// Only keep's roster group row is left.
		assertEquals(1, rows("select * from ofrostergroups").size());
	}

	@Test
	public void deletesThatFailPartwayAreRolledBack() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("half", "p", "d1")), false));
		// With ofvcard renamed, any step touching vCards fails, so each call below fails partway.
		// The finally restores the table, which emptyTables deletes from before every later test.
		db.createStatement().execute("rename table ofvcard to ofvcard_away");
		try {
			assertEquals(-1, bot.sycnUpdateUserInfos(Arrays.asList(user("half", "p"))));
			assertEquals(-1, bot.sycnDeleteUserInfos(Arrays.asList(user("half", "p"))));
			assertEquals(-1, bot.sycnDeleteGroup("d1", Arrays.asList("d1")));
		} finally {
			db.createStatement().execute("rename table ofvcard_away to ofvcard");
		}
		// If the failed calls had left row locks, this update would hit the five-second lock
		// timeout set in emptyTables instead of returning 0.
		assertEquals(0, bot.updateUserPassword("half", "new"));
		assertEquals(Arrays.asList("half|new"), rows("select username, password from ofuser"));
		// The user's group and membership rows are still there, so each failed call was rolled
		// back.
		assertEquals(Arrays.asList("d1|half|0"), rows("select * from ofgroupuser"));
		assertEquals(Arrays.asList("d1"), rows("select groupName from ofgroup"));
	}

	@Test
	public void deleteGroupRemovesGroupsAndTheUsersOfTheCurrentOne() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("g1", "p", "d1"), user("g2", "p", "d2")), false));
		// A null current group or an empty group list returns -1 and deletes nothing, as the count
		// below checks.
		assertEquals(-1, bot.sycnDeleteGroup(null, Arrays.asList("d1")));
		assertEquals(-1, bot.sycnDeleteGroup("d1", new ArrayList<String>()));
		assertEquals(2, rows("select * from ofgroup").size());

		// The listed groups are deleted, and the users of the first argument's group are removed
		// with them; g2 in d2 stays.
		assertEquals(0, bot.sycnDeleteGroup("d1", Arrays.asList("d1")));
		assertEquals(Arrays.asList("d2"), rows("select groupName from ofgroup"));
		assertEquals(Arrays.asList("d2", "d2"), rows("select groupName from ofgroupprop"));
		assertEquals(Arrays.asList("g2"), rows("select username from ofuser"));
		assertEquals(Arrays.asList("g2"), rows("select username from ofroster"));
		assertEquals(1, rows("select * from ofrostergroups").size());
	}

	@Test
	public void batchUpdateStoresGuids() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("a", "p"), user("b", "p")), false));
		// An anonymous HashMap subclass fills the username-to-guid map inline.
		assertEquals(0, bot.batchUpateUser(new java.util.HashMap<String, String>() {{ put("a", "guid-a"); put("b", "guid-b"); }}));
		assertEquals(Arrays.asList("a|guid-a", "b|guid-b"), rows("select username, guid from ofuser order by 1"));
	}

	@Test
	public void updatePasswordChangesIt() throws Exception {
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user("pw", "old")), false));
		assertEquals(0, bot.updateUserPassword("pw", "new"));
		assertEquals(Arrays.asList("new"), rows("select password from ofuser"));
	}

	@Test
	public void renameGroupKeepsThePrefix() throws Exception {
		UserInfo user = user("rn", "p", "d1");
		// Added second, so d2 gets rank 1 and the stored name "11Sales".
		user.addGroup("d2", "Sales");
		assertEquals(0, bot.sycnUserInfos(Arrays.asList(user), false));
		assertEquals(0, bot.updateGroupName("d2", "Finance"));
		assertEquals(-1, bot.updateGroupName("nosuch", "Finance"));
		// The rename keeps the 11 prefix and only swaps the text after it; ordering by name puts
		// displayName ahead of showInRoster.
		assertEquals(Arrays.asList("11Finance", "everybody"),
				rows("select propValue from ofgroupprop where groupName = 'd2' order by name"));
	}
}
