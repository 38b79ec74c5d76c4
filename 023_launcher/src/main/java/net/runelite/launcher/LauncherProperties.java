package net.runelite.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The launcher's settings, read from the launcher.properties resource.
 */
public final class LauncherProperties
{
	private static final Properties properties = new Properties();

	static
	{
		try (InputStream in = LauncherProperties.class.getResourceAsStream("/launcher.properties"))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private LauncherProperties()
	{
	}

	/**
	 * The classpath resource path of the 128-pixel window icon.
	 */
	public static String getRuneLite128()
	{
		return properties.getProperty("launcher.icon128");
	}

	public static String getLaunchScheme()
	{
		return properties.getProperty("launcher.scheme");
	}
}
