package net.runelite.launcher;

/**
 * A download whose bytes do not match the expected hash.
 */
final class VerificationException extends Exception
{
    VerificationException(String message)
    {
        super(message);
    }
}
