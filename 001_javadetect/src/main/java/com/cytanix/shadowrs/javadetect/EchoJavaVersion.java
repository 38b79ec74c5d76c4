/*
 * Runs java.exe from the bin folder under the current runtime's java.home with -version and
 * returns each line it prints, logging every line as it arrives. Standard error is merged into
 * standard output because the java launcher writes its version banner to stderr, so a single
 * reader sees all of it. Output is read to its end before waiting on the process. Any failure only
 * prints a stack trace, so the caller gets whatever lines were read before it, possibly none.
 */
package com.cytanix.shadowrs.javadetect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EchoJavaVersion {

    public static List<String> getVerEcho() {
        log.info("Java running is at {}", Paths.get(System.getProperty("java.home", "")).toFile());
        log.info("Java running is at {}", Paths.get(System.getenv().getOrDefault("JAVA_HOME", "")).toFile());

        File dir = Paths.get(System.getProperty("java.home", "") + "/bin/").toFile();
        ProcessBuilder builder = new ProcessBuilder("\""+dir+"\\java.exe\"", "-version");
        log.info("builder dir is {}", builder.directory());
        builder.redirectErrorStream(true);

        String line;
        ArrayList<String> list = new ArrayList<>();
        try {
            Process process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    log.info("Client: " + line);
                    list.add(line);
                }
            }

            // Wait to get exit value
            int exitValue = process.waitFor();
            log.info("Exit Value is " + exitValue+" for java version");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
