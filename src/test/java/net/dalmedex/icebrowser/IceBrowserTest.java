/*
 * Tests IceBrowser by running a BrowserThread on a daemon thread, capturing System.out into a
 * buffer and polling it for expected lines such as "window N opened", "loads", "print preview" and
 * "message loop ended". Tests queue requests before or after start and then wait on the matching
 * output.
 */
package net.dalmedex.icebrowser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import org.junit.Test;

public class IceBrowserTest {

	static {
		if(System.getProperty("os.name").indexOf("Windows")==-1) {
			System.loadLibrary("IceBrowser");
		}
	}

	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private IceBrowser browser = new IceBrowser();
	private Thread thread;

	// Runs the browser as callers do and returns the handle of the window initWebBrowser opened.
	private String start() throws InterruptedException {
		// Autoflush pushes each printed line into the buffer as it is printed, so await can see
		// it.
		System.setOut(new PrintStream(out, true));
		thread = new Thread(new BrowserThread(browser));
		// A daemon thread cannot keep the JVM alive if a test leaves it running.
		thread.setDaemon(true);
		thread.start();
		return await("window (\\d+) opened").group(1);
	}

	private Matcher await(String regex) throws InterruptedException {
		Matcher matcher = Pattern.compile(regex).matcher("");
		// Polls 100 times with 50 ms sleeps, about 5 s, rescanning all output each time; the
		// matcher's start is an offset into the whole output.
		for(int i = 0; i < 100; i++) {
			if(matcher.reset(out.toString()).find()) {
				return matcher;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(regex + " not in " + out);
	}

	private String loaded(String window, String address) {
		// Quoting makes the dots and slashes in the address match literally.
		return "window " + window + " loads " + Pattern.quote(address);
	}

	@Test
	public void navAndSetURLLoadInTheBrowserWindow() throws Exception {
		String window = start();
		browser.nav("http://localhost/one");
		await(loaded(window, "http://localhost/one"));
		browser.setURL(new URL("http://localhost/two"));
		await(loaded(window, "http://localhost/two"));
		browser.cleanup();
		await("window " + window + " message loop ended");
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void printPreviewsTheAddressAskedForBefore() throws Exception {
		browser.nav("http://localhost/page");
		browser.print();
		String window = start();
		int preview = await("window " + window + " print preview").start();
		// Requests made before start must still run in order: the load line precedes the preview
		// line.
		assertTrue(await(loaded(window, "http://localhost/page")).start() < preview);
	}

	@Test
	public void getURLRefreshAndGetContentFollowTheAddressShown() throws Exception {
		File page = File.createTempFile("page", ".html");
		Files.writeString(page.toPath(), "<p>ice</p>");
		String address = page.toURI().toURL().toString();
		String window = start();
		assertNull(browser.getURL());
		browser.nav(address);
		assertEquals(address, browser.getURL());
		assertEquals("<p>ice</p>", browser.getContent());
		browser.refresh();
		// The {2} needs two load lines for the address, one from nav and one from refresh.
		await("(" + loaded(window, address) + "[\\s\\S]*){2}");
		page.delete();
		assertEquals("", browser.getContent());
	}
}
