package utils;

/** Log tags of the agile plugin runtime: "APlugin-" and the plugin's or part's name. */
public class LogTags {
    public static String getTag(String name) {
        return name == null ? "APlugin" : "APlugin-" + name;
    }
}
