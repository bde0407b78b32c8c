/*
 * Static helpers that read a Uri for Router: page-type checks, query parameters as a Bundle, and a
 * request code from __arc.
 */
package com.beldanex.fans.router;

import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

class Utils {
    public static boolean isNativePage(Uri uri) {
        return false;
    }

    public static boolean isNebulaPage(Uri uri) {
        return false;
    }

    public static Bundle getExtras(Uri uri) {
        if (uri == null) {
            return null;
        }

        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames == null || queryParameterNames.size()==0) {
            return null;
        }

        Bundle bundle = new Bundle();
        for (String key: queryParameterNames) {
            // For a repeated key only the first value is kept, because getQueryParameter returns
            // the first match.
            bundle.putString(key, uri.getQueryParameter(key));
        }

        return bundle;
    }


    public static int getResultCode(Uri uri) {
        if (uri == null) {
            return -1;
        }
        String arc= uri.getQueryParameter("__arc");
        if ( arc == null || arc.length()==0) {
            return -1;
        }
        try {
            // Parses in base 10, so __arc=7 gives 7, while __arc=abc fails to parse and yields -1.
            return Integer.parseInt(arc, 10);
        }
        catch (Exception ex) {
            return -1;
        }
    }
}
