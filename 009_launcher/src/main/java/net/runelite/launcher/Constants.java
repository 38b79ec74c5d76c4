/*
 * Server name and website text held as static constants in an enum with no values.
 */
package net.runelite.launcher;

public enum Constants
{
    ;
    public static final String SERVER_NAME = "Novaris";
    /**
     * Computed from SERVER_NAME when the class loads, giving "novaris".
     */
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
    public static final String SERVER_WEBSITE_SHORT = "novaris.example";
}
