/*
 * Launcher-wide constant strings for the server name, its lowercase form and short website.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * Empty constant list leaves the enum with no instances, just static fields.
	 */
	;

	public static final String SERVER_NAME = "Sampleserver";
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "sampleserver.example";
}
