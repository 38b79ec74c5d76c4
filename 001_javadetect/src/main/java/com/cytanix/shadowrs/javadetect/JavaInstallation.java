/*
 * Pairs a detected Java version with its installation folder; prettyDirName keeps only the text
 * after the last separator, so C:\java\jdk1.8.0_201 yields jdk1.8.0_201.
 */
package com.cytanix.shadowrs.javadetect;

import java.io.File;
import java.nio.file.Path;

import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
@RequiredArgsConstructor
public class JavaInstallation {

    public final JavaVersion javaVersion;
    public final Path directory;


    public String prettyDirName() {
        return directory.toString().substring(1 + directory.toString().lastIndexOf(File.separator));
    }

    public String prettyToString() {
        return String.format("v%s at %s", javaVersion, directory);
    }

}
