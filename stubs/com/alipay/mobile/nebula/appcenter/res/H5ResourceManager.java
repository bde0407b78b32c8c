// Stand-in for the H5 container's resource reader: the text of a raw resource.
package com.alipay.mobile.nebula.appcenter.res;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class H5ResourceManager {

    /** The UTF-8 text of the raw resource, or null when it cannot be read. */
    public static String readRawFromResource(int resId, Resources resources) {
        try (InputStream in = resources.openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }
}
