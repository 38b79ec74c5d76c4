/*
 * Tests RitualDownloader.downloadArtifact against a local HTTP server that serves a fixed random
 * body at /client.jar. The call takes a URL, the expected SHA-256 hex, a label, a progress
 * callback fed byte counts, and the final path. The tests check three things: the file appears
 * only when the hash matches, progress ends at the full length, and any failure leaves the folder
 * empty.
 */
package net.runelite.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.hash.Hashing;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RitualDownloaderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] body = new byte[200_000];
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws IOException
    {
        // Seed 1 fills the body with the same bytes on every run.
        new Random(1).nextBytes(body);
        // Port 0 lets the OS choose a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/client.jar", exchange ->
        {
            // The content length is sent up front as body.length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        // Only /client.jar has a context, so any other path gets the server's 404.
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        // Stops with no delay so each test's server is gone before the next one starts.
        server.stop(0);
    }

    /**
     * Lists only the temp root's direct entries, closing the stream, to prove that no .part or
     * other leftover file remains.
     */
    private List<Path> files() throws IOException
    {
        try (Stream<Path> list = Files.list(tmp.getRoot().toPath()))
        {
            return list.collect(Collectors.toList());
        }
    }

    @Test
    public void verifiedDownloadLandsAtTheFinalPath() throws IOException
    {
        final Path finalPath = tmp.getRoot().toPath().resolve("client.jar");
        final List<Integer> progress = new ArrayList<>();

        RitualDownloader.downloadArtifact(url + "/client.jar", Hashing.sha256().hashBytes(body).toString(), "test", progress::add, finalPath);

        assertArrayEquals(body, Files.readAllBytes(finalPath));
        // The last progress value equals body.length, so the callback reports a running total of
        // bytes.
        assertEquals(body.length, (int) progress.get(progress.size() - 1));
        // Only the final file exists; any temporary file used while downloading has been removed.
        assertEquals(List.of(finalPath), files());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws IOException
    {
        final Path finalPath = tmp.getRoot().toPath().resolve("client.jar");
        // A wrong hash, then a 404: neither the final file nor a .part file stays.
        final String wrongHash = Hashing.sha256().hashBytes(new byte[1]).toString();
        // /client.jar fails the hash check, while /missing.jar has no context and gets a 404.
        for (String path : new String[]{"/client.jar", "/missing.jar"})
        {
            try
            {
                RitualDownloader.downloadArtifact(url + path, wrongHash, "test", p -> { }, finalPath);
                fail("downloaded " + path);
            }
            catch (IOException expected)
            {
                // Only IOException is caught here, so both the hash mismatch and the 404 reach the
                // caller as IOException.
                assertTrue(files().isEmpty());
            }
        }
    }
}
