package model;

/**
 * The outcome of one plugin update. resultCode: 1 updated, 0 nothing newer, -1 failed, -2 not
 * allowed now; code is the error code (0 none); version and note describe the new version.
 */
public class UpdateResult {
    public final String pluginName;
    public int resultCode;
    public int code;
    public boolean result;
    public String version;
    public String note;
    public Throwable error;
    public boolean waitInstall;

    public UpdateResult(String pluginName, int resultCode) {
        this(pluginName, resultCode, 0, null);
    }

    public UpdateResult(String pluginName, int resultCode, int code, Throwable error) {
        this.pluginName = pluginName;
        this.resultCode = resultCode;
        this.code = code;
        this.error = error;
        this.result = resultCode == 1;
    }

    @Override
    public String toString() {
        return "UpdateResult{plugin=" + pluginName + ", resultCode=" + resultCode + ", code=" + code
            + ", version=" + version + ", error=" + error + "}";
    }
}
