package net.runelite.launcher;

/**
 * The operating system this launcher runs on, from the os.name system property.
 */
final class OS
{
	enum OSType
	{
		MacOS,
		Other
	}

	private OS()
	{
	}

	static OSType getOs()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac") ? OSType.MacOS : OSType.Other;
	}
}
