package com.cytanix.shadowrs.javadetect;

import lombok.RequiredArgsConstructor;

/**
 * The Java versions that JavaPaths tells apart. Each one prints as a folder name writes it, e.g.
 * "1.8" or "11"; JAVA_RECENT stands for 27.
 */
@RequiredArgsConstructor
public enum JavaVersion {
    JAVA_1_1("1.1"),
    JAVA_1_2("1.2"),
    JAVA_1_3("1.3"),
    JAVA_1_4("1.4"),
    JAVA_1_5("1.5"),
    JAVA_1_6("1.6"),
    JAVA_1_7("1.7"),
    JAVA_1_8("1.8"),
    JAVA_9("9"),
    JAVA_10("10"),
    JAVA_11("11"),
    JAVA_12("12"),
    JAVA_13("13"),
    JAVA_14("14"),
    JAVA_15("15"),
    JAVA_16("16"),
    JAVA_17("17"),
    JAVA_18("18"),
    JAVA_19("19"),
    JAVA_20("20"),
    JAVA_21("21"),
    JAVA_22("22"),
    JAVA_23("23"),
    JAVA_24("24"),
    JAVA_25("25"),
    JAVA_26("26"),
    JAVA_RECENT("27");

    private final String version;

    /**
     * The newest version named here.
     */
    public static JavaVersion maxVersion() {
        return JAVA_RECENT;
    }

    @Override
    public String toString() {
        return version;
    }
}
