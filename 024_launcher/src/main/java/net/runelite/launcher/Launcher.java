/*
 * The launcher entry point. It resolves the storage folder, takes a launch code from --launch or
 * from a play link among the plain arguments, and drives the splash screen. While the splash
 * shows, WebLaunch sweeps old launch files, installs the link handler and waits for a link. The
 * client arguments are either the given --launch-file or what WebLaunch collected, and they are
 * logged only in redacted form before the splash closes.
 */
package net.runelite.launcher;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Launcher
{
	private static final Logger log = LoggerFactory.getLogger(Launcher.class);

	/** The storage folder; the legacy folders are merged into it when the launcher starts. */
	static final File RUNELITE_DIR = StorageMigration.migrate(Paths.get(System.getProperty("user.home"))).toFile();

	public static void main(String[] args)
	{
		final OptionParser parser = new OptionParser();
		// Unknown options do not fail parsing, so the client's own flags can pass through.
		parser.allowsUnrecognizedOptions();
		final OptionSpec<String> launch = parser.accepts(WebLaunch.OPTION).withRequiredArg();
		final OptionSpec<String> launchFile = parser.accepts(WebLaunch.FILE_OPTION).withRequiredArg();
		final OptionSet options = parser.parse(args);
		// Redacted because the arguments can carry launch codes and file paths.
		log.info("Launcher started with {}", WebLaunch.redact(args));

		WebLaunch.fromOption(options.valueOf(launch));
		for (Object arg : options.nonOptionArguments())
		{
			// codeFromUri is null for anything but a valid play link, and fromOption ignores null.
			WebLaunch.fromOption(WebLaunch.codeFromUri(String.valueOf(arg)));
		}

		SplashScreen.init();
		SplashScreen.stage(0.2, "Preparing", "Storage in " + RUNELITE_DIR);
		WebLaunch.sweepStaleLaunchFiles();
		WebLaunch.installUriHandler();
		SplashScreen.stage(0.5, "Preparing", "Waiting for a launch link");
		WebLaunch.awaitUri();

		SplashScreen.stage(0.9, "Starting", "Client arguments");
		// An explicit --launch-file wins, and then WebLaunch's pending arguments are not taken.
		final List<String> clientArgs = options.has(launchFile)
			? List.of("--" + WebLaunch.FILE_OPTION, options.valueOf(launchFile))
			: WebLaunch.takeClientArgs();
		log.info("Client arguments {}", WebLaunch.redact(clientArgs));

		SplashScreen.stop();
	}
}
