/*
 * Plain data holder for one group: a name, an int admin value, a description and a property
 * name/value pair whose name defaults to sharedRoster.displayName.
 */
package integration;

public class GroupInfo {
	private String groupName;
	private int adminstrator;
	private String groupDescription;
	private String groupProName = "sharedRoster.displayName";
	private String groupProValue;
	
	/**
	 * ID becomes the group name and dept the property value; description stays null and
	 * adminstrator 0 until set.
	 */
	public GroupInfo(String ID, String dept){
		this.groupProValue = dept;
		this.groupName = ID ;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getAdminstrator() {
		return adminstrator;
	}
	public void setAdminstrator(int adminstrator) {
		this.adminstrator = adminstrator;
	}
	public String getGroupDescription() {
		// Null reads as empty text here; getGroupName has no such guard.
		if(groupDescription == null) return "";
		return groupDescription;
	}
	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}
	public String getGroupProName() {
		if(groupProName == null) return "";
		return groupProName;
	}
	public void setGroupProName(String groupProName) {
		this.groupProName = groupProName;
	}
	public String getGroupProValue() {
		if(groupProValue == null) return "";
		return groupProValue;
	}
	public void setGroupProValue(String groupProValue) {
		this.groupProValue = groupProValue;
	}
	
}
