/*
 * Holds fixed server-name and website strings in an enum with no instances.
 */
package net.runelite.launcher;

public enum Constants
{
	;

	public static final String SERVER_NAME = "2011Scape";
	/**
	 * Derived once at class load, using the default locale's lowercase rules.
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "gameserver.example";
}
