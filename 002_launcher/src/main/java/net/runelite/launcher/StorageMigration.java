/*
 * Moves the contents of older hidden folders in the user home into one current storage folder,
 * then returns that folder. migrate creates the target and calls merge for each legacy name that
 * is present. merge walks the old tree, moves each file to the same relative path in the target
 * and removes the directories it has emptied. When a path is already taken, conflictPath picks a
 * free spot under legacy-import/<label>. movePreserving then does the move, atomically when the
 * filesystem allows it.
 */
package net.runelite.launcher;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

final class StorageMigration
{
	static final String DIRECTORY_NAME = ".eonidlers";
	/**
	 * Folders are merged in this order, so an earlier entry claims a clashing path and the later
	 * ones fall into the conflict area.
	 */
	private static final String[] LEGACY_DIRECTORIES = {".vanguard", ".Vanguard", ".nexus"};

	private StorageMigration()
	{
	}

	/**
	 * Errors are only printed to stderr, and the target is returned even if migration stopped
	 * partway, leaving the remaining entries in the legacy folder.
	 */
	static Path migrate(Path userHome)
	{
		final Path target = userHome.toAbsolutePath().normalize().resolve(DIRECTORY_NAME);
		try
		{
			Files.createDirectories(target);
			for (String legacyName : LEGACY_DIRECTORIES)
			{
				final Path source = userHome.toAbsolutePath().normalize().resolve(legacyName);
				// With NOFOLLOW_LINKS a dangling symlink still counts as present; isSameFile skips
				// a legacy name that resolves to the target itself, such as a link to it.
				if (Files.exists(source, LinkOption.NOFOLLOW_LINKS) && !Files.isSameFile(source, target))
				{
					// The leading dot is dropped for the conflict label, so ".vanguard" clashes
					// land in legacy-import/vanguard.
					merge(source, target, legacyName.substring(1));
				}
			}
		}
		catch (IOException ex)
		{
			System.err.println("Unable to finish EonidleRS storage migration: " + ex.getMessage());
		}
		return target;
	}

	private static void merge(final Path source, final Path target, final String legacyLabel) throws IOException
	{
		// A plain file or link at the legacy name is moved whole, e.g. a file ".nexus" ends up at
		// legacy-import/nexus/.nexus.
		if (!Files.isDirectory(source, LinkOption.NOFOLLOW_LINKS))
		{
			movePreserving(source, conflictPath(target.resolve("legacy-import").resolve(legacyLabel), source.getFileName()));
			return;
		}

		final Path conflictRoot = target.resolve("legacy-import").resolve(legacyLabel);
		Files.walkFileTree(source, new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes) throws IOException
			{
				final Path relative = source.relativize(directory);
				final Path destination = target.resolve(relative);
				// If a non-directory already occupies this directory's target path, the whole
				// subtree is moved aside intact rather than merged.
				if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS) && !Files.isDirectory(destination, LinkOption.NOFOLLOW_LINKS))
				{
					movePreserving(directory, conflictPath(conflictRoot, relative));
					return FileVisitResult.SKIP_SUBTREE;
				}

				Files.createDirectories(destination);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException
			{
				final Path relative = source.relativize(file);
				Path destination = target.resolve(relative);
				// Existing target entries are never overwritten; the legacy copy goes to the
				// conflict area instead.
				if (Files.exists(destination, LinkOption.NOFOLLOW_LINKS))
				{
					destination = conflictPath(conflictRoot, relative);
				}

				movePreserving(file, destination);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path directory, IOException failure) throws IOException
			{
				if (failure != null)
				{
					// Rethrowing ends the walk; migrate catches it.
					throw failure;
				}

				try
				{
					// This runs after the children have moved, so drained directories, the legacy
					// root included, are removed bottom-up.
					Files.delete(directory);
				}
				catch (DirectoryNotEmptyException ignored)
				{
					// Leave non-empty directories in place.
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private static Path conflictPath(Path root, Path relative) throws IOException
	{
		// An empty relative path means the legacy root itself, which is stored as "legacy".
		final Path destination = root.resolve(relative.toString().isEmpty() ? "legacy" : relative.toString());
		Files.createDirectories(destination.getParent());
		if (!Files.exists(destination, LinkOption.NOFOLLOW_LINKS))
		{
			return destination;
		}

		final String base = destination.getFileName().toString();
		// For example, if legacy-import/vanguard/a.txt exists, the loop tries a.txt.legacy-1, then
		// a.txt.legacy-2, and gives up after suffix 9999.
		for (int suffix = 1; suffix < 10_000; suffix++)
		{
			final Path candidate = destination.resolveSibling(base + ".legacy-" + suffix);
			if (!Files.exists(candidate, LinkOption.NOFOLLOW_LINKS))
			{
				return candidate;
			}
		}
		throw new IOException("Too many legacy conflicts for " + destination);
	}

	private static void movePreserving(Path source, Path destination) throws IOException
	{
		Files.createDirectories(destination.getParent());
		try
		{
			// The atomic move is tried first; on filesystems that reject it, the plain move may
			// copy and then delete.
			Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (AtomicMoveNotSupportedException ex)
		{
			Files.move(source, destination);
		}
	}
}
