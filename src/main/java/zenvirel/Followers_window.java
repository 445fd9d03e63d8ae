/*
 * Fetches follower IDs from cursor -1, looks those users up in one call, and lists each by name
 * with a follower link built from the escaped screen name; both calls run before the loop, so on a
 * TwitterException the window still opens, empty.
 */
package zenvirel;

import java.util.List;

import javax.swing.JFrame;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * The signed-in user's followers, each name a link to that user's profile.
 */
public class Followers_window extends JFrame {

	public Followers_window() {
		StringBuffer html = new StringBuffer();
		try {
			for (User user : (List<User>) Zenvirel.twitter.lookupUsers(Zenvirel.twitter.getFollowersIDs(-1).getIDs())) {
				String name = Map_search.escapeHtml(user.getScreenName());
				html.append("<p>" + Map_search.escapeHtml(user.getName()) + " <a href='http://follower?user=" + name + "'>@"
						+ name + "</a></p>");
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		Zenvirel.list_window(this, "Followers", 6, html.toString());
	}
}
