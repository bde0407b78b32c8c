// Stand-in for the InsightAR engine's object recognition result, read from JSON: the class found.
package com.netease.insightar.ar;

public class ObjectRecognizeResult {
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
