/*
 * Builds a fixed-layout timeline panel: a heading, a row of icon buttons and a read-only HTML pane
 * inside a scroll pane. Most buttons open a new window on each click (followers, search, trends,
 * mentions, direct messages, map search), while refresh asks the shared Zenvirel.frame to reload
 * its panels. The pane gets its content only through setText. Clicked links are sorted by URL
 * prefix: reply, retweet and follower links open dialogs, the more-tweets link asks the main frame
 * to load more, and every other link goes to the system browser.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Feed extends JPanel {
	/**
	 * Created with the field, so the constructor (which configures it and wires its link handling)
	 * and setText (which fills it) both work on the same pane.
	 */
	JEditorPane editorPane = new JEditorPane();
	/**
	 * Create the panel.
	 */
	public Feed() {
		
		setBackground(new Color(0, 102, 153));
		// With no layout manager each child keeps the bounds given by setBounds, and resizing the
		// panel does not move or stretch anything.
		setLayout(null);
		
		final JLabel lblTimeline = new JLabel("Timeline: ");
		lblTimeline.setForeground(new Color(255, 250, 250));
		lblTimeline.setBounds(9, 5, 86, 23);
		lblTimeline.setFont(new Font("Tahoma", Font.BOLD, 16));
		add(lblTimeline);
		
		this.setSize(250, 50);
		// A parent's layout manager asks for this size, which holds the scroll pane: 6 + 449 = 455
		// wide and 32 + 242 = 274 high, inside 461 by 282.
		this.setPreferredSize(new Dimension(461, 282));
		this.setMinimumSize(new Dimension(250, 50));

		
		final JButton btnRefresh = new JButton("");
		// getResource returns null when an image is not on the classpath, and ImageIcon then
		// throws. Every icon named in this constructor must exist under /zenvirel/.
		btnRefresh.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/refresh_hover.png")));
		// Spans x 218 to 245, so it stays inside the 250-pixel minimum width.
		btnRefresh.setBounds(218, 0, 27, 31);
		add(btnRefresh);
		btnRefresh.setOpaque(false);
		btnRefresh.setBorderPainted(false);
		btnRefresh.setContentAreaFilled(false);
		btnRefresh.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/refresh.png")));
		
		final JButton buttonFriends = new JButton("");
		buttonFriends.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/user_group_hover.png")));
		buttonFriends.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/user_group.png")));
		buttonFriends.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				// Each click builds a new window, so repeated clicks open several.
				JFrame follower_window=new Followers_window();
				follower_window.setVisible(true);
			}
		});
		buttonFriends.setBounds(410, 4, 43, 23);
		buttonFriends.setOpaque(false);
		buttonFriends.setBorderPainted(false);
		buttonFriends.setContentAreaFilled(false);
		add(buttonFriends);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(6, 32, 449, 242);
		add(scrollPane);
		
		

		editorPane.setForeground(Color.WHITE);
		editorPane.setBackground(Color.WHITE);
		scrollPane.setViewportView(editorPane);

		
		editorPane.addHyperlinkListener(new HyperlinkListener() {

		    @Override
		    public void hyperlinkUpdate(HyperlinkEvent event) {
		        // Only ACTIVATED, a click, is handled; the ENTERED and EXITED events from moving
		        // over a link fall through.
		        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		          System.out.println("Clicked:" + event.getURL());
		          String string_url = event.getURL().toString();
		          // These prefixes mark links that the app writes into its own HTML. They are
		          // tested before the browser fallback, so such links never open a browser.
		          if (string_url.startsWith("http://reply")){
		        	// Long.valueOf parses the id that get_tweetid_from_url extracts from the link,
		        	// and SendReplyDialog receives it as a primitive long.
		        	long statusid=Long.valueOf(Zenvirel.get_tweetid_from_url(string_url));
			        SendReplyDialog mess = new SendReplyDialog(statusid);
				    mess.setVisible(true);
		          }else if (string_url.startsWith("http://retweet")){
		        	  Message mess =new Message();
				        mess.setRetweetMessage(string_url.replace("http://retweet?user=",""));
				        mess.setVisible(true);
				  }else if (string_url.startsWith("http://follower")){  
				        // The user name after the prefix is passed as a StringBuffer, the type
				        // Follower's constructor takes. If that constructor throws, the trace is
				        // printed and no window opens.
				        StringBuffer usersb = new StringBuffer(string_url.replace("http://follower?user=",""));
				        Follower follower;
					try {
						follower = new Follower(usersb);
						follower.setVisible(true);
					} catch (Exception e1) {
						e1.printStackTrace();
					};
				  }else if (string_url.startsWith("http://moretweets")){  
					  	// Relies on the static Zenvirel.frame being set before any link can be
					  	// clicked.
					  	Zenvirel.frame.load_more_tweets();
				  }else{	  
					  BareBonesBrowserLaunch.openURL(string_url);
				  }
			          }
			       }
		    });
		
		editorPane.setEditable(false);
		// Setting the kit installs a fresh HTML document, so text passed to setText later is
		// parsed as HTML. Because the pane is not editable, its links fire hyperlink events when
		// clicked.
		editorPane.setEditorKit(new HTMLEditorKit());
		
		JButton btnSearch = new JButton("");
		btnSearch.setBackground(new Color(0, 102, 153));
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				try {
					// A failure while building the window is printed, and the click otherwise does
					// nothing; the trends, mentions and direct-messages buttons behave the same
					// way.
					JFrame search_window=new Search();
					search_window.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		btnSearch.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/search_icon_hover.png")));
		btnSearch.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/search_icon.png")));
		btnSearch.setContentAreaFilled(false);
		btnSearch.setBorderPainted(false);
		btnSearch.setBounds(383, 4, 27, 23);
		add(btnSearch);
		
		JButton btnTrend = new JButton("");
		btnTrend.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/graph_icon.png")));
		btnTrend.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/graph_icon_hover.png")));
		btnTrend.setContentAreaFilled(false);
		btnTrend.setBorderPainted(false);
		btnTrend.setBounds(317, 4, 28, 23);
		btnTrend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				try {
					JFrame trend_window= new Show_Trends();
					trend_window.setVisible(true);	
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		
		add(btnTrend);
		
		JButton btnMentions = new JButton("");
		btnMentions.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention.png")));
		btnMentions.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mention_hover.png")));
		btnMentions.setContentAreaFilled(false);
		btnMentions.setBorderPainted(false);
		
		btnMentions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				try {
					JFrame mentions_window=new Mentions();
					mentions_window.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		btnMentions.setBounds(287, 4, 27, 23);
		add(btnMentions);
		
		JButton btnDm = new JButton("");
		btnDm.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail.png")));
		btnDm.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mail_hover.png")));
		btnDm.setContentAreaFilled(false);
		btnDm.setBorderPainted(false);
		btnDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JFrame directmessages_window= new DirectMessages();
					directmessages_window.setVisible(true);	
				} catch (Exception e2) {
					e2.printStackTrace();
				}	
				
			}
		});
		// Smaller than its neighbours and placed 4 pixels lower, at y 8 instead of 4.
		btnDm.setBounds(259, 8, 21, 14);
		add(btnDm);
		
		JButton btnMap = new JButton("");
		btnMap.setSelectedIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mapsalt_green_64_hover.png")));
		btnMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				// Unlike the other windows, this one is centred on the screen by passing null to
				// setLocationRelativeTo.
				Map_search msearch=new Map_search();
				msearch.setLocationRelativeTo(null);
				msearch.setVisible(true);
			}
		});
		btnMap.setIcon(new ImageIcon(Feed.class.getResource("/zenvirel/mapsalt_green_64.png")));
		btnMap.setBounds(354, 4, 23, 21);
		add(btnMap);
		
		
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
          	  // Same dependency on Zenvirel.frame as the more-tweets link.
          	  Zenvirel.frame.refresh_panels();	
			}
		});
	}
	
    /**
     * Replaces the whole content. Moving the caret to 0 scrolls back to the top.
     */
    public void setText(String s) {
        editorPane.setText(s);
        editorPane.setCaretPosition(0);
    }
	
	private class SwingAction extends AbstractAction {
		public SwingAction() {
			putValue(NAME, "SwingAction");
			putValue(SHORT_DESCRIPTION, "Some short description");
		}
		public void actionPerformed(ActionEvent e) {
		}
	}
}
