/*
 * Covers the bot calls that the other tests do not check through the database: loading the
 * singleton, pushing a notice, and a full config-item round trip through setIntegrationCfgItems
 * and getIntegrationCfgItems. It also parses indented XML with IntegrationCfgEntry.forString. A
 * return value of 0 is treated as success and -1 as rejection.
 */
package integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NativeApiTest {
	private final IntegrationBot bot = IntegrationBot.getInstance();

	@Test
	public void getInstanceLoadsTheBot() {
		assertNotNull(bot);
	}

	@Test
	public void sendNotifyHandsTheNoticeOn() {
		NotificationEntry notice = new NotificationEntry();
		notice.setTitle("title");
		notice.setContent("content");
		notice.setUrl("http://localhost/notice");
		assertEquals(0, bot.sendNotify(new ArrayList<String>(Arrays.asList("a", "b")), notice));
	}

	@Test
	public void configItemsReadBackAsSet() {
		IntegrationCfgEntry entry = new IntegrationCfgEntry();
		for (int i = 1; i <= 2; i++) {
			IntegrationConfigItem item = new IntegrationConfigItem();
			item.setName("name" + i);
			item.setUrl("http://localhost/" + i);
			item.setOpen(i);
			item.setType(i + 10);
			item.setImageIndex(i + 20);
			// The second tip is null, so the round trip has to bring back a null tip as well as
			// non-ASCII text.
			item.setTip(i == 1 ? "邮件" : null);
			entry.getItems().add(item);
		}
		assertEquals(0, bot.setIntegrationCfgItems(entry));

		IntegrationCfgEntry read = new IntegrationCfgEntry();
		// The entry passed in is filled with what was stored; the call does not return the items.
		assertEquals(0, bot.getIntegrationCfgItems(read));
		assertEquals(2, read.getItems().size());
		for (int i = 0; i < 2; i++) {
			IntegrationConfigItem set = entry.getItems().get(i), got = read.getItems().get(i);
			// The six fields are compared item by item in index order, so both the order of the
			// items and every field value must come back unchanged.
			assertEquals(Arrays.asList(set.getName(), set.getUrl(), set.getOpen(), set.getType(), set.getImageIndex(), set.getTip()),
					Arrays.asList(got.getName(), got.getUrl(), got.getOpen(), got.getType(), got.getImageIndex(), got.getTip()));
		}
		assertEquals(-1, bot.getIntegrationCfgItems(null));

		// Newlines and indentation put text nodes between the elements; only the one item element
		// may become an item.
		read.forString("<items>\n  <item>\n    <name>indented</name>\n  </item>\n</items>");
		assertEquals(1, read.getItems().size());
		assertEquals("indented", read.getItems().get(0).getName());
	}
}
