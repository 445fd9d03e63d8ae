package zenvirel;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * The program's start and main window: the Feed panel with the signed-in user's home timeline.
 * Where the Twitter API is and the OAuth keys come from twitter4j.properties.
 */
public class Zenvirel extends JFrame {
	static Zenvirel frame;
	static Twitter twitter = new TwitterFactory().getInstance();
	// Feed's own link handler, shared by the windows that list tweets.
	static final HyperlinkListener links = new Feed().editorPane.getHyperlinkListeners()[0];

	Feed feed = new Feed();
	StringBuffer timeline = new StringBuffer();
	int page;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new Zenvirel();
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public Zenvirel() {
		setTitle("Zenvirel");
		setIconImage(Toolkit.getDefaultToolkit().getImage(Zenvirel.class.getResource("/zenvirel/bird_16_blue.png")));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().add(feed);
		pack();
		refresh_panels();
	}

	public void refresh_panels() {
		timeline.setLength(0);
		page = 0;
		load_more_tweets();
	}

	public void load_more_tweets() {
		try {
			timeline.append(statuses_to_html(twitter.getHomeTimeline(new Paging(page + 1, 10))));
			page++;
			feed.setText(timeline + "<a href='http://moretweets'>more tweets</a>");
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}

	static String get_tweetid_from_url(String url) {
		return url.replace("http://reply?id=", "");
	}

	static QueryResult search_map_paged(String term, int page) throws TwitterException {
		return twitter.search(new Query(term).page(page));
	}

	/** Each status as the timeline shows it: author, date, text with its web links, reply and retweet. */
	static String statuses_to_html(List<Status> statuses) {
		StringBuffer html = new StringBuffer();
		for (Status status : statuses) {
			String user = Map_search.escapeHtml(status.getUser().getScreenName());
			html.append("<p><a href='http://follower?user=" + user + "'>" + user + "</a> " + status.getCreatedAt() + "<br>"
					+ Map_search.links_to_html(status.getText()) + "<br><a href='http://reply?id=" + status.getId()
					+ "'>reply</a> <a href='http://retweet?user=" + user + ": " + Map_search.escapeHtml(status.getText())
					+ "'>retweet</a></p>");
		}
		return html.toString();
	}

	/** Lays out a window that lists tweets or users: an HTML pane below top, with the timeline's links. */
	static JEditorPane list_window(JFrame window, String title, int top, String html) {
		window.setTitle(title);
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.setBounds(100, 100, 477, 320);
		window.getContentPane().setLayout(null);
		JEditorPane pane = new JEditorPane();
		pane.setEditorKit(new HTMLEditorKit());
		pane.setEditable(false);
		pane.addHyperlinkListener(links);
		pane.setText(html);
		pane.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setBounds(6, top, 449, 276 - top);
		window.getContentPane().add(scrollPane);
		return pane;
	}
}
