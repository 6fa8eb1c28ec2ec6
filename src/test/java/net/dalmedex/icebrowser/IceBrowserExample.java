package net.dalmedex.icebrowser;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Opens a window holding an IceBrowser that shows the address given as the first argument.
 */
public class IceBrowserExample {

	public static void main(String[] args) {
		// The native IceBrowser library is loaded everywhere except Windows, before the first
		// IceBrowser is built.
		if(System.getProperty("os.name").indexOf("Windows")==-1) {
			System.loadLibrary("IceBrowser");
		}
		final IceBrowser browser = new IceBrowser();
		Frame frame = new Frame("IceBrowser");
		frame.add(browser);
		frame.setSize(800, 600);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				browser.cleanup();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		new Thread(new BrowserThread(browser)).start();
		// With no argument, this throws after the window already shows.
		browser.nav(args[0]);
	}
}
