/*
 * Tries the Desktop browse action where the platform supports it, otherwise runs xdg-open with the
 * URL; any exception, a malformed URI included, is printed, not thrown.
 */
package zenvirel;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the system's browser.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
