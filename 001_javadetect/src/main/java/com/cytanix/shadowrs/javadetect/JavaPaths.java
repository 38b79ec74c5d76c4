/*
 * Finds Java installations on a Windows-style system (';' path separator, java.exe launcher) by
 * gathering candidate folders, keeping those with bin\java.exe and reading each version from the
 * folder name alone, without running anything. The scan collects candidates from java.home's jre
 * subfolder, the folders beside java.home and each PATH entry, trims trailing bin and jre parts,
 * then hands them to evaluateJavaDirs. evaluateJavaDirs parses each name through
 * parseJavaDirnameToVersion and stores results in one static list shared by every method.
 * getJavaInstallations fills that list lazily on first use, and findJava8 searches it for a 1.8
 * executable.
 */
package com.cytanix.shadowrs.javadetect;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JavaPaths {

    /**
     * Shared by all methods and never cleared; evaluateJavaDirs keeps at most one entry per
     * directory by replacing older entries for the same path.
     */
    private static final List<JavaInstallation> javaInstallationList = new ArrayList<>(1);

    /**
     * Collects candidates in a fixed order (java.home\jre, PATH entries, neighbours of java.home),
     * then normalizes and evaluates them; the list may hold duplicates and non-Java folders, which
     * evaluateJavaDirs filters.
     */
    public static void scanJavaHomeParentDirsForMoreJavaInstallations() {
        File javaHome = Paths.get(System.getProperty("java.home")).toFile();
        List<File> possibleJavaDirs = new ArrayList<>(0);
        // Covers a JDK whose runtime lives in a jre subfolder; after normalization below this
        // becomes java.home itself.
        possibleJavaDirs.add(Paths.get(javaHome.getAbsolutePath() + File.separator + "jre").toFile());

        String path = System.getenv("PATH");
        // PATH is split on ';', so an entry like C:\jdk1.8.0_201\bin becomes a candidate and is
        // trimmed back to C:\jdk1.8.0_201 later.
        List<File> pathDirs = Arrays.stream(path.split(";")).map(File::new).collect(Collectors.toList());
        log.trace("{} possible javas from PATH", pathDirs.size());
        possibleJavaDirs.addAll(pathDirs);

        if (javaHome.exists()) {
            log.trace("java.home points to {}", javaHome.getAbsolutePath());
            try {
                // When java.home is itself a jre folder, such as ...\jdk1.8.0_201\jre, going up
                // two levels lists the siblings of the enclosing JDK; otherwise the siblings of
                // java.home are listed, which include java.home itself.
                if (javaHome.getName().endsWith("jre")) {
                    File[] close = javaHome.getParentFile().getParentFile().listFiles();
                    // listFiles returns null for an unreadable folder, so requireNonNull throws
                    // there; the catch logs it and the scan goes on with the candidates gathered
                    // so far.
                    log.trace("found more jre's next to java.home: {}", Arrays.toString(Arrays.stream(Objects.requireNonNull(close)).map((e) -> e + "\n").toArray()));
                    possibleJavaDirs.addAll(Arrays.asList(close));
                } else {
                    File[] close = javaHome.getParentFile().listFiles();
                    log.trace("found more jdk's next to java.home: {}", Arrays.toString(Arrays.stream(Objects.requireNonNull(close)).map((e) -> e + "\n").toArray()));
                    possibleJavaDirs.addAll(Arrays.asList(close));

                }
            } catch (Exception e) {
                log.error("NPE looking for more Java installations", e);
            }
        }

        // remove /jre /jre/bin/ etc
        possibleJavaDirs = possibleJavaDirs.stream().map((java) -> {
            if (java.getAbsolutePath().endsWith(File.separator + "bin")) {
                java = java.getParentFile().getAbsoluteFile();
            }
            if (java.getAbsolutePath().endsWith(File.separator + "jre")) {
                java = java.getParentFile().getAbsoluteFile();
            }
            return java;
        }).collect(Collectors.toList());


        evaluateJavaDirs(possibleJavaDirs);
    }

    /**
     * Triggers the scan if nothing is known yet and uses only the first JAVA_1_8 entry in list
     * order, since every branch inside returns; null means no 1.8 installation was found.
     */
    public static File findJava8() {
        getJavaInstallations();

        for (JavaInstallation javaInstallation : javaInstallationList) {
            if (javaInstallation.javaVersion == JavaVersion.JAVA_1_8) {
                File file = javaInstallation.directory.toFile();
                if (file.isFile() && file.getName().endsWith(".exe")) {
                    return file;
                }

                // Prefers the JDK launcher at bin\java.exe, then the embedded runtime at
                // jre\bin\java.exe.
                File jdkExe = new File(file + File.separator + "bin" + File.separator + "java.exe");
                if (jdkExe.exists()) {
                    return jdkExe;
                }

                File jreExe = new File(file + File.separator + "jre" + File.separator + "bin" + File.separator + "java.exe");
                if (jreExe.exists()) {
                    return jreExe;
                }

                // Falls back to the folder itself, so callers may receive a directory rather than
                // an executable.
                return file;

            }
        }

        return null;
    }

    /**
     * Each candidate must be a directory with bin\java.exe; the version then comes only from the
     * folder name, and names that cannot be parsed are logged and skipped.
     */
    public static void evaluateJavaDirs(List<File> javas) {
        for (File java : javas) {
            if (!java.isDirectory()) {
                continue;
            }
            if (!new File(java.getAbsolutePath() + File.separator + "bin" + File.separator + "java.exe").exists()) {
                log.trace("no /bin/java.exe in folder {}", java.getAbsolutePath());
                continue;
            }

            log.trace("");
            log.trace("------------ identification begins based on folder name: {} -> name: {} ----------", java, java.getName());

            JavaVersion parsed = parseJavaDirnameToVersion(java.getName());
            if (parsed != null) {
                JavaInstallation add = new JavaInstallation(parsed, java.toPath());
                // Dropping any entry with an equal Path first means a repeated scan or a candidate
                // listed twice yields one entry, the latest one appended at the end; null entries
                // are dropped here too.
                javaInstallationList.removeIf(e -> e == null || e.directory.equals(add.directory));
                javaInstallationList.add(add);
                log.trace("hello java installation: {} {}", java.getAbsolutePath(), parsed);
            } else {
                log.trace("unable to identify java installation: {} {}", java.getAbsolutePath(), parsed);
            }
        }
    }

    /**
     * Works in three stages on the folder name: strip a jdk/jre prefix, try the legacy 1.x
     * numbering, then try the dotted post-9 numbering; any name neither stage accepts returns
     * null.
     */
    public static JavaVersion parseJavaDirnameToVersion(String dirname) {

        log.trace("sup '{}'", dirname);

        String major = null;
        String minor = null;
        String old = null;
        String build = null;
        String sec = null;


        try {
            old = dirname;
            // A "-digit" in the name marks a hyphenated prefix; the substring starts one char
            // before the remainder, e.g. jdk-17.0.2 splits to [jdk, 7.0.2], indexOf gives 5, so
            // substring(4) is 17.0.2, while jdk-11 gives -11.
            if (dirname.split("\\-\\d").length>=2)
                dirname = dirname.substring(dirname.indexOf(dirname.split("\\-\\d")[1])-1);
            else
                dirname = dirname.replace("jre-", "").replace("jre", "").replace("jdk-", "").replace("jdk", "");

            log.trace("replaced prefix now {} from {}", dirname, old);

        } catch (Exception e) {
            log.trace("error parsing dir {} : {}", dirname, e);
            return null;
        }

        try {

                // Splits on '.', '_' and "-b", so 1.8.0_201 gives [1, 8, 0, 201].
                String[] javaVersionElements = dirname.split("\\.|_|-b");
                log.trace("split pre9 = " + Arrays.toString(javaVersionElements));
                major = javaVersionElements[0];
                StringBuilder sb = new StringBuilder();


                // A single element is read as its first run of digits, skipping leading non-digits
                // and stopping at the first non-digit after them, so -11 gives 11.
                if (javaVersionElements.length == 1) {
                    for (char c : major.toCharArray()) {
                        if (!Character.isDigit(c)) {

                            if (sb.length() >= 1) {
                                log.trace("end of numbers: " + sb.toString());
                                break;
                            }
                            // ignore an initial string like 'jre-' or something
                        } else {
                            sb.append(c);
                        }
                    }

                    major = sb.toString();
                    log.trace("pre9 successfully identified: {}", major);
                    return getJavaVersionFromMajor(major);
                } else {
                    int first = Integer.parseInt(javaVersionElements[0]);
                    Integer.parseInt(javaVersionElements[1]);
                    // A leading 1 means the 1.x scheme, where the second element is the major, so
                    // [1, 8, 0, 201] yields JAVA_1_8; any other first number falls through to the
                    // post-9 stage, e.g. 17.0.2.
                    if (first == 1) {
                        log.trace("pre9 v2 successfully identified: {}", major);
                        return getJavaVersionFromMajor(javaVersionElements[1]);
                    }
                }

        } catch (Exception e) {
            // On a parse failure, a first element between 1 and 99 is still taken as the major;
            // anything else gives null.
            try {
                int maj = Integer.parseInt(major);
                if (maj >= 1 && maj < 100) {
                    log.trace("error parsing major format version {}", maj);
                    return getJavaVersionFromMajor(major);
                }
            } catch (Exception e1) {
                log.trace("error parsing unknown pre9 {} : {}", dirname, e);
                return null;
            }
            log.trace("error parsing pre9 {} : {}", dirname, e);
            return null;
        }


        try {
            // Splits on '.' and '+', so 11.0.2+9 gives [11, 0, 2, 9]; each element used in the
            // chosen branch must parse as an int.
            String[] javaVersionElements = dirname.split("\\.|\\+");
            log.trace("split post9 = " + Arrays.toString(javaVersionElements));

            if (javaVersionElements.length >= 4) {
                major = javaVersionElements[0];
                Integer.parseInt(major);
                minor = javaVersionElements[1];
                Integer.parseInt(minor);
                sec = javaVersionElements[2];
                Integer.parseInt(sec);
                build = javaVersionElements[3];
                Integer.parseInt(build);

            } else if (javaVersionElements.length == 3) {
                major = javaVersionElements[0];
                Integer.parseInt(major);
                minor = javaVersionElements[1];
                Integer.parseInt(minor);
                sec = javaVersionElements[2];

                Integer.parseInt(sec);
            } else if (javaVersionElements.length == 2) {
                major = javaVersionElements[0];
                Integer.parseInt(major);

                build = javaVersionElements[1];
                Integer.parseInt(build);

                if (major.length() < 1) {
                    throw new ArrayIndexOutOfBoundsException("Actually pre9 major");
                }

            } else if (javaVersionElements.length ==1){
                major = javaVersionElements[0];
                Integer.parseInt(major);
            } else {
                throw new ArrayIndexOutOfBoundsException("Unknown length: " + javaVersionElements.length + " : " + Arrays.toString(javaVersionElements));
            }
            log.trace("post9 successfully identified: {} {} {} {}", major, minor, sec, build);
            return getJavaVersionFromMajor(major);

        } catch (Exception e) {
            try {
                int maj = Integer.parseInt(major);
                if (maj >= 1 && maj < 100) {
                    log.trace("error parsing major format version {}", maj);
                    return getJavaVersionFromMajor(major);
                }
            } catch (Exception e1) {
                log.trace("error parsing unknown pre9 {} : {}", dirname, e);
                return null;
            }
            log.trace("error parsing pre9 {} : {}", dirname, e);
            return null;
        }
    }

    /**
     * The log arguments are evaluated whatever the log level, so Integer.parseInt on a null or
     * empty major throws NumberFormatException here before the result is returned; callers' catch
     * blocks then turn that into null.
     */
    public static JavaVersion getJavaVersionFromMajor(String major) {
        JavaVersion r = getJavaVersionFromMajor0(major);
        log.trace("getJavaVersionFromMajor {} = {} {} {} {}", major, r, Integer.parseInt(major), JavaVersion.maxVersion());
        return r;
    }

    /**
     * Maps 1 to 26 to their constants and 27 to JAVA_RECENT; any other integer gives null, and
     * non-numeric text throws NumberFormatException.
     */
    private static JavaVersion getJavaVersionFromMajor0(String major) {
        if (major == null || major.isEmpty()) {
            return JavaVersion.JAVA_RECENT;
        }
        switch (Integer.parseInt(major)) {
            case 1:
                return JavaVersion.JAVA_1_1;
            case 2:
                return JavaVersion.JAVA_1_2;
            case 3:
                return JavaVersion.JAVA_1_3;
            case 4:
                return JavaVersion.JAVA_1_4;
            case 5:
                return JavaVersion.JAVA_1_5;
            case 6:
                return JavaVersion.JAVA_1_6;
            case 7:
                return JavaVersion.JAVA_1_7;
            case 8:
                return JavaVersion.JAVA_1_8;
            case 9:
                return JavaVersion.JAVA_9;

            case 10:
                return JavaVersion.JAVA_10;
            case 11:
                return JavaVersion.JAVA_11;

            case 12:
                return JavaVersion.JAVA_12;
            case 13:
                return JavaVersion.JAVA_13;

            case 14:
                return JavaVersion.JAVA_14;
            case 15:
                return JavaVersion.JAVA_15;

            case 16:
                return JavaVersion.JAVA_16;
            case 17:
                return JavaVersion.JAVA_17;

            case 18:
                return JavaVersion.JAVA_18;
            case 19:
                return JavaVersion.JAVA_19;

            case 20:
                return JavaVersion.JAVA_20;
            case 21:
                return JavaVersion.JAVA_21;

            case 22:
                return JavaVersion.JAVA_22;
            case 23:
                return JavaVersion.JAVA_23;

            case 24:
                return JavaVersion.JAVA_24;
            case 25:
                return JavaVersion.JAVA_25;

            case 26:
                return JavaVersion.JAVA_26;
            case 27:
                return JavaVersion.JAVA_RECENT;

            default:
                break;

        }
        return null;
    }

    /**
     * Scans only while the list is empty, so a scan that finds nothing is repeated on each call;
     * the shared list itself is returned.
     */
    public static List<JavaInstallation> getJavaInstallations() {
        if (javaInstallationList.isEmpty()) {
            scanJavaHomeParentDirsForMoreJavaInstallations();
        }
        return javaInstallationList;
    }
}
