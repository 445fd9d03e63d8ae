/*
 * Looks the name up, then renders the escaped profile fields, three counts and the user's timeline
 * through statuses_to_html into one list_window. Both service calls run before list_window, so if
 * either throws, the exception leaves the constructor with nothing laid out.
 */
package zenvirel;

import javax.swing.JFrame;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * A user's profile and their latest tweets. A name the service doesn't know throws its error.
 */
public class Follower extends JFrame {

	public Follower(StringBuffer user) throws TwitterException {
		User profile = Zenvirel.twitter.showUser(user.toString());
		Zenvirel.list_window(this, profile.getScreenName(), 6, "<h3>" + Map_search.escapeHtml(profile.getName()) + " @"
				+ Map_search.escapeHtml(profile.getScreenName()) + "</h3>" + Map_search.escapeHtml(profile.getLocation())
				+ "<br>" + Map_search.escapeHtml(profile.getDescription()) + "<br>Followers: " + profile.getFollowersCount()
				+ " Friends: " + profile.getFriendsCount() + " Tweets: " + profile.getStatusesCount()
				+ Zenvirel.statuses_to_html(Zenvirel.twitter.getUserTimeline(user.toString())));
	}
}
