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
		final String name = System.getProperty("os.name", "").toLowerCase();
		return name.startsWith("mac") || name.startsWith("darwin") ? OSType.MacOS : OSType.Other;
	}
}
