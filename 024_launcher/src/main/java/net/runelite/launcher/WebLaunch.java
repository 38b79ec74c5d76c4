package net.runelite.launcher;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-click play from the website: receives a launch code (command-line option, launch URI, or the
 * macOS open-URI event) and hands it to the client through an owner-only launch file.
 */
final class WebLaunch
{
	private static final Logger log = LoggerFactory.getLogger(WebLaunch.class);

	/** Option name for {@code --launch <code>}. */
	static final String OPTION = "launch";

	/** Option name for {@code --launch-file <path>}. */
	static final String FILE_OPTION = "launch-file";

	/** Placeholder substituted for secret values wherever args are logged. */
	private static final String REDACTED = "<redacted>";

	/** Accepted launch code: 4 to 128 chars of [A-Za-z0-9_-]. */
	private static final Pattern CODE = Pattern.compile("^[A-Za-z0-9_-]{4,128}$");

	/** Owner-only mode (0600) for the short-lived launch file. */
	private static final Set<PosixFilePermission> OWNER_ONLY = PosixFilePermissions.fromString("rw-------");

	/** How long {@link #awaitUri} waits for a URI after the macOS handler is installed. */
	private static final long URI_GRACE_MS = 1500;

	/** Launch files older than this are swept as stale. */
	private static final long LAUNCH_FILE_TTL_MS = 5L * 60 * 1000;

	/**
	 * Guards code, committed and handlerInstalledAt, which the open-URI handler thread and the
	 * launcher thread both touch.
	 */
	private static final Object lock = new Object();
	private static @Nullable String code;
	/** Set once args have been taken; every URI after that starts a new instance. */
	private static boolean committed;
	/**
	 * Zero means no handler was installed, and awaitUri then returns at once.
	 */
	private static long handlerInstalledAt;

	private WebLaunch()
	{
	}

	/**
	 * The configured launch-link scheme, trimmed and lower-cased; an empty scheme disables link handling.
	 */
	static String scheme()
	{
		return LauncherProperties.getLaunchScheme().trim().toLowerCase();
	}

	/**
	 * The launch code carried by {@code <scheme>://play?code=...}, or {@code null}.
	 */
	@Nullable
	static String codeFromUri(@Nullable String uri)
	{
		return codeFromUri(uri, scheme());
	}

	@Nullable
	static String codeFromUri(@Nullable String uri, String scheme)
	{
		if (uri == null || scheme.isEmpty())
		{
			return null;
		}
		final URI parsed;
		try
		{
			// The URI is trimmed first, so surrounding whitespace passed by the OS does not cause
			// a parse failure.
			parsed = URI.create(uri.trim());
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		// A non-hierarchical URI has no host, so it fails the "play" check here.
		if (!scheme.equalsIgnoreCase(parsed.getScheme())
			|| !"play".equalsIgnoreCase(parsed.getHost())
			|| parsed.getUserInfo() != null
			|| parsed.getPort() != -1
			|| parsed.getRawQuery() == null)
		{
			return null;
		}
		// Only an empty or root path is accepted.
		final String path = parsed.getPath();
		if (path != null && !path.isEmpty() && !"/".equals(path))
		{
			return null;
		}
		// Only the first code= pair is used, taken from the raw query; a percent-encoded value
		// fails the pattern. For example, "?x=1&code=abcd" yields "abcd".
		for (String pair : parsed.getRawQuery().split("&"))
		{
			if (pair.startsWith("code="))
			{
				return valid(pair.substring("code=".length()));
			}
		}
		return null;
	}

	/**
	 * Whether {@code arg} starts as a launch link for the active scheme; {@code false} when no scheme
	 * is configured.
	 */
	static boolean isUri(String arg)
	{
		final String scheme = scheme();
		// This is only a prefix test used for redaction; codeFromUri does the full validation.
		return !scheme.isEmpty() && arg.toLowerCase().startsWith(scheme + "://");
	}

	/** The code if it is well-formed, else {@code null}. */
	@Nullable
	private static String valid(@Nullable String value)
	{
		return value != null && CODE.matcher(value).matches() ? value : null;
	}

	/**
	 * Validate a code delivered over the command-line option and store it; a malformed code clears
	 * any pending one.
	 */
	static void fromOption(@Nullable Object value)
	{
		if (value == null)
		{
			return;
		}
		final String checked = valid(String.valueOf(value));
		synchronized (lock)
		{
			// A malformed value stores null, which discards any code received earlier.
			code = checked;
		}
		if (checked != null)
		{
			log.info("Web launch argument received (code redacted)");
		}
		else
		{
			log.warn("Web launch argument ignored: malformed code");
		}
	}

	/**
	 * Register the macOS open-URI handler. No-op on other platforms or when no scheme is configured.
	 */
	static void installUriHandler()
	{
		if (OS.getOs() != OS.OSType.MacOS || scheme().isEmpty())
		{
			return;
		}
		try
		{
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI))
			{
				log.debug("Open-URI handler not supported");
				return;
			}
			// This runs on the desktop event thread, and received takes the lock itself.
			Desktop.getDesktop().setOpenURIHandler(event -> received(event.getURI().toString()));
			synchronized (lock)
			{
				handlerInstalledAt = System.currentTimeMillis();
			}
			log.debug("Open-URI handler installed for {}://", scheme());
		}
		catch (RuntimeException e)
		{
			// Non-fatal: the client just won't receive links with this scheme.
			log.warn("Unable to install the open-URI handler", e);
		}
	}

	/**
	 * Handles an open-URI event. A code arriving before args are taken becomes the pending code;
	 * otherwise a new instance is started for it.
	 */
	private static void received(String uri)
	{
		final String linkCode = codeFromUri(uri);
		if (linkCode == null)
		{
			log.warn("Web launch URI ignored: not a play link for {}://", scheme());
			return;
		}

		synchronized (lock)
		{
			// Only the first valid link before args are taken becomes the pending code; a later
			// one never overwrites it and starts its own instance instead.
			if (!committed && code == null)
			{
				code = linkCode;
				lock.notifyAll();
				log.info("Web launch URI received (code redacted)");
				return;
			}
		}

		// Runs outside the lock, so writing the file and starting a process never block awaitUri
		// or takeClientArgs.
		startNewInstance(linkCode);
	}

	/**
	 * Wait up to {@link #URI_GRACE_MS} after the handler was installed for a URI to arrive. Returns at
	 * once if no handler was installed, a code is pending, or args were already taken.
	 */
	static void awaitUri()
	{
		synchronized (lock)
		{
			if (handlerInstalledAt == 0)
			{
				return;
			}
			// The deadline counts from handler installation, not from this call: installed at t
			// and called at t+1000 leaves at most 500 ms of waiting.
			final long deadline = handlerInstalledAt + URI_GRACE_MS;
			// Re-checked after each wake-up, since wait can return early without a notify.
			while (code == null && !committed)
			{
				final long left = deadline - System.currentTimeMillis();
				if (left <= 0)
				{
					return;
				}
				try
				{
					lock.wait(left);
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag for the caller; the launch then proceeds without
					// a link code.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Consume the pending code (if any) as {@code --launch-file <path>} client args and clear it.
	 * Empty when no code is pending or the launch file can't be written.
	 */
	static List<String> takeClientArgs()
	{
		synchronized (lock)
		{
			// Set even when no code is pending, so every link arriving after this point goes to a
			// new instance.
			committed = true;
			final String taken = code;
			code = null;
			if (taken == null)
			{
				return List.of();
			}
			final Path file = writeLaunchFile(taken);
			if (file == null)
			{
				// Never pass the code in plaintext; drop it instead.
				log.warn("Web launch: could not write launch file; dropping code");
				return List.of();
			}
			return List.of("--" + FILE_OPTION, file.toAbsolutePath().toString());
		}
	}

	/**
	 * Render an arg list for logging, with launch links, launch option values and
	 * {@code --jav_config} values replaced by {@link #REDACTED}.
	 */
	static String redact(Collection<?> args)
	{
		// Each flag means the next element is a secret value; a flag on the last element redacts
		// nothing.
		boolean next = false;
		boolean nextJav = false;
		final StringBuilder out = new StringBuilder("[");
		for (Object arg : args)
		{
			final String value = String.valueOf(arg);
			// The builder starts as "[" with length 1, so anything longer means an element has
			// already been written.
			if (out.length() > 1)
			{
				out.append(", ");
			}

			if (next)
			{
				out.append(REDACTED);
				next = false;
				continue;
			}
			if (nextJav)
			{
				out.append(REDACTED);
				nextJav = false;
				continue;
			}

			if (isUri(value))
			{
				out.append(scheme()).append("://").append(REDACTED);
			}
			else if (value.equals("--" + OPTION) || value.equals("--" + FILE_OPTION))
			{
				// Keep the flag, redact the value that follows it.
				out.append(value);
				next = true;
			}
			else if (value.startsWith("--" + OPTION + "=") || value.startsWith("--" + FILE_OPTION + "="))
			{
				// Keeps everything up to and including '=': "--launch=abcd" becomes
				// "--launch=<redacted>".
				int eq = value.indexOf('=');
				out.append(value, 0, eq + 1).append(REDACTED);
			}
			else if (value.equals("--jav_config"))
			{
				out.append(value);
				nextJav = true;
			}
			else if (value.startsWith("--jav_config="))
			{
				out.append("--jav_config=").append(REDACTED);
			}
			else
			{
				out.append(value);
			}
		}
		return out.append(']').toString();
	}

	/** See {@link #redact(Collection)}. */
	static String redact(String[] args)
	{
		return redact(List.of(args));
	}

	/**
	 * Start a new instance of this app bundle via {@code open -n}, handing it the code through an
	 * owner-only launch file rather than on the command line.
	 */
	private static void startNewInstance(String linkCode)
	{
		final Path app = appBundle();
		if (app == null)
		{
			log.warn("Web launch: cannot find the app bundle to start a new instance");
			return;
		}
		final Path file = writeLaunchFile(linkCode);
		if (file == null)
		{
			log.warn("Web launch: could not write launch file for a new instance");
			return;
		}
		try
		{
			// -n forces a separate instance even when one is already running; everything after
			// --args goes to the new process.
			new ProcessBuilder("open", "-n", "-a", app.toString(), "--args", "--" + FILE_OPTION, file.toAbsolutePath().toString()).start();
			log.info("Web launch: started a new instance for a play link (code redacted)");
		}
		catch (IOException e)
		{
			log.warn("Web launch: unable to start a new instance", e);
			try
			{
				// Removes the file when the start fails, so the code does not stay on disk until
				// the sweep.
				Files.deleteIfExists(file);
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/**
	 * The {@code .app} bundle enclosing this process's executable, or {@code null} when there is none.
	 */
	@Nullable
	private static Path appBundle()
	{
		final Optional<String> command = ProcessHandle.current().info().command();
		if (command.isEmpty())
		{
			return null;
		}
		// Walks up from the executable to the nearest ".app" ancestor, e.g.
		// "/Applications/X.app/Contents/MacOS/X" gives "/Applications/X.app".
		for (Path p = Path.of(command.get()).toAbsolutePath().normalize(); p != null; p = p.getParent())
		{
			if (p.getFileName() != null && p.getFileName().toString().endsWith(".app"))
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * Delete any leftover {@code launch-*.code} file older than {@link #LAUNCH_FILE_TTL_MS}.
	 */
	static void sweepStaleLaunchFiles()
	{
		final Path dir = Launcher.RUNELITE_DIR.toPath();
		if (!Files.isDirectory(dir))
		{
			return;
		}
		// With a 300000 ms TTL, only files last modified more than five minutes ago are deleted.
		final long cutoff = System.currentTimeMillis() - LAUNCH_FILE_TTL_MS;
		try (Stream<Path> stream = Files.list(dir))
		{
			stream
				.filter(p -> 
				{
					final String name = p.getFileName().toString();
					return name.startsWith("launch-") && name.endsWith(".code");
				})
				.forEach(p -> 
				{
					try
					{
						if (Files.getLastModifiedTime(p).toMillis() < cutoff)
						{
							Files.deleteIfExists(p);
							log.info("Removed stale launch file");
						}
					}
					catch (IOException e)
					{
						log.debug("Unable to sweep launch file {}: {}", p.getFileName(), e.getClass().getSimpleName());
					}
				});
		}
		catch (IOException e)
		{
			log.debug("Unable to list launch files for sweep: {}", e.getClass().getSimpleName());
		}
	}

	/**
	 * Write {@code launchCode} to an owner-only temp file in {@code RUNELITE_DIR}. Returns {@code null}
	 * if the code is malformed or the write fails.
	 */
	@Nullable
	static Path writeLaunchFile(String launchCode)
	{
		if (valid(launchCode) == null)
		{
			return null;
		}
		try
		{
			final Path dir = Launcher.RUNELITE_DIR.toPath();
			Files.createDirectories(dir);
			// On POSIX the file is created 0600 up front, so it is never readable by others.
			final boolean posix = FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
			final Path tmp = posix
				? Files.createTempFile(dir, "launch-", ".code", PosixFilePermissions.asFileAttribute(OWNER_ONLY))
				: Files.createTempFile(dir, "launch-", ".code");
			Files.write(tmp, launchCode.getBytes(StandardCharsets.UTF_8));
			// On non-POSIX filesystems the owner-only ACL is applied here, after the code has been
			// written.
			restrictToOwner(tmp);
			return tmp;
		}
		catch (IOException | RuntimeException e)
		{
			log.warn("Web launch: unable to write launch file", e);
			return null;
		}
	}

	/**
	 * Restrict a file to its owner: 0600 on POSIX, otherwise an ACL holding a single allow entry for
	 * the file's owner.
	 */
	static void restrictToOwner(Path path) throws IOException
	{
		if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))
		{
			Files.setPosixFilePermissions(path, OWNER_ONLY);
			return;
		}
		final AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
		if (view == null)
		{
			// No ACL view on this filesystem; leave the file as it is.
			return;
		}
		final UserPrincipal owner = Files.getOwner(path);
		final EnumSet<AclEntryPermission> perms = EnumSet.of(
			AclEntryPermission.READ_DATA, AclEntryPermission.WRITE_DATA,
			AclEntryPermission.APPEND_DATA, AclEntryPermission.READ_NAMED_ATTRS,
			AclEntryPermission.WRITE_NAMED_ATTRS, AclEntryPermission.READ_ATTRIBUTES,
			AclEntryPermission.WRITE_ATTRIBUTES, AclEntryPermission.DELETE,
			AclEntryPermission.READ_ACL, AclEntryPermission.SYNCHRONIZE);
		final AclEntry entry = AclEntry.newBuilder()
			.setType(AclEntryType.ALLOW)
			.setPrincipal(owner)
			.setPermissions(perms)
			.build();
		// setAcl replaces the whole ACL, dropping inherited entries so only the owner entry remains.
		view.setAcl(List.of(entry));
	}

	/**
	 * Append {@code --launch-file <path>} to {@code args} when a code is pending and {@code args}
	 * carry no launch option yet; otherwise return {@code args} unchanged.
	 */
	static String[] withPending(String[] args)
	{
		synchronized (lock)
		{
			final List<String> list = List.of(args);

			// The pending code is left in place, so each call that passes this check writes a
			// fresh launch file.
			if (code == null || list.contains("--" + OPTION) || list.contains("--" + FILE_OPTION))
			{
				return args;
			}
			final Path file = writeLaunchFile(code);
			if (file == null)
			{
				return args;
			}
			// Copies args into an array two slots longer, which hold the flag and the file path.
			final String[] out = Arrays.copyOf(args, args.length + 2);
			out[args.length] = "--" + FILE_OPTION;
			out[args.length + 1] = file.toAbsolutePath().toString();
			return out;
		}
	}
}
