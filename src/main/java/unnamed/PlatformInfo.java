/*
 * The Java version the code runs on (8 for "1.8", 17 for "17"), or null when it can't be read.
 */
package unnamed;

public final class PlatformInfo {
    public static final Integer javaVersion = readJavaVersion();

    private static Integer readJavaVersion() {
        String version = System.getProperty("java.specification.version");
        if (version == null) {
            return null;
        }
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int end = 0;
        while (end < version.length() && Character.isDigit(version.charAt(end))) {
            end++;
        }
        return end == 0 ? null : Integer.valueOf(version.substring(0, end));
    }
}
