/*
 * Fixed server name and website strings, shared as static constants.
 */
package net.runelite.launcher;

public enum Constants
{
	/**
	 * The empty constant list leaves no instances, so the enum only holds statics.
	 */
	;
	public static final String SERVER_NAME = "Kestrel",
            SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase(),
            SERVER_WEBSITE_SHORT = "kestrelgame.example";
}
