/*
 * Tests StorageMigration.migrate, which merges legacy dot-folders in a home directory into
 * .eonidlers and returns that target path. An entry with no counterpart in the target moves to the
 * same relative path. On a clash, the legacy copy goes under legacy-import/<legacy name,
 * lowercase, without the dot>/ instead. Both ".vanguard" and ".Vanguard" count as sources, and
 * each source is removed after the merge.
 */
package net.runelite.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageMigrationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent folders first, so one call can lay out a deep tree.
	 */
	private static void write(Path file, String text) throws IOException
	{
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(Path file) throws IOException
	{
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	public void mergesLegacyFoldersIntoTheTarget() throws IOException
	{
		final Path home = tmp.getRoot().toPath();
		final Path target = home.resolve(".eonidlers");
		write(target.resolve("settings.txt"), "kept");
		write(home.resolve(".vanguard/settings.txt"), "vanguard");
		write(home.resolve(".vanguard/cache/a.bin"), "a");
		write(home.resolve(".Vanguard/logs/b.log"), "b");
		// A legacy path that is a plain file moves whole.
		write(home.resolve(".nexus"), "nexus file");

		// migrate returns the target folder it merged into.
		assertEquals(target, StorageMigration.migrate(home));

		// The target's own file wins the clash and keeps its content.
		assertEquals("kept", read(target.resolve("settings.txt")));
		assertEquals("vanguard", read(target.resolve("legacy-import/vanguard/settings.txt")));
		assertEquals("a", read(target.resolve("cache/a.bin")));
		assertEquals("b", read(target.resolve("logs/b.log")));
		assertEquals("nexus file", read(target.resolve("legacy-import/nexus/.nexus")));
		assertFalse(Files.exists(home.resolve(".vanguard")));
		assertFalse(Files.exists(home.resolve(".Vanguard")));
		assertFalse(Files.exists(home.resolve(".nexus")));

		// The next start meets the same clash again: the second copy gets a numbered name.
		write(home.resolve(".vanguard/settings.txt"), "vanguard again");
		// A second run over the same home merges again; the earlier legacy-import copy is now
		// itself in the way.
		StorageMigration.migrate(home);
		assertEquals("vanguard", read(target.resolve("legacy-import/vanguard/settings.txt")));
		// ".legacy-1" is appended because legacy-import/vanguard/settings.txt already exists from
		// the first run.
		assertEquals("vanguard again", read(target.resolve("legacy-import/vanguard/settings.txt.legacy-1")));
	}

	@Test
	public void aFileWhereTheTargetHasAFolderMovesTheWholeSubtreeAside() throws IOException
	{
		final Path home = tmp.getRoot().toPath();
		final Path target = home.resolve(".eonidlers");
		// Makes "cache" a plain file in the target while the legacy side has a cache folder.
		write(target.resolve("cache"), "a file, not a folder");
		write(home.resolve(".nexus/cache/c.bin"), "c");

		StorageMigration.migrate(home);

		assertEquals("a file, not a folder", read(target.resolve("cache")));
		// The whole legacy cache subtree lands under legacy-import/nexus with its relative path
		// kept, and the target's file is left alone.
		assertEquals("c", read(target.resolve("legacy-import/nexus/cache/c.bin")));
		assertFalse(Files.exists(home.resolve(".nexus")));
	}
}
