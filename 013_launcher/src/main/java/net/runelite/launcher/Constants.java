/*
 * Server name and website constants, kept in an enum that has no instances.
 */
package net.runelite.launcher;

public enum Constants
{
    ;

    public static final String SERVER_NAME = "Examplescape";
    /**
     * Lowercased once at class load, using the default locale's rules.
     */
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
    public static final String SERVER_WEBSITE_SHORT = "https://examplescape.example";
}
