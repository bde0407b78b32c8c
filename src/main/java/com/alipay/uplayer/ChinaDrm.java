/*
 * Prepares a native component and exposes it as a process-wide singleton. The first getInstance
 * call builds the instance, which copies asset files under "data" whose names start with acv.dat
 * or cdrm_config.dat into the app's private directory, then calls native_init with that directory,
 * a JSON device description and the application context. startup and shutdown forward to native
 * code afterwards, with startup passing the same path and JSON again.
 */
package com.alipay.uplayer;

import android.content.Context;
import android.os.Build;

import com.alipay.player.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChinaDrm {
    private static String TAG = "ChinaDrm";

    private Context mContext;
    private String mSecurePath;
    private DeviceInfo mDeviceInfo;


    /**
     * Holds the single instance; it is set once and never cleared, so later calls ignore their
     * Context argument.
     */
    static private ChinaDrm ourInstance = null;

    public static synchronized ChinaDrm getInstance(Context context) {
        // Synchronized, so only one instance is constructed and native_init runs once.
        if(ourInstance == null)
            ourInstance =  new ChinaDrm(context);

        return ourInstance;
    }

    private ChinaDrm(Context context) {
        mContext = context;


        // For a package named com.example.app this gives "/data/data/com.example.app/", with a
        // trailing slash.
        mSecurePath = "/data/data/" + mContext.getPackageName() + "/" ;

        mDeviceInfo = new DeviceInfo();

        // Runs before native_init, so the copied files are already on disk when native_init
        // receives the path.
        copyConfigFiles(mContext,mSecurePath);

        native_init(mSecurePath, mDeviceInfo.toJsonString(), mContext.getApplicationContext());

    }


    private void copyConfigFiles(Context caller, String path){

        String[] pathnames = null;

        try {
            pathnames = caller.getAssets().list("data");
        } catch (Exception e) {
            Logger.e(TAG,e);
        }

        // If listing throws or yields null, nothing is copied and construction still continues to
        // native_init.
        if(pathnames == null)
            return;

        for (String pathname : pathnames) {

            // Prefix match, so a name such as acv.dat.bak is copied as well.
            if(pathname.startsWith("acv.dat") || pathname.startsWith("cdrm_config.dat")){
                String suffixName = "data/" + pathname;
                String targetPath =  path + "/"  + pathname;
                try {
                    copyFile(caller, suffixName, targetPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Streams the asset in 4096-byte chunks and truncates any existing target. Open, read and
     * write errors are caught and printed, so only a failing close reaches the caller.
     */
    private void copyFile(Context caller, String suffixName , String targetPath) throws IOException {

        Logger.d(TAG,"copy file " + suffixName+ " to " + targetPath);

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = caller.getAssets().open(suffixName);

            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public int startup() {
        // Returns the native result code unchanged.
        return native_startup(mSecurePath, mDeviceInfo.toJsonString());
    }

    public int shutdown(){
        return native_shutdown();
    }

    private native int native_init(String conf,String json,Context context);
    private native int native_startup(String path,String deviceInfo);
    private native int native_shutdown();

    /**
     * Captures the model and OS version once, when ChinaDrm is constructed.
     */
    private class DeviceInfo
    {
        private String DMDeviceModel = "";
        private String DMOS = "";
        private String DMOSVersion = "";

        DeviceInfo(){
            DMDeviceModel = Build.MODEL;
            DMOS = "Android Phone";
            DMOSVersion = Build.VERSION.RELEASE;

        }

        public String getDMOs(){
            StringBuilder somefile = new StringBuilder();
            somefile.delete(0, somefile.length()).append("Android").append(" ");
            return somefile.toString();
        }


        /**
         * Values are inserted as they are, giving for example
         * {"DMDeviceModel":"X1","DMOS":"Android Phone","DMOSVersion":"13"}.
         */
        public String toJsonString() {
            StringBuilder somefile= new StringBuilder();
            return somefile.delete(0, somefile.length()).append("{\"")
                    .append("DMDeviceModel")
                    .append("\":\"")
                    .append(DMDeviceModel)
                    .append("\",\"")
                    .append("DMOS")
                    .append("\":\"")
                    .append(DMOS)
                    .append("\",\"")
                    .append("DMOSVersion")
                    .append("\":\"")
                    .append(DMOSVersion)
                    .append("\"}").toString();
        }


    }


}
