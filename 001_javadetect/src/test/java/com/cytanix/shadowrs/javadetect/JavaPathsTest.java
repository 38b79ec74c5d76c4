/*
 * Tests JavaPaths' folder scanning and its parsing of folder names, using fake installations built
 * in a temporary folder. Each fake is a directory holding an empty bin/java.exe. evaluateJavaDirs
 * or the java.home scan records the fakes in JavaPaths' list. found() then reads that list back,
 * keeping only entries under this test's root, so installations on the host or left by other tests
 * do not count.
 */
package com.cytanix.shadowrs.javadetect;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaPathsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Joins the path parts under the temp root and creates an empty bin/java.exe inside. It
     * returns the installation folder, not the executable, and that file is all the fake contains.
     */
    private File java(String... path) throws IOException {
        File dir = new File(tmp.getRoot(), String.join(File.separator, path));
        Files.createDirectories(dir.toPath().resolve("bin"));
        Files.createFile(dir.toPath().resolve("bin").resolve("java.exe"));
        return dir;
    }

    /** The installations JavaPaths holds now that lie under the test's folder, by folder name. */
    private Map<String, JavaVersion> found() {
        Map<String, JavaVersion> found = new HashMap<>();
        for (JavaInstallation installation : JavaPaths.getJavaInstallations()) {
            // Filters by path prefix because JavaPaths' list outlives a single test and can also
            // hold the machine's real installations.
            if (installation.directory.startsWith(tmp.getRoot().toPath())) {
                found.put(installation.prettyDirName(), installation.javaVersion);
            }
        }
        return found;
    }

    @Test
    public void evaluateKeepsInstallationsAndFindsJava8() throws IOException {
        File java8 = java("jdk1.8.0_281");
        // "empty-11" has a version-like name but no bin/java.exe, and "missing" does not exist at
        // all; neither is in expected, so evaluateJavaDirs drops both.
        List<File> dirs = Arrays.asList(java8, java("jdk-11.0.2"), java("jdk-17.0.1+12"),
                tmp.newFolder("empty-11"), new File(tmp.getRoot(), "missing"));

        JavaPaths.evaluateJavaDirs(dirs);

        Map<String, JavaVersion> expected = new HashMap<>();
        expected.put("jdk1.8.0_281", JavaVersion.JAVA_1_8);
        expected.put("jdk-11.0.2", JavaVersion.JAVA_11);
        expected.put("jdk-17.0.1+12", JavaVersion.JAVA_17);
        assertEquals(expected, found());
        // findJava8 returns the executable inside the 1.8 folder, not the folder itself.
        assertEquals(new File(java8, "bin" + File.separator + "java.exe"), JavaPaths.findJava8());
        // JAVA_1_8 prints as "1.8", so the pretty form is "v1.8 at " followed by the directory.
        assertEquals("v1.8 at " + java8, new JavaInstallation(JavaVersion.JAVA_1_8, java8.toPath()).prettyToString());
    }

    @Test
    public void scanFindsTheNeighboursOfJavaHome() throws IOException {
        // No 1.8 here: JavaPaths keeps what it found for the whole run, and findJava8 takes the first.
        File jdk = java("jdk-11.0.2");
        // A nested jre with its own java.exe; found() must still hold only the two JDK entries
        // below with this folder present.
        java("jdk-11.0.2", "jre");
        java("jdk-21.0.1");
        // Saved first so the finally block can restore it, since the rest of the JVM reads this
        // property too.
        String javaHome = System.getProperty("java.home");
        try {
            // A JRE inside a JDK: the scan looks beside the JDK.
            System.setProperty("java.home", new File(jdk, "jre").getPath());
            JavaPaths.scanJavaHomeParentDirsForMoreJavaInstallations();
        } finally {
            System.setProperty("java.home", javaHome);
        }

        Map<String, JavaVersion> found = found();
        assertEquals(JavaVersion.JAVA_11, found.get("jdk-11.0.2"));
        assertEquals(JavaVersion.JAVA_21, found.get("jdk-21.0.1"));
        assertEquals(2, found.size());
    }

    @Test
    public void parsesVersionsFromFolderNames() {
        // Rows of folder name and expected version, where null means no version. "jre-8u391" shows
        // a bare 8 becoming JAVA_1_8. "openjdk17x" shows that text after the number is tolerated.
        // "jdk-99" and "jdk-150.0.1" are above JAVA_RECENT (27) and give null.
        Object[][] table = {
                {"jdk1.8.0_281", JavaVersion.JAVA_1_8},
                {"jre1.7.0_80", JavaVersion.JAVA_1_7},
                {"jre-8u391", JavaVersion.JAVA_1_8},
                {"jdk-11.0.2", JavaVersion.JAVA_11},
                {"jdk-17.0.1+12", JavaVersion.JAVA_17},
                {"openjdk-21", JavaVersion.JAVA_21},
                {"openjdk17x", JavaVersion.JAVA_17},
                {"java", null},
                {"jdk-99", null},
                {"jdk-150.0.1", null},
        };
        for (Object[] row : table) {
            // The folder name is the assertion message, so a failure names its row.
            assertEquals((String) row[0], row[1], JavaPaths.parseJavaDirnameToVersion((String) row[0]));
        }
    }
}
