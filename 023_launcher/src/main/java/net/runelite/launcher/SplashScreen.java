/*
 * Shows an undecorated launcher splash window with a status line, a detail line, a percentage
 * label and a thin custom-painted progress bar, and lets other threads report progress through the
 * static stage methods. init builds the single instance on the Swing event thread and waits for
 * it. stage only writes volatile fields on that instance, and a 100 ms Swing timer copies them
 * into the components, so callers never touch Swing directly. stop disposes the window later on
 * the event thread and clears the instance, after which stage calls are dropped.
 */
package net.runelite.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Year;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashScreen extends JFrame implements ActionListener
{
	private static final Logger log = LoggerFactory.getLogger(SplashScreen.class);
	private static final int WIDTH = 640;
	private static final int HEIGHT = 506;
	/**
	 * Set by init and cleared by stop, both on the event thread; while it is null, stage calls do
	 * nothing.
	 */
	private static SplashScreen INSTANCE;

	private final JLabel action = new JLabel("Loading");
	private final JProgressBar progress = new JProgressBar();
	private final JLabel progressLabel = new JLabel("<html>Progress: <span style='color: #00e4ff;'>0.0%</span></html>");
	private final JLabel subAction = new JLabel();
	private final Timer timer;
	/**
	 * Written by stage from any thread and read by the timer on the event thread. It is treated as
	 * a fraction: 0.5 becomes bar value 500 of 1000 and the label "50.0%".
	 */
	private volatile double overallProgress = 0.0;
	private volatile String actionText = "Loading";
	private volatile String subActionText = "";
	/**
	 * Null means the action line gets no " - " suffix.
	 */
	private volatile String progressText = null;

	private SplashScreen() throws IOException
	{
		setTitle("Redemption Launcher");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setUndecorated(true);

		try (InputStream in = SplashScreen.class.getResourceAsStream(LauncherProperties.getRuneLite128()))
		{
			setIconImage(ImageIO.read(in));
		}

		setSize(WIDTH, HEIGHT);
		// With no layout manager, every component below is placed by its explicit bounds.
		setLayout(null);
		setLocationRelativeTo(null);

		JLabel frameBorder = createBackground("frame-border", 0, 0);
		JLabel frameBackground = createBackground("frame-background", 8, 8);
		JLabel frameBody = createBackground("frame-body", 0, 0);

		JPanel pane = new JPanel();
		// Added components are stacked so earlier ones paint on top: the controls and text go in
		// before the three images, and the border image goes in last, so it ends up lowest.
		setContentPane(pane);
		pane.setLayout(null);
		pane.setOpaque(false);

		final Font font;
		// A missing font or an unreadable font file makes the constructor throw; init catches
		// this, and no splash is shown.
		try (InputStream stream = SplashScreen.class.getResourceAsStream("/Roboto-Regular.ttf"))
		{
			if (stream == null)
			{
				throw new IOException("Resource not found");
			}

			Font[] fonts = Font.createFonts(stream);
			font = fonts[0];
		}
		catch (FontFormatException e)
		{
			throw new RuntimeException(e);
		}

		final Font font12 = font.deriveFont(12f);

		action.setForeground(new Color(0xfdfdfd));
		action.setBounds(0, 330, WIDTH, 15);
		action.setHorizontalAlignment(SwingConstants.CENTER);
		action.setFont(font12);

		subAction.setForeground(new Color(0x5f6d7c));
		subAction.setBounds(104, 398, WIDTH, 15);
		subAction.setHorizontalAlignment(SwingConstants.LEFT);
		subAction.setFont(font12);

		progressLabel.setForeground(new Color(0x5f6d7c));
		progressLabel.setBounds(437, 398, WIDTH, 15);
		progressLabel.setHorizontalAlignment(SwingConstants.LEFT);
		progressLabel.setFont(font12);

		progress.setStringPainted(false);
		progress.setBounds(114, 374, 412, 4);
		progress.setBorder(BorderFactory.createEmptyBorder());
		progress.setOpaque(false);
		// A maximum of 1000 gives 0.1% steps, matching the label's one decimal place.
		progress.setMaximum(1000);
		progress.setValue(0);
		// Draws four one-pixel rows in shades of cyan, matching the bar's height of 4. The filled
		// width comes from getAmountFull with zero insets, e.g. value 250 of 1000 on the 412 px
		// bar fills about 103 px.
		progress.setUI(new BasicProgressBarUI()
		{
			@Override
			public void update(Graphics g, JComponent c)
			{
				// update goes straight to paint, so only the rows drawn there appear.
				paint(g, c);
			}

			@Override
			public void paint(Graphics g, JComponent c)
			{
				Insets b = new Insets(0, 0, 0, 0);

				int barRectWidth = c.getWidth();
				int barRectHeight = c.getHeight();
				// Guards against painting before the bar has a size.
				if (barRectWidth <= 0 || barRectHeight <= 0)
				{
					return;
				}

				int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

				g.setColor(new Color(0x00bfc3));
				g.fillRect(0, 0, amountFull, 1);

				g.setColor(new Color(0x01cccf));
				g.fillRect(0, 1, amountFull, 1);

				g.setColor(new Color(0x02dfe1));
				g.fillRect(0, 2, amountFull, 1);

				g.setColor(new Color(0x03f2f3));
				g.fillRect(0, 3, amountFull, 1);
			}
		});

		// Taken from the system clock once, when the window is built.
		int currentYear = Year.now().getValue();
		JLabel copyrightText = new JLabel("This game is copyright © 2014-" + currentYear + " Redemption.");
		copyrightText.setForeground(new Color(0x5f6d7c));
		copyrightText.setBounds(0, 455, WIDTH, 15);
		copyrightText.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightText.setFont(font12);

		JLabel termsLabel = new JLabel("<html>Use of this game is subject to <span style='color: #00e4ff;'>Terms and Conditions</span> and <span style='color: #00e4ff;'>Privacy Policy</span></html>.");
		termsLabel.setForeground(new Color(0x5f6d7c));
		termsLabel.setBounds(0, 470, WIDTH, 15);
		termsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		termsLabel.setFont(font12);

		final JLabel minimize = new ControlButton("minimize-button", () ->
		{
			setExtendedState(JFrame.ICONIFIED);
		});
		minimize.setLocation(552, 18);
		// Close only tears down the splash through stop, while minimize iconifies the frame.
		final JLabel close = new ControlButton("close-button", SplashScreen::stop);
		close.setLocation(590, 18);

		pane.add(close);
		pane.add(minimize);
		pane.add(termsLabel);
		pane.add(copyrightText);
		pane.add(progress);
		pane.add(progressLabel);
		pane.add(subAction);
		pane.add(action);

		pane.add(frameBody);
		pane.add(frameBackground);
		pane.add(frameBorder);

		// Each tick pushes the latest stage values, so several stage calls between ticks show only
		// the last one.
		timer = new Timer(100, this);
		timer.setRepeats(true);
		timer.start();

		setVisible(true);

		MoveFrameHandler.install(this);
	}

	/**
	 * Loads name.png and places it at x,y at the image's natural size.
	 */
	private JLabel createBackground(String name, int x, int y)
	{
		BufferedImage image = getResourceImage(name);
		JLabel label = new JLabel(new ImageIcon(image));
		label.setBounds(x, y, image.getWidth(), image.getHeight());
		label.setOpaque(false);
		return label;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// E.g. action "Downloading" with progressText "3 / 10" shows "Downloading - 3 / 10".
		action.setText(actionText + (progressText == null ? "" : " - " + progressText));
		subAction.setText(subActionText);
		progress.setMaximum(1000);
		// The cast truncates: 0.4567 becomes 456.
		progress.setValue((int) (overallProgress * 1000d));
		// 0.4567 is shown as "45.7%".
		progressLabel.setText("<html>Progress: <span style='color: #00e4ff;'>" + String.format("%.1f%%", overallProgress * 100d) + "</span></html>");
	}

	public static void init()
	{
		try
		{
			// Blocks the caller until the window exists. invokeAndWait refuses to run when called
			// from the event thread itself.
			SwingUtilities.invokeAndWait(() ->
			{
				// A second init while a splash is showing is a no-op.
				if (INSTANCE != null)
				{
					return;
				}
				try
				{
					// The look and feel is set before any component is created, so they all pick
					// it up.
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					INSTANCE = new SplashScreen();
				}
				catch (Exception e)
				{
					// Ignore, no splash screen
					log.warn("Unable to start splash screen", e);
				}
			});
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			// Only an interruption or a throw escaping the runnable gets here, because constructor
			// failures are caught inside it.
			throw new RuntimeException(e);
		}
	}

	public static void stop()
	{
		// Returns at once, and the window goes away on a later event-thread turn.
		SwingUtilities.invokeLater(() ->
		{
			if (INSTANCE == null)
			{
				return;
			}

			// Stopping the timer first means no tick touches the disposed components.
			INSTANCE.timer.stop();
			// Drops the exit-on-close behaviour set in the constructor before the frame is
			// disposed.
			INSTANCE.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			INSTANCE.dispose();
			INSTANCE = null;
		});
	}

	public static void stage(double overallProgress, @Nullable String actionText, String subActionText)
	{
		// Passing no progress text clears any previous count suffix.
		stage(overallProgress, actionText, subActionText, null);
	}

	/**
	 * Maps done/total into the range from startProgress to endProgress. E.g. start 0.2, end 0.6,
	 * done 5, total 10 gives 0.2 + 0.4 * 5 / 10 = 0.4. With mib, 5242880 of 10485760 bytes reads
	 * "5.0 / 10.1 MiB", because 0.1 is added to the total.
	 */
	public static void stage(double startProgress, double endProgress, @Nullable String actionText, String subActionText, int done, int total, boolean mib)
	{
		String progress;
		if (mib)
		{
			double MiB = 1024d * 1024d;
			double CEIL = 0.1;
			progress = String.format("%.1f / %.1f MiB", done / MiB, (total / MiB) + CEIL);
		}
		else
		{
			progress = done + " / " + total;
		}

		// The expression is evaluated left to right in double, so done / total is not an integer
		// division.
		stage(startProgress + (endProgress - startProgress) * done / total, actionText, subActionText, progress);
	}

	public static void stage(double overallProgress, @Nullable String actionText, String subActionText, @Nullable String progressText)
	{
		// stop() may clear INSTANCE on the event thread meanwhile, so it is read once.
		SplashScreen instance = INSTANCE;
		if (instance != null)
		{
			instance.overallProgress = overallProgress;
			// A null actionText keeps the previous action, while subActionText and progressText
			// are always overwritten.
			if (actionText != null)
			{
				instance.actionText = actionText;
			}
			instance.subActionText = subActionText;
			instance.progressText = progressText;
		}
	}

	/**
	 * An image label that acts as a button, with normal, hover and pressed looks.
	 */
	private static class ControlButton extends JLabel
	{
		private final ImageIcon normalIcon;
		private final ImageIcon hoverIcon;
		private final ImageIcon pressedIcon;

		private boolean hovered;
		private boolean pressed;

		public ControlButton(String name, Runnable action)
		{
			normalIcon = new ImageIcon(getResourceImage(name));
			hoverIcon = new ImageIcon(getResourceImage(name + "-hover"));
			// The pressed look is the hover image darkened by a black overlay with alpha 64.
			pressedIcon = createPressedIcon(hoverIcon);

			// The size is set here, because there is no layout manager; the caller sets the
			// location.
			setSize(normalIcon.getIconWidth(), normalIcon.getIconHeight());

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					pressed = true;
					updateIcon();
				}

				@Override
				public void mouseReleased(MouseEvent e)
				{
					boolean wasPressed = pressed;
					pressed = false;
					updateIcon();

					// The action runs only if the press began on this button and the pointer is
					// still over it on release, so dragging off cancels the click.
					if (hovered && wasPressed)
					{
						action.run();
					}
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					hovered = true;
					updateIcon();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					hovered = false;
					updateIcon();
				}
			});

			updateIcon();
		}

		/**
		 * Pressed takes precedence over hovered.
		 */
		private void updateIcon()
		{
			if (pressed)
			{
				setIcon(pressedIcon);
			}
			else if (hovered)
			{
				setIcon(hoverIcon);
			}
			else
			{
				setIcon(normalIcon);
			}
		}

		private ImageIcon createPressedIcon(ImageIcon hoverIcon)
		{
			BufferedImage image = new BufferedImage(hoverIcon.getIconWidth(), hoverIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			hoverIcon.paintIcon(this, g, 0, 0);
			g.setColor(new Color(0, 0, 0, 64));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			return new ImageIcon(image);
		}
	}

	/**
	 * Appends ".png" and loads the file from the classpath root; a missing file surfaces as a
	 * RuntimeException from getResource.
	 */
	@Nonnull
	private static BufferedImage getResourceImage(String name)
	{
		try
		{
			try (InputStream in = getResource(name + ".png"))
			{
				return ImageIO.read(in);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Nonnull
	private static InputStream getResource(String name)
	{
		try
		{
			// The leading "/" resolves the name from the classpath root rather than from this
			// class's package.
			InputStream stream = SplashScreen.class.getResourceAsStream("/" + name);
			if (stream == null)
			{
				throw new IOException("Could not find resource: " + name);
			}
			return stream;
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Moves the frame by the pointer's screen-coordinate delta since the last event. E.g. a press
	 * at (100,100) and a drag to (110,95) shift the frame by +10,-5. Screen coordinates stay
	 * stable while the frame moves under the pointer.
	 */
	private static class MoveFrameHandler extends MouseAdapter
	{
		private int lastX;
		private int lastY;

		@Override
		public void mousePressed(MouseEvent e)
		{
			lastX = e.getXOnScreen();
			lastY = e.getYOnScreen();
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			int x = e.getXOnScreen();
			int y = e.getYOnScreen();

			int deltaX = x - lastX;
			int deltaY = y - lastY;

			lastX = x;
			lastY = y;

			// install registers this handler only on a JFrame, so the cast holds.
			JFrame frame = (JFrame) e.getSource();
			Point location = frame.getLocation();
			frame.setLocation(location.x + deltaX, location.y + deltaY);
		}

		public static void install(JFrame frame)
		{
			MoveFrameHandler handler = new MoveFrameHandler();
			frame.addMouseListener(handler);
			frame.addMouseMotionListener(handler);
		}
	}
}
