/*
 * Pairs a user name with a GroupInfo and passes the group's fields through, so callers read one
 * flat row per user and group.
 */
package integration;

public class GroupUserInfo {
	private String userName;
	private GroupInfo group;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getGroupName() {
		// With no group set, text getters return "" and getAdminstrator returns 0 instead of
		// failing.
		if (group == null) return "";
		return group.getGroupName();
	}
	public GroupInfo getGroup() {
		return group;
	}
	public void setGroup(GroupInfo group) {
		this.group = group;
	}
	public int getAdminstrator() {
		if (group == null) return 0;
		return group.getAdminstrator();
	}
	public String getGroupDescription() {
		if (group == null) return "";
		return group.getGroupDescription();
	}
	public String getGroupProName() {
		if (group == null) return "";
		return group.getGroupProName();
	}
	public String getGroupProValue() {
		if (group == null) return "";
		return group.getGroupProValue();
	}
	
	
}
