package net.runelite.launcher;

/**
 * Constants of the custom RuneLite server
 */
public enum Constants
{
	/**
	 * The semicolon ends an empty constant list, so this enum has no instances and only holds
	 * static fields.
	 */
	;

	/**
	 * Server name.
	 */
	public static final String SERVER_NAME = "Northwind";

	/**
	 * {@link #SERVER_NAME}, but lowercase.
	 */
	public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();

	/**
	 * Host of the server's website, without the https:// and the end slash.
	 */
	public static final String SERVER_WEBSITE_SHORT = "northwind.example";

}
