/*
 * Tests the SplashScreen window: init shows it, stage updates its labels, and stop disposes it.
 * Labels are read by walking the frame's component tree on the event thread. Each read waits long
 * enough first for the splash's timer to copy the new stage into the labels.
 */
package net.runelite.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SplashScreenTest
{
	/**
	 * Searches every frame the JVM knows. isDisplayable skips splashes that were disposed but are
	 * still listed.
	 */
	private static Frame splash()
	{
		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof SplashScreen && frame.isDisplayable())
			{
				return frame;
			}
		}
		return null;
	}

	/**
	 * Depth-first walk collecting every JLabel's text; a JLabel is also a Container, so its
	 * children are searched too.
	 */
	private static void labels(Container container, List<String> out)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JLabel)
			{
				out.add(((JLabel) child).getText());
			}
			if (child instanceof Container)
			{
				labels((Container) child, out);
			}
		}
	}

	/** The label texts once the splash's 100 ms timer has ticked. */
	private static List<String> labelsAfterTick() throws Exception
	{
		// 300 ms covers about three 100 ms ticks.
		Thread.sleep(300);
		final List<String> texts = new ArrayList<>();
		// Reads the labels through invokeAndWait, so the walk runs on the event thread.
		SwingUtilities.invokeAndWait(() -> labels(splash(), texts));
		return texts;
	}

	@Test
	public void showsProgressAndCloses() throws Exception
	{
		SplashScreen.init();
		final Frame frame = splash();
		assertTrue(frame != null && frame.isShowing());

		// 0.4567 must show as 45.7%, with one decimal; the ">…<" match means the percentage sits
		// inside markup in its label.
		SplashScreen.stage(0.4567, "Downloading", "client", "3 / 10");
		List<String> texts = labelsAfterTick();
		assertTrue(texts.toString(), texts.contains("Downloading - 3 / 10"));
		assertTrue(texts.toString(), texts.contains("client"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(">45.7%<")));

		// The expected 50.0% matches 0.2 + (0.6 − 0.2) × 3/4, and the step label reads "3 / 4".
		SplashScreen.stage(0.2, 0.6, "Downloading", "client", 3, 4, false);
		texts = labelsAfterTick();
		assertTrue(texts.toString(), texts.contains("Downloading - 3 / 4"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(">50.0%<")));

		SplashScreen.stop();
		// An empty invokeAndWait flushes events queued by stop, so the dispose has finished before
		// the checks.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(frame.isDisplayable());
		assertEquals(null, splash());
	}
}
