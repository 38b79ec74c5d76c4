/*
 * Declares an empty public class in the launcher package, holding no fields or methods.
 */
package net.runelite.launcher;

public class test {
}
