package integration;

/**
 * A notice the integration platform pushes to IM users through IntegrationBot.sendNotify.
 */
public class NotificationEntry {
	private String title;
	private String content;
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
