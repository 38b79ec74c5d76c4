/*
 * Streams an HTTP download into a caller's stream while hashing it, then rejects it if the SHA-256
 * differs from the expected value. The file variant writes into a temporary part file beside the
 * target and moves it into place only after verification. Verification failures there are rethrown
 * as IOException, and the part file is deleted on every path.
 */
package net.runelite.launcher;

import com.google.common.hash.Hashing;
import com.google.common.hash.HashingOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.IntConsumer;

final class RitualDownloader
{
    /**
     * Used for both the connect and the read timeout.
     */
    static final int TIMEOUT_MILLIS = 30_000;

    static void download(String url, String expectedSha256, String userAgent, IntConsumer progress, OutputStream output)
            throws IOException, VerificationException
    {
        download(url, expectedSha256, userAgent, progress, output, TIMEOUT_MILLIS);
    }

    static void download(String url, String expectedSha256, String userAgent, IntConsumer progress, OutputStream output, int timeoutMillis)
            throws IOException, VerificationException
    {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setRequestProperty("User-Agent", userAgent);
        try
        {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Unable to download client (HTTP " + code + ")");
            }

            // Bytes reach the output before the hash is checked, so callers must discard the
            // output when verification fails.
            HashingOutputStream verifyingOutput = new HashingOutputStream(Hashing.sha256(), output);
            try (InputStream in = connection.getInputStream())
            {
                byte[] buffer = new byte[64 * 1024];
                int total = 0;
                int read;
                while ((read = in.read(buffer)) != -1)
                {
                    verifyingOutput.write(buffer, 0, read);
                    // Reports the cumulative count, not the chunk size: reads of 65536 then 1000
                    // bytes report 65536, then 66536.
                    progress.accept(total += read);
                }
            }

            // Guava's HashCode prints lowercase hex, and the comparison is case-sensitive, so the
            // expected value must be lowercase.
            String actualSha256 = verifyingOutput.hash().toString();
            if (!expectedSha256.equals(actualSha256))
            {
                throw new VerificationException("Downloaded client failed SHA-256 verification");
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    static void downloadArtifact(String url, String expectedSha256, String userAgent, IntConsumer progress, Path finalPath)
            throws IOException
    {
        // Created in the target's own directory so the atomic move stays within one file system.
        Path partPath = Files.createTempFile(finalPath.getParent(), "ritual-download-", ".part");
        try
        {
            try (OutputStream output = Files.newOutputStream(partPath))
            {
                download(url, expectedSha256, userAgent, progress, output);
            }

            // Reached only after the output stream is closed and the hash has matched.
            Files.move(partPath, finalPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (VerificationException e)
        {
            throw new IOException("Downloaded client failed verification; please reopen Ritual to retry", e);
        }
        finally
        {
            // After a successful move this finds nothing to delete; on failure it removes the
            // partial download.
            Files.deleteIfExists(partPath);
        }
    }
}
