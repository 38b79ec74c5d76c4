/*
 * Holds fixed server naming strings that are shared as static constants.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * The enum has no constants, so it only holds statics.
	 */
	;
	// Server specific details
	public static final String SERVER_NAME = "Stonefall";

	/**
	 * Derived from SERVER_NAME, giving "stonefall".
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();

	public static final String SERVER_WEBSITE_SHORT = "Stonefall.example";
}
