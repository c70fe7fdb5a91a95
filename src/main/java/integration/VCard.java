package integration;

/**
 * A user's vCard, stored in the ofvcard row of userName.
 */
public class VCard {
	private String userName;
	private String fullName;

	public VCard(String userName, String fullName) {
		this.userName = userName;
		this.fullName = fullName;
	}
	public String getUserName() {
		return userName;
	}
	public String toXML() {
		String fn = fullName == null ? "" : fullName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<vCard xmlns=\"vcard-temp\"><FN>" + fn + "</FN></vCard>";
	}
}
