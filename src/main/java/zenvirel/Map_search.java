/*
 * Searches tweets by term and plots the geotagged results as markers on an OpenStreetMap map, and
 * shows the hovered tweet as HTML in a pane below the map. Go, or Enter in the search field,
 * starts a worker thread that fetches result pages through Zenvirel.search_map_paged and hands
 * each page to the event thread. There, every geotagged tweet that is not at exactly 0,0 gets a
 * marker and a hidden hover box. Markers sit in the waypoints set, which a fresh overlay painter
 * redraws on each addition. Hover boxes are children of the map, and each is shown by its own
 * mouse-motion listener, which also renders the tweet through changetohtml. Clear map removes
 * markers, boxes and listeners, and links in the pane are routed by prefix as in the timeline
 * panel.
 */
package zenvirel;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.Waypoint;
import org.jdesktop.swingx.mapviewer.WaypointPainter;
import org.jdesktop.swingx.mapviewer.WaypointRenderer;

import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.TwitterException;

/**
 * Registered as a mouse listener on the main map, but its handlers only print the event name to
 * standard output.
 */
public class Map_search extends JFrame implements MouseListener {

	private JPanel contentPane;
	private JTextField textField;
	
	private JXMapKit mapKit = new JXMapKit();
	/**
	 * Holds every marker added since the last clear: addWaypoint adds to it, clearWaypoints
	 * empties it, and each new painter draws the whole set.
	 */
	Set<Waypoint> waypoints = new HashSet<Waypoint>();
	/**
	 * Scratch fields that run_search writes for each tweet on the event thread and then passes
	 * straight to the marker and hover-box methods.
	 */
	Double lat;
	Double lon;
	private JEditorPane tweetPanel = new JEditorPane();
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the event thread; exceptions from the constructor are
		// printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Map_search frame = new Map_search();
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Map_search() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(Map_search.class.getResource("/zenvirel/bird_16_blue.png")));
		// Closing disposes only this window, so the rest of the program keeps running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 694, 620);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// Setup World Map
		tweetPanel.setEditorKit(new HTMLEditorKit());
		mapKit.setBounds(5, 35, 668, 471);
		mapKit.setDefaultProvider(JXMapKit.DefaultProviders.OpenStreetMaps);
		mapKit.setAddressLocationShown(false);
		mapKit.setDataProviderCreditShown(false);
		mapKit.setCenterPosition(new GeoPosition(50, 0));
		mapKit.setMiniMapVisible(false);
		mapKit.setZoom(13);
		contentPane.add(mapKit);
		mapKit.getMainMap().addMouseListener(this);

				    
		JLabel lblSearchTerms = new JLabel("Search terms:");
		lblSearchTerms.setBounds(10, 11, 85, 14);
		contentPane.add(lblSearchTerms);

		textField = new JTextField();
		textField.setBounds(105, 4, 292, 29);
		contentPane.add(textField);
		textField.setColumns(10);

		// One Action serves both the Go button and the text field, so pressing Enter in the field
		// runs the same search as clicking Go.
		Action goAction = new AbstractAction("Go") {
			public void actionPerformed(ActionEvent e) {
				// The pages are fetched on their own thread, so the window stays responsive.
				final String searchterm = textField.getText();
				new Thread(new Runnable() {
					public void run() {
						run_search(searchterm);
					}
				}).start();
			}
		};
		JButton btnGo = new JButton(goAction);
		textField.setAction(goAction);

		btnGo.setBounds(409, 7, 54, 23);
		contentPane.add(btnGo);

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.setBounds(5, 505, 668, 76);
		contentPane.add(scrollPane);
        tweetPanel.setEditable(false);
		scrollPane.setViewportView(tweetPanel);

		JButton btnClearMap = new JButton("Clear map");
		btnClearMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearWaypoints();
				clearpopups();
			}
		});
		btnClearMap.setBounds(584, 7, 89, 23);
		contentPane.add(btnClearMap);
		
		tweetPanel.addHyperlinkListener(new HyperlinkListener() {

		    @Override
		    public void hyperlinkUpdate(HyperlinkEvent event) {
		        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		          System.out.println("Clicked:" + event.getURL());
		          String string_url = event.getURL().toString();
		          if (string_url.startsWith("http://reply")){
		        	  long statusid=Long.valueOf(Zenvirel.get_tweetid_from_url(string_url));
				        SendReplyDialog mess = new SendReplyDialog(statusid);
					    mess.setVisible(true);
				  }else if (string_url.startsWith("http://retweet")){
			        Message mess =new Message();
			        mess.setRetweetMessage(string_url.replace("http://retweet?user=",""));
			        mess.setVisible(true);
				  }else if (string_url.startsWith("http://follower")){  
				        StringBuffer usersb=new StringBuffer(string_url.replace("http://follower?user=",""));
				        Follower follower;
					try {
						follower = new Follower(usersb);
						follower.setVisible(true);
					} catch (Exception e1) {
						e1.printStackTrace();
					};
				  }else if (string_url.startsWith("http://moretweets")){  
					  	Zenvirel.frame.load_more_tweets();
			      }else{	  
					  BareBonesBrowserLaunch.openURL(string_url);
			      }		          
		        }
		    }
		});
	}

	public void run_search(String searchterm) {
		try {
			// Pages 1 to 9 are requested one after another, so each search makes nine calls to
			// search_map_paged. A TwitterException on any page ends the loop, but pages already
			// queued are still plotted.
			for (int i = 1; i < 10; i++) {
				// Final so that the Runnable below can capture this page's result; each page gets
				// its own Runnable.
				final QueryResult search_results = Zenvirel.search_map_paged(searchterm, i);
				// Each page's markers are added on the event thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// twitter4j 2.2.6 is built as jsr14 class files, whose generics javac doesn't read.
						for (Tweet tweet : (List<Tweet>) search_results.getTweets()) {

							if (tweet.getGeoLocation() != null) {

								lat = tweet.getGeoLocation().getLatitude();
								lon = tweet.getGeoLocation().getLongitude();

								// Only a tweet at exactly 0,0 is skipped. One at latitude 0 and
								// longitude 12 still has a nonzero value and gets a marker.
								if (lon != 0 || lat != 0) {
									// Add the marker to the map
									addWaypoint(lat, lon);
									add_hover_textbox(tweet, lat, lon);
								}
							}
						}

						// Validating lays out the hover boxes just added as children of the map,
						// and the repaint shows the new overlay.
						mapKit.getMainMap().validate();
						mapKit.getMainMap().repaint();
					}
				});
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	
	/** A tweet's text as HTML: escaped, with each web address as a link. */
	static String links_to_html(String mess) {
		StringBuffer tweetout = new StringBuffer();
		mess = mess.replace("\"", " \" ");
		mess = mess.replace("\u00ee", " \" ");
		// An apostrophe gets a space only before it, which detaches it from an address in front of
		// it.
		mess = mess.replace("'", " '");

		tweetout.setLength(0);
		// Splitting on single whitespace characters keeps empty tokens between consecutive spaces.
		// Each of these fails to parse as a URL and adds one space.
		for (String item : mess.split("\\s")) {
			URL url;

			try {
				// A token becomes a link only if java.net.URL accepts it, which needs a protocol
				// it knows. A bare host name without a scheme stays plain text.
				url = new URL(item);
				String link = escapeHtml(url.toString());
				// The escaped address is both the target and the visible text.
				tweetout.append("<a href='" + link + "'>" + link + "</a> ");
			} catch (MalformedURLException e) {
				tweetout.append(escapeHtml(item) + " ");
			}
		}
		mess = tweetout.toString();
		// Apostrophes from the tweet are already &#39; at this point. The only ' left are the href
		// delimiters written above, and these become double quotes.
		mess = mess.replaceAll("'", "\\\"");
		return mess;
	}

	public static String changetohtml(Tweet tweet) {
		// The user name and the image address are escaped here, and String.valueOf turns a null
		// from either into the text null.
		String mess = links_to_html(tweet.getText());

		String fromUser = escapeHtml(String.valueOf(tweet.getFromUser()));
		mess = "<table><tr><td><img src='" + escapeHtml(String.valueOf(tweet.getProfileImageUrl())) + "'></td><td>" + tweet.getCreatedAt()
				+ "<br>" + "<a href='http://follower?user=" + fromUser
				+ "'>" + fromUser + "</a><br>" + mess
				+ "</td></tr></table>";
		
		return mess;
	}

	/**
	 * Escapes the five characters that can end an attribute or start a tag. For example, a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;.
	 */
	static String escapeHtml(String text) {
		// Sized for the input; the builder grows when entities make the output longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void addWaypoint(double lat, double lon) {
		// Each call builds a new painter over the whole set and installs it as the map's overlay
		// in place of the previous one, so adding n markers creates n painters in turn.
		waypoints.add(new Waypoint(lat, lon));

		WaypointPainter painter = new WaypointPainter();
		painter.setWaypoints(waypoints);
		painter.setRenderer(new WaypointRenderer() {
			
			public boolean paintWaypoint(Graphics2D g, JXMapViewer map, Waypoint wp) {
				// Toolkit.getImage caches by URL, so repeated paints reuse the loaded image, and
				// passing map as the observer repaints it once loading finishes.
				Image markerImg = Toolkit.getDefaultToolkit().getImage(Zenvirel.class.getResource("/zenvirel/dot.png"));
				// The image is drawn 5 pixels up and to the left of the origin the painter
				// supplies for the waypoint.
				g.drawImage(markerImg, -5, -5, map);
				return true;
			}
		});
		mapKit.getMainMap().setOverlayPainter(painter);
	}
	public void clearWaypoints() {
		waypoints.clear();
		// A painter over the now-empty set, with no custom renderer, replaces the marker overlay.
		WaypointPainter painter = new WaypointPainter();
		painter.setWaypoints(waypoints);
		mapKit.getMainMap().setOverlayPainter(painter);
	}
	public void clearpopups() {
	    MouseMotionListener[] listeners = mapKit.getMainMap().getMouseMotionListeners();
	    // The first listener belongs to the map itself and is kept
	    for (int j = 1; j < listeners.length; j++) {
	    	mapKit.getMainMap().removeMouseMotionListener(listeners[j]);
	    }
	    // The hover boxes go too; the map's own children are neither text areas nor labels.
	    for (Component box : mapKit.getMainMap().getComponents()) {
	    	if (box instanceof JTextArea || box instanceof JLabel) {
	    		mapKit.getMainMap().remove(box);
	    	}
	    }
		mapKit.getMainMap().validate();
		mapKit.getMainMap().repaint();
		// Empties the tweet pane that the hover listeners fill.
		tweetPanel.setText("");
	}
	/**
	 * Works like add_hover_textbox, but with a JLabel carrying an icon instead of a text area.
	 * clearpopups removes both the label and its listener.
	 */
	public void add_hover_pop_up(String label_text, final double lat, final double lon) {

		final JLabel hoverLabel = new JLabel(label_text);
		hoverLabel.setIcon(new ImageIcon(Map_search.class.getResource("/zenvirel/graph_icon.png")));
		hoverLabel.setBackground(Color.WHITE);
		hoverLabel.setVisible(false);

		mapKit.getMainMap().add(hoverLabel);

		mapKit.getMainMap().addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				JXMapViewer map = mapKit.getMainMap();
				GeoPosition gp = new GeoPosition(lat, lon);
				Point2D gp_pt = map.getTileFactory().geoToPixel(gp, map.getZoom());

				Rectangle rect = map.getViewportBounds();
				// geoToPixel gives world pixels at the current zoom. Subtracting the viewport's
				// top-left corner turns them into coordinates within the map component.
				Point converted_gp_pt = new Point((int) gp_pt.getX() - rect.x, (int) gp_pt.getY() - rect.y);

				if (converted_gp_pt.distance(e.getPoint()) < 10) {
					hoverLabel.setLocation(converted_gp_pt);
					hoverLabel.setVisible(true);
				} else {
					hoverLabel.setVisible(false);
				}
			}
		});
	}
	
	/**
	 * Adds one text area and one motion listener per marker, and each listener tests the mouse on
	 * every move. clearpopups removes these listeners and text areas.
	 */
	public void add_hover_textbox(final Tweet tweet, final double lat, final double lon) {
		// The box text is the creation date, the user name and the tweet text, joined by \n\r.
		String label_text = tweet.getCreatedAt().toString();
		label_text = label_text + "\n\r" + tweet.getFromUser();
		label_text = label_text + "\n\r" + tweet.getText();
		

		// Six rows by sixty columns is only the preferred size; with line and word wrap, long
		// tweets break at word boundaries.
		final JTextArea hoverLabel = new JTextArea(6, 60);
		hoverLabel.setText(label_text);
		Border roundedBorder = new LineBorder(Color.decode("#648AAF"), 5, true);
		hoverLabel.setBorder(roundedBorder);
		hoverLabel.setLineWrap(true);
		hoverLabel.setWrapStyleWord(true);
		hoverLabel.setOpaque(false);
		hoverLabel.setBackground(Color.decode("#648AAF"));
		hoverLabel.setForeground(Color.WHITE);

		hoverLabel.setVisible(false);

		// Added hidden as a child of the map, so the listener below can move it and show it.
		mapKit.getMainMap().add(hoverLabel);

		mapKit.getMainMap().addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				JXMapViewer map = mapKit.getMainMap();
				// The pixel position is recomputed on every move because zooming and panning
				// change it.
				GeoPosition gp = new GeoPosition(lat, lon);
				Point2D gp_pt = map.getTileFactory().geoToPixel(gp, map.getZoom());

				Rectangle rect = map.getViewportBounds();
				// With the marker at world (1200, 800) and the viewport at (1000, 700), the marker
				// sits at (200, 100). A mouse at (205, 103) is about 5.8 pixels away, under the
				// 10-pixel radius, so the box shows.
				Point converted_gp_pt = new Point((int) gp_pt.getX() - rect.x, (int) gp_pt.getY() - rect.y);

				if (converted_gp_pt.distance(e.getPoint()) < 10) {
					hoverLabel.setLocation(converted_gp_pt);
					hoverLabel.setVisible(true);
					// While the mouse is in range, every move refills the pane below the map with
					// this tweet's HTML, replacing whatever another marker put there.
					tweetPanel.setText(changetohtml(tweet));
					
				} else {
					hoverLabel.setVisible(false);
				}
			}
		});
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		System.out.println("mouseClicked");
		
	}
	@Override
	public void mouseEntered(MouseEvent arg0) {
		System.out.println("mouseEntered");
		
	}
	@Override
	public void mouseExited(MouseEvent arg0) {
		System.out.println("mouseExited");
		
	}
	@Override
	public void mousePressed(MouseEvent arg0) {
		System.out.println("mousePressed");
		
	}
	@Override
	public void mouseReleased(MouseEvent arg0) {
		System.out.println("mouseReleased");
		
	}
}
