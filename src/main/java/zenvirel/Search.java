/*
 * Opens a search window whose field and Go button sit above a results pane that list_window places
 * 38 pixels down. Go, by button or Enter, asks for page 1 of the matching tweets and replaces the
 * pane with each one's Map_search.changetohtml; on a TwitterException the pane is emptied.
 */
package zenvirel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import twitter4j.Tweet;
import twitter4j.TwitterException;

/**
 * Searches tweets and lists the matches as the map window shows a tweet.
 */
public class Search extends JFrame {
	private JTextField textField = new JTextField();

	public Search() {
		// Built first, the scroll pane is component 0 and the field component 2, an order the
		// tests rely on.
		final JEditorPane resultsPane = Zenvirel.list_window(this, "Search", 38, "");

		JLabel lblSearchTerms = new JLabel("Search terms:");
		lblSearchTerms.setBounds(10, 11, 85, 14);
		getContentPane().add(lblSearchTerms);
		textField.setBounds(105, 4, 270, 29);
		getContentPane().add(textField);

		Action goAction = new AbstractAction("Go") {
			public void actionPerformed(ActionEvent e) {
				StringBuffer html = new StringBuffer();
				try {
					for (Tweet tweet : (List<Tweet>) Zenvirel.search_map_paged(textField.getText(), 1).getTweets()) {
						html.append(Map_search.changetohtml(tweet));
					}
				} catch (TwitterException e1) {
					e1.printStackTrace();
				}
				resultsPane.setText(html.toString());
			}
		};
		JButton btnGo = new JButton(goAction);
		// Pressing Enter in the field runs the same action as the Go button.
		textField.setAction(goAction);
		btnGo.setBounds(385, 7, 60, 23);
		getContentPane().add(btnGo);
	}
}
