// Stand-in for the InsightAR SDK's "native library not loaded" exception: names the library path and version.
package com.netease.insightar.exception;

public class ArInsightLibraryNotFoundException extends ArBaseException {
    public ArInsightLibraryNotFoundException(String libPath, int libVersion) {
        super("ar insight library not found: " + libPath + " (version " + libVersion + ")");
    }
}
