// Stand-in for the InsightAR SDK's resource check: a resource is available when its folder holds files.
package com.netease.insightar.core;

import java.io.File;

public class ResourceChecker {
    public interface Callback {
        void onResult(boolean available);
    }

    private boolean algAvailable;

    public void checkAlgResource(String algPath) {
        algAvailable = isAvailable(algPath);
    }

    public void check(String resourcePath, Callback callback) {
        callback.onResult(isAvailable(resourcePath));
    }

    private static boolean isAvailable(String path) {
        if (path == null) {
            return false;
        }
        String[] children = new File(path).list();
        return children != null && children.length > 0;
    }
}
