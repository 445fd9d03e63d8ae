/*
 * Builds one HTML paragraph per direct message, with the sender escaped and the text passed
 * through Map_search.links_to_html, and shows them with list_window; a TwitterException leaves the
 * constructor.
 */
package zenvirel;

import java.util.List;

import javax.swing.JFrame;

import twitter4j.DirectMessage;
import twitter4j.TwitterException;

/**
 * The direct messages sent to the signed-in user: sender, date and text.
 */
public class DirectMessages extends JFrame {

	public DirectMessages() throws TwitterException {
		StringBuffer html = new StringBuffer();
		for (DirectMessage message : (List<DirectMessage>) Zenvirel.twitter.getDirectMessages()) {
			html.append("<p><b>" + Map_search.escapeHtml(message.getSenderScreenName()) + "</b> " + message.getCreatedAt()
					+ "<br>" + Map_search.links_to_html(message.getText()) + "</p>");
		}
		// A top of 6 leaves a scroll pane 270 pixels high (276 - 6).
		Zenvirel.list_window(this, "Direct messages", 6, html.toString());
	}
}
