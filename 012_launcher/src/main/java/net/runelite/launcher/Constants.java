/*
 * Holds the server name and website strings as static constants.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * With no constants, the enum has no instances and only holds static fields.
	 */
	;

	public static final String SERVER_NAME = "Elaro";
	/**
	 * Derived from SERVER_NAME, so "Elaro" yields "elaro".
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
	public static final String SERVER_WEBSITE_SHORT = "gameserver-ps.example";

}
