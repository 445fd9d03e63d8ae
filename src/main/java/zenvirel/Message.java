/*
 * Lays out a fixed-position tweet editor whose Send listener posts the text with reply_to as the
 * in-reply-to id, and disposes the window only once the post returns; SendReplyDialog and
 * setRetweetMessage prefill the text first.
 */
package zenvirel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

/**
 * A small window to write a tweet and post it. A failed post is printed and the window stays open.
 */
public class Message extends JFrame {
	JTextArea textArea = new JTextArea();
	/**
	 * -1 for a plain tweet; SendReplyDialog overwrites it with the replied status id.
	 */
	long reply_to = -1;

	public Message() {
		setTitle("Tweet");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 380, 170);
		getContentPane().setLayout(null);

		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBounds(6, 6, 352, 90);
		getContentPane().add(scrollPane);

		JButton btnSend = new JButton("Send");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					Zenvirel.twitter.updateStatus(new StatusUpdate(textArea.getText()).inReplyToStatusId(reply_to));
					dispose();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		});
		btnSend.setBounds(280, 102, 78, 23);
		getContentPane().add(btnSend);
	}

	public void setRetweetMessage(String retweet) {
		// A link value 'author: text' becomes 'RT @author: text'.
		textArea.setText("RT @" + retweet);
	}
}
