package zenvirel;

import javax.swing.JFrame;

import twitter4j.Trend;
import twitter4j.TwitterException;

/**
 * The current trends, most used first.
 */
public class Show_Trends extends JFrame {

	public Show_Trends() throws TwitterException {
		StringBuffer html = new StringBuffer("<ol>");
		// Location 1 is the whole world.
		for (Trend trend : Zenvirel.twitter.getLocationTrends(1).getTrends()) {
			html.append("<li>" + Map_search.escapeHtml(trend.getName()) + "</li>");
		}
		Zenvirel.list_window(this, "Trends", 6, html + "</ol>");
	}
}
