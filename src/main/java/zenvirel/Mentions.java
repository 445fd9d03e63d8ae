package zenvirel;

import javax.swing.JFrame;

import twitter4j.TwitterException;

/**
 * The tweets that mention the signed-in user.
 */
public class Mentions extends JFrame {

	public Mentions() throws TwitterException {
		Zenvirel.list_window(this, "Mentions", 6, Zenvirel.statuses_to_html(Zenvirel.twitter.getMentions()));
	}
}
