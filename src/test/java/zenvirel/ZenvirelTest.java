/*
 * Drives the app end to end: start() runs stubs/twitter_api.py with the sample data on the
 * client's configured port, waits for it, then opens the main frame once for all tests. Tests
 * press buttons and fire link events on the event thread, then read pane text or query the same
 * server, so a tweet posted by one test stays for later ones.
 */
package zenvirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.TwitterException;

/**
 * Each job as a user starts it, against the Twitter API stand-in of stubs/ with its sample data.
 */
public class ZenvirelTest {
	static Process standIn;

	@BeforeClass
	public static void start() throws Exception {
		// The server has to listen where the client sends requests, so its port is read from the
		// configured REST base URL.
		int port = new URL(Zenvirel.twitter.getConfiguration().getRestBaseURL()).getPort();
		new File("target").mkdirs();
		standIn = new ProcessBuilder("python3", "stubs/twitter_api.py", "" + port, "stubs/sample_data.txt")
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
		// Up to 100 tries 100 ms apart, about 10 s, until a socket connects; after the last failed
		// try the loop just ends.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// main only queues building the frame on the event thread; the empty invokeAndWait returns
		// after that task, so Zenvirel.frame is set before any test runs.
		Zenvirel.main(null);
		EventQueue.invokeAndWait(() -> {});
	}

	@AfterClass
	public static void stop() {
		standIn.destroy();
	}

	static String timeline() throws Exception {
		return text(Zenvirel.frame.feed.editorPane);
	}

	/** What the pane shows, without the markup. */
	static String text(JEditorPane pane) throws Exception {
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	static void press(Component button) throws Exception {
		// Runs on the event thread and waits, so the listener and its service calls finish before
		// the next assert.
		EventQueue.invokeAndWait(() -> ((JButton) button).doClick());
	}

	static void click(JEditorPane pane, String link) throws Exception {
		URL url = new URL(link);
		// Sends an ACTIVATED event straight to the pane's hyperlink listeners as a click would;
		// the link need not appear in the pane's text.
		EventQueue.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url)));
	}

	/** The window of that class now on screen; it is closed once the test has it. */
	static <T extends JFrame> T shown(Class<T> type) {
		// The first visible match wins; hiding it stops a later call, such as for a second
		// Follower, returning it again.
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isVisible()) {
				window.setVisible(false);
				return type.cast(window);
			}
		}
		fail("no " + type.getSimpleName() + " window");
		return null;
	}

	static JEditorPane pane(JFrame window) {
		// Relies on list_window adding the scroll pane first, with the JEditorPane as its view.
		return (JEditorPane) ((JScrollPane) window.getContentPane().getComponent(0)).getViewport().getView();
	}

	/** Each phrase is in the text, after the one before it. */
	static void assertInOrder(String text, String... phrases) {
		// Uses first occurrences: for text 'b a b' and phrases 'a','b', 'a' is at 2 but 'b' at 0,
		// so it fails; a missing phrase gives -1, which never passes.
		int at = -1;
		for (String phrase : phrases) {
			assertTrue(phrase, text.indexOf(phrase) > at);
			at = text.indexOf(phrase);
		}
	}

	static Status newest() throws TwitterException {
		return (Status) Zenvirel.twitter.getHomeTimeline().get(0);
	}

	@Test
	public void timelineShowsHomeTweetsNewestFirst() throws Exception {
		String html = timeline();
		assertInOrder(html, "Sydney says hi", "part 2", "thanks for the link");
		assertFalse(html.contains("New York cart"));
		// load_more_tweets appends the moretweets link after every page it loads.
		assertTrue(Zenvirel.frame.feed.editorPane.getText().contains("http://moretweets"));
	}

	@Test
	public void refreshShowsAPostedTweet() throws Exception {
		Zenvirel.twitter.updateStatus("Fresh from the refresh test");
		// Feed children are used by index; 1 is the button the test expects to reload page one.
		press(Zenvirel.frame.feed.getComponent(1));
		assertInOrder(timeline(), "Fresh from the refresh test", "Sydney says hi");
	}

	@Test
	public void moreTweetsShowsOlderTweetsBelow() throws Exception {
		press(Zenvirel.frame.feed.getComponent(1));
		assertFalse(timeline().contains("Morning #coffee in London"));
		// load_more_tweets fetches page page+1, here 2, and appends it to the kept HTML, so older
		// tweets land below.
		click(Zenvirel.frame.feed.editorPane, "http://moretweets");
		assertInOrder(timeline(), "Sydney says hi", "Morning #coffee in London");
	}

	@Test
	public void replyPostsInReplyToTheTweet() throws Exception {
		assertTrue(Zenvirel.frame.feed.editorPane.getText().contains("http://reply?id=14"));
		assertEquals("14", Zenvirel.get_tweetid_from_url("http://reply?id=14"));
		// The dialog fetches status 14 and prefills '@', its author and a space.
		click(Zenvirel.frame.feed.editorPane, "http://reply?id=14");
		SendReplyDialog reply = shown(SendReplyDialog.class);
		assertEquals("@bob ", reply.textArea.getText());
		reply.textArea.append("see you in Sydney");
		// Send is content index 1: Message adds the scroll pane at 0, then the button.
		press(reply.getContentPane().getComponent(1));
		assertEquals("@bob see you in Sydney", newest().getText());
		assertEquals(14, newest().getInReplyToStatusId());
	}

	@Test
	public void retweetPostsTheTweetAsRT() throws Exception {
		String link = "http://retweet?user=bob: Sydney says hi to @ada #coffee";
		// statuses_to_html builds this link from the author, ': ' and the escaped text;
		// setRetweetMessage then puts 'RT @' in front.
		assertTrue(Zenvirel.frame.feed.editorPane.getText().contains(link));
		click(Zenvirel.frame.feed.editorPane, link);
		Message message = shown(Message.class);
		assertEquals("RT @bob: Sydney says hi to @ada #coffee", message.textArea.getText());
		press(message.getContentPane().getComponent(1));
		assertEquals("RT @bob: Sydney says hi to @ada #coffee", newest().getText());
	}

	@Test
	public void anEmptyTweetIsRefusedAndTheWindowStays() throws Exception {
		long before = newest().getId();
		Message message = new Message();
		message.setVisible(true);
		press(message.getContentPane().getComponent(1));
		// The post is expected to fail; the catch prints it without dispose, so the window is
		// still displayable and the newest status unchanged.
		assertTrue(message.isDisplayable());
		assertEquals(before, newest().getId());
		message.dispose();
	}

	@Test
	public void authorLinkOpensTheProfile() throws Exception {
		click(Zenvirel.frame.feed.editorPane, "http://follower?user=bob");
		String html = text(pane(shown(Follower.class)));
		assertTrue(html.contains("Bob Marsh") && html.contains("Paris") && html.contains("Coffee, trains and Swing"));
		assertTrue(html.contains("Followers: 2 Friends: 1 Tweets: 5"));
		assertTrue(html.contains("Trains are late again"));
		assertFalse(html.contains("thanks for the link"));
	}

	@Test(expected = TwitterException.class)
	public void anUnknownUserHasNoProfile() throws Exception {
		// showUser throws inside the constructor before any layout, so JUnit sees the
		// TwitterException.
		new Follower(new StringBuffer("nobody"));
	}

	@Test
	public void followersListsWhoFollowsAndOpensTheirProfile() throws Exception {
		press(Zenvirel.frame.feed.getComponent(2));
		JEditorPane followers = pane(shown(Followers_window.class));
		assertTrue(text(followers).contains("Bob Marsh @bob") && text(followers).contains("Cleo Tan @cleo"));
		assertFalse(text(followers).contains("Dan Reyes"));
		click(followers, "http://follower?user=cleo");
		assertTrue(text(pane(shown(Follower.class))).contains("Cleo Tan"));
	}

	@Test
	public void searchListsTheMatchingTweets() throws Exception {
		press(Zenvirel.frame.feed.getComponent(4));
		Search search = shown(Search.class);
		// Index 2 is the field: list_window's scroll pane is 0, then Search adds the label and the
		// field.
		JTextField field = (JTextField) search.getContentPane().getComponent(2);
		field.setText("paris");
		// Runs the field's action, the same Go action as the button, on the event thread before
		// the asserts.
		EventQueue.invokeAndWait(() -> field.postActionEvent());
		assertTrue(text(pane(search)).contains("Croissant and #coffee in Paris"));
		assertFalse(text(pane(search)).contains("London"));
		field.setText("absentword");
		EventQueue.invokeAndWait(() -> field.postActionEvent());
		assertFalse(pane(search).getText().contains("follower?user="));
	}

	@Test
	public void trendsCountTheHashtags() throws Exception {
		press(Zenvirel.frame.feed.getComponent(5));
		String html = text(pane(shown(Show_Trends.class)));
		assertInOrder(html, "#coffee", "#java", "#swing");
		assertFalse(html.contains("#fresh"));
		Zenvirel.twitter.updateStatus("Something #fresh");
		press(Zenvirel.frame.feed.getComponent(5));
		assertTrue(text(pane(shown(Show_Trends.class))).contains("#fresh"));
	}

	@Test
	public void mentionsListTheTweetsNamingMe() throws Exception {
		press(Zenvirel.frame.feed.getComponent(6));
		String html = text(pane(shown(Mentions.class)));
		assertTrue(html.contains("have you seen") && html.contains("lunch at noon") && html.contains("Sydney says hi"));
		assertFalse(html.contains("thanks for the link"));
	}

	@Test
	public void directMessagesListWhatWasSentToMe() throws Exception {
		press(Zenvirel.frame.feed.getComponent(7));
		String html = text(pane(shown(DirectMessages.class)));
		assertTrue(html.contains("Lunch tomorrow?") && html.contains("http://example.com/slides"));
		assertFalse(html.contains("See you there"));
	}

	@Test
	public void mapSearchMarksGeotaggedTweetsAndClears() throws Exception {
		// shown() hid the map window, so it is shown again for hover and viewport to act on a
		// displayed map.
		press(Zenvirel.frame.feed.getComponent(8));
		Map_search map = shown(Map_search.class);
		map.setVisible(true);
		JTextField field = (JTextField) map.getContentPane().getComponent(2);
		EventQueue.invokeAndWait(() -> {
			field.setText("coffee");
			field.postActionEvent();
			// The search runs off the event thread, so nothing is on the map yet.
			assertEquals(0, map.waypoints.size());
		});
		// Waits up to 100 × 100 ms for five waypoints; the empty invokeAndWait then lets queued
		// event work finish before counting.
		for (int i = 0; i < 100 && map.waypoints.size() < 5; i++) {
			Thread.sleep(100);
		}
		EventQueue.invokeAndWait(() -> {});
		// London, Paris, New York, Tokyo and Sydney; not the tweet at 0,0 nor the one with no place.
		assertEquals(5, map.waypoints.size());
		JXMapViewer viewer = ((JXMapKit) map.getContentPane().getComponent(0)).getMainMap();
		JEditorPane tweetPanel = (JEditorPane) ((JScrollPane) map.getContentPane().getComponent(4)).getViewport().getView();
		// geoToPixel gives whole-map pixels at the current zoom; subtracting the viewport origin
		// gives the viewer's own coordinates.
		Point2D tokyo = viewer.getTileFactory().geoToPixel(new GeoPosition(35.6762, 139.6503), viewer.getZoom());
		Rectangle view = viewer.getViewportBounds();
		MouseEvent hover = new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, (int) tokyo.getX() - view.x, (int) tokyo.getY() - view.y, 0, false);
		EventQueue.invokeAndWait(() -> viewer.dispatchEvent(hover));
		assertTrue(hoverText(viewer).contains("Late night #coffee in Tokyo"));
		assertTrue(tweetPanel.getText().contains("http://follower?user=cleo"));
		click(tweetPanel, "http://follower?user=cleo");
		assertTrue(text(pane(shown(Follower.class))).contains("Cleo Tan"));

		// Moves the pointer off the spot before Clear, content index 5, so the later hover is a
		// fresh move onto it.
		MouseEvent away = new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
		EventQueue.invokeAndWait(() -> viewer.dispatchEvent(away));
		press(map.getContentPane().getComponent(5));
		EventQueue.invokeAndWait(() -> viewer.dispatchEvent(hover));
		assertEquals(0, map.waypoints.size());
		assertEquals("", hoverText(viewer));
		assertFalse(text(tweetPanel).contains("Tokyo"));
		map.run_search("absentword");
		EventQueue.invokeAndWait(() -> {});
		assertEquals(0, map.waypoints.size());
		map.dispose();
	}

	static String hoverText(JXMapViewer viewer) {
		for (Component box : viewer.getComponents()) {
			if (box instanceof JTextArea && box.isVisible()) {
				return ((JTextArea) box).getText();
			}
		}
		return "";
	}

	@Test
	public void webLinkOpensTheSystemBrowser() throws Exception {
		File browsed = new File("target/browsed.txt");
		// Deleted first so a file from an earlier run can't pass the test; the launch is expected
		// to write the URL into it.
		browsed.delete();
		click(Zenvirel.frame.feed.editorPane, "http://example.com/london");
		// Up to 50 × 100 ms; length() is 0 both while the file is missing and while it is empty.
		for (int i = 0; i < 50 && browsed.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("http://example.com/london", new String(Files.readAllBytes(browsed.toPath())).trim());
	}

	@Test
	public void tweetsAreEscapedAndTheirWebAddressesLinked() throws Exception {
		Zenvirel.twitter.updateStatus("Tom & Jerry <b>'hi'</b> http://example.com/a?b=1&c=2");
		// The first search result is taken as the tweet just posted; the server is expected to
		// match 'jerry' with 'Jerry'.
		Tweet tweet = (Tweet) Zenvirel.search_map_paged("jerry", 1).getTweets().get(0);
		String html = Map_search.changetohtml(tweet);
		assertTrue(html.contains("Tom &amp; Jerry &lt;b&gt; &#39;hi &#39;&lt;/b&gt; "));
		assertTrue(html.contains("<a href=\"http://example.com/a?b=1&amp;c=2\">http://example.com/a?b=1&amp;c=2</a>"));
		assertTrue(html.contains("<a href='http://follower?user=ada'>ada</a>"));
		String status = Zenvirel.statuses_to_html((List<Status>) Zenvirel.twitter.getUserTimeline("ada"));
		// The retweet link carries the escaped text, apostrophes as &#39;, so none can end the
		// single-quoted href early.
		assertTrue(status.contains("'http://retweet?user=ada: Tom &amp; Jerry &lt;b&gt;&#39;hi&#39;&lt;/b&gt; http"));
	}
}
