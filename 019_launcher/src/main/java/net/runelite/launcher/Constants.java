/*
 * Server name and website string constants shared through static fields.
 */
package net.runelite.launcher;

public enum Constants {
    /**
     * No values, so the enum has no instances.
     */
    ;

    public static final String SERVER_NAME = "SampleServer";
    public static final String SERVER_NAME_LOWERCASE = SERVER_NAME.toLowerCase();
    public static final String SERVER_WEBSITE_SHORT = "sample-server.example";
}
