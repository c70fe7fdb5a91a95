/*
 * Runs one pass over the platform calls on the shared IntegrationBot: two users are built with
 * vCards and groups and synced, a notice is pushed to both, one config item is set and then read
 * back into a fresh entry, and one roster state is queried. Each result is printed as the call
 * returns it. stop() comes last because, as StopTest shows, calls made after it return -1.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;

import integration.IntegrationBot;
import integration.IntegrationCfgEntry;
import integration.IntegrationConfigItem;
import integration.NotificationEntry;
import integration.UserInfo;
import integration.VCard;

/**
 * Does the integration platform's part: syncs two users, pushes them a notice, sets and
 * reads back the config items, asks a roster state and stops the adapter.
 */
public class SyncExample {
	public static void main(String[] args) {
		IntegrationBot bot = IntegrationBot.getInstance();

		UserInfo zhang = new UserInfo("zhangsan", "secret");
		zhang.setName("Zhang San");
		zhang.setCard(new VCard("zhangsan", "Zhang San"));
		zhang.addGroup("dept1", "Sales");
		zhang.addGroup("dept2", "Support");
		UserInfo li = new UserInfo("lisi", "secret");
		li.setName("Li Si");
		li.setCard(new VCard("lisi", "Li Si"));
		li.addGroup("dept1", "Sales");
		// False keeps the rows already stored; with true the stored users are cleared first, as
		// the full-resync test shows.
		System.out.println("sync users: " + bot.sycnUserInfos(Arrays.asList(zhang, li), false));

		NotificationEntry notice = new NotificationEntry();
		notice.setTitle("Meeting");
		notice.setContent("Sales meeting at 10:00");
		notice.setUrl("http://localhost/meetings/1");
		// Arrays.asList gives a fixed-size list, so its names are copied into a real ArrayList.
		System.out.println("send notice: " + bot.sendNotify(new ArrayList<String>(Arrays.asList("zhangsan", "lisi")), notice));

		IntegrationCfgEntry entry = new IntegrationCfgEntry();
		IntegrationConfigItem item = new IntegrationConfigItem();
		item.setName("Mail");
		item.setUrl("http://localhost/mail");
		item.setOpen(1);
		item.setType(2);
		item.setImageIndex(3);
		item.setTip("Open the mail");
		entry.getItems().add(item);
		System.out.println("set config items: " + bot.setIntegrationCfgItems(entry));
		IntegrationCfgEntry read = new IntegrationCfgEntry();
		// Concatenation runs left to right, so getIntegrationCfgItems fills read before get(0) is
		// taken; with no items read back, get(0) throws IndexOutOfBoundsException.
		System.out.println("get config items: " + bot.getIntegrationCfgItems(read) + ", first: "
				+ read.getItems().get(0).getName() + " " + read.getItems().get(0).getUrl());

		System.out.println("roster state of zhangsan: " + bot.getRosterState("zhangsan"));
		bot.stop();
	}
}
