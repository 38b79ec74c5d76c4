package net.runelite.launcher;

public enum Constants
{
	/**
	 * Empty constant list, so this enum has no instances, only static fields.
	 */
	;
	/**
	 * The Server's name.
	 */
	public static final String SERVER_NAME = "Stormhold";
	/**
	 * The Server's name in lowercase.
	 */
	public static final String SERVER_NAME_LOWERCASE;
	public static final String SERVER_WEBSITE_SHORT = "https://stormhold.example";

	 
	static
	{
		SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	}
}
