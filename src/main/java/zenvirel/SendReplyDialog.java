package zenvirel;

import twitter4j.TwitterException;

/**
 * The tweet window as a reply: it starts with the replied tweet's author and posts in reply to it.
 */
public class SendReplyDialog extends Message {

	public SendReplyDialog(long statusid) {
		setTitle("Reply");
		reply_to = statusid;
		try {
			textArea.setText("@" + Zenvirel.twitter.showStatus(statusid).getUser().getScreenName() + " ");
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
}
