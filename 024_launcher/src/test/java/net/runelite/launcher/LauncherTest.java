/*
 * Tests the web-launch path through Launcher.main and WebLaunch's helpers. A code from --launch or
 * from a play link ends up in a launch-*.code file in the storage folder, readable by the owner
 * only. The tests read such files back, check their content and mode, and delete them. Launch
 * files and WebLaunch's pending state both outlast a test, so @Before clears the files and the
 * withPending test takes the pending arguments in a finally block.
 */
package net.runelite.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs with user.home under target/ (see the pom), so the storage folder is a test folder.
 */
public class LauncherTest
{
	/**
	 * Only names starting "launch-" count, so the storage folder's other files are ignored.
	 */
	private static List<Path> launchFiles() throws IOException
	{
		try (Stream<Path> files = Files.list(Launcher.RUNELITE_DIR.toPath()))
		{
			return files.filter(p -> p.getFileName().toString().startsWith("launch-")).collect(Collectors.toList());
		}
	}

	/**
	 * Expects exactly one ".code" launch file with the code as its content and mode rw-------,
	 * then deletes it so the next check starts empty. The permission read needs a POSIX file
	 * system.
	 */
	private static void assertOneLaunchFile(String code) throws IOException
	{
		final List<Path> files = launchFiles();
		assertEquals(1, files.size());
		final Path file = files.get(0);
		assertTrue(file.getFileName().toString().endsWith(".code"));
		assertEquals(code, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
		Files.delete(file);
	}

	@Before
	public void clearLaunchFiles() throws IOException
	{
		for (Path file : launchFiles())
		{
			Files.delete(file);
		}
	}

	@Test
	public void launchCodeReachesAnOwnerOnlyLaunchFile() throws IOException
	{
		Launcher.main(new String[]{"--launch", "abcd1234"});
		assertOneLaunchFile("abcd1234");

		// A play link given as a bare argument gives the same result as --launch.
		Launcher.main(new String[]{"redemption://play?code=efgh_5678"});
		assertOneLaunchFile("efgh_5678");

		// A space and "!" make the code invalid, so no file is written.
		Launcher.main(new String[]{"--launch", "bad code!"});
		assertTrue(launchFiles().isEmpty());
	}

	@Test
	public void codeFromUriTakesOnlyPlayLinksOfTheScheme()
	{
		// Surrounding spaces are trimmed, a slash after the host is allowed, other parameters are
		// ignored, and the first of two code parameters wins.
		assertEquals("abcd1234", WebLaunch.codeFromUri(" redemption://play/?x=1&code=abcd1234&code=other "));
		// Each URI breaks one rule in turn: wrong scheme, wrong host, a port, user info, a path,
		// no query, no code parameter, a code that is too short, an escaped character, and a link
		// without "//".
		for (String uri : new String[]{
			"other://play?code=abcd1234",
			"redemption://stop?code=abcd1234",
			"redemption://play:8080?code=abcd1234",
			"redemption://user@play?code=abcd1234",
			"redemption://play/path?code=abcd1234",
			"redemption://play",
			"redemption://play?x=abcd1234",
			"redemption://play?code=ab",
			"redemption://play?code=abc%21def",
			"redemption:play?code=abcd1234",
		})
		{
			assertNull(uri, WebLaunch.codeFromUri(uri));
		}
	}

	@Test
	public void redactHidesEverySecret()
	{
		assertEquals("[--launch, <redacted>, --launch-file, <redacted>, --jav_config, <redacted>, "
				+ "--launch=<redacted>, --launch-file=<redacted>, --jav_config=<redacted>, redemption://<redacted>, --debug]",
			WebLaunch.redact(new String[]{"--launch", "abcd1234", "--launch-file", "/tmp/launch-1.code", "--jav_config", "http://a/b",
				"--launch=abcd1234", "--launch-file=/tmp/launch-1.code", "--jav_config=http://a/b", "REDEMPTION://play?code=abcd1234", "--debug"}));
	}

	@Test
	public void withPendingAddsALaunchFileOnlyWhenNoneIsGiven() throws IOException
	{
		final String[] plain = {"--debug"};
		// With nothing pending, withPending returns the very same array object.
		assertSame(plain, WebLaunch.withPending(plain));

		// Records a pending code, which withPending below turns into a launch file.
		WebLaunch.fromOption("abcd1234");
		try
		{
			final String[] given = {"--launch-file", "/tmp/x.code"};
			// Arguments that already name a launch file come back as the same array, untouched.
			assertSame(given, WebLaunch.withPending(given));
			final String[] out = WebLaunch.withPending(plain);
			// Otherwise "--launch-file" and the absolute path of a new launch file are appended.
			assertArrayEquals(new String[]{"--debug", "--launch-file", launchFiles().get(0).toAbsolutePath().toString()}, out);
			assertOneLaunchFile("abcd1234");
		}
		finally
		{
			// Takes the pending arguments so later tests start with nothing pending.
			WebLaunch.takeClientArgs();
		}
	}

	@Test
	public void sweepRemovesOnlyStaleLaunchFiles() throws IOException
	{
		final Path dir = Launcher.RUNELITE_DIR.toPath();
		// Six minutes old, which must count as stale for the sweep.
		final FileTime sixMinutesAgo = FileTime.fromMillis(System.currentTimeMillis() - 6 * 60 * 1000);
		final Path stale = Files.setLastModifiedTime(Files.createFile(dir.resolve("launch-stale.code")), sixMinutesAgo);
		final Path other = Files.setLastModifiedTime(Files.createFile(dir.resolve("settings.code")), sixMinutesAgo);
		Files.createFile(dir.resolve("launch-fresh.code"));
		Files.setLastModifiedTime(Files.createFile(dir.resolve("launch-stale.txt")), sixMinutesAgo);

		WebLaunch.sweepStaleLaunchFiles();

		assertTrue(Files.notExists(stale));
		assertTrue(Files.exists(other));
		// Two files remain: launch-fresh.code, which is too new, and launch-stale.txt, which has
		// the wrong extension. So the sweep needs the "launch-" prefix, the ".code" suffix and the
		// age together.
		assertEquals(2, launchFiles().size());
		Files.delete(other);
	}
}
