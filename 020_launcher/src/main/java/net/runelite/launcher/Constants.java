/*
 * Holds the fixed server name and website strings shared across the launcher.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * An empty constant list means this enum can never be instantiated.
	 */
	;

	public static final String SERVER_NAME = "Entrana";
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "gameserver.example";
}
