/*
 * Holds the launcher's shared server name and website text constants.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * The bare semicolon declares no enum values, so the enum only holds constants.
	 */
	;
	public static final String SERVER_NAME = "Aurora";
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "auroraps.example";
}
