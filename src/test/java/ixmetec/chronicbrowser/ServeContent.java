package ixmetec.chronicbrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Builds the sample content and serves it with the content server stand-in until the run is
 * stopped (README, "Content server"). System properties: port (default 8080), release (v1, v2;
 * default v1).
 */
@RunWith(RobolectricTestRunner.class)
public class ServeContent {

	@Test
	public void serve() throws Exception {
		ContentServer server = ContentServer.start(Integer.parseInt(System.getProperty("port", "8080")),
				new java.io.File(AppRun.sampleContent(), System.getProperty("release", "v1")));
		System.out.println("content server: " + server.getUrl() + " (stop with Ctrl-C)");
		while (true)
			Thread.sleep(60000);
	}
}
