package integration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// stop() ends the singleton for its JVM, so it has a test class of its own
public class StopTest {
	@Test
	public void stopReleasesTheNativeApi() {
		IntegrationBot bot = IntegrationBot.getInstance();
		assertEquals(0, bot.getRosterState("nobody"));
		bot.stop();
		assertEquals(-1, bot.getRosterState("nobody"));
	}
}
