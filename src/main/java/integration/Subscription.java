package integration;

/**
 * One subscription handed to the IM server: type 1 adds the jid, type 0 (a stored
 * ofpubsubsubscription row, its id as sid) removes it.
 */
public class Subscription {
	private int type;
	private String jid;
	private String sid;

	public Subscription(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
}
