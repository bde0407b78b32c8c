/*
 * Formats strings for display: masks digits of a phone number, turns a byte count into a K, M or G
 * size, and turns milliseconds into minutes and seconds.
 */
package com.beldanex.fans.util;

import android.text.TextUtils;

public class StringUtil {

    public static String replacePhoneNumber(String phoneNumber){
        if(TextUtils.isEmpty(phoneNumber)){
            return null;
        }
        // Keeps the first three characters, replaces the next four with asterisks and keeps the
        // rest, so 12345678901 becomes 123****8901. Null, empty or shorter input returns null.
        if(phoneNumber.length() >= 7){
            StringBuilder replace = new StringBuilder();
            replace.append(phoneNumber.substring(0, 3));
            for (int i = 0; i < 4; i ++){
                replace.append("*");
            }
            replace.append(phoneNumber.substring(7));
            return replace.toString();
        }
        return null;
    }

    /**
     * 格式化缓存大小
     */
    public static String formatCacheSize(int size) {
        int kb = size / 1024;
        String cacheSize;
        // Under 1024 bytes gives an empty string; 5,000,000 bytes gives 4882 KB, then 4 MB, shown
        // as 4M.
        if (kb == 0) {
            cacheSize = "";
        } else {
            if (kb >= 1024) {
                int mb = kb / 1024;
                if (mb >= 1024) {
                    float gb = mb * 1.0f / 1024;
                    cacheSize = String.format("%.1f", gb) + "G";
                } else {
                    cacheSize = mb + "M";
                }
            } else {
                cacheSize = kb + "K";
            }
        }
        return cacheSize;
    }

    public static String formatTimeShowInfo(long curPlayTime) {
        curPlayTime /= 1000;
        StringBuilder timeShowInfo = new StringBuilder();
        // Minutes aren't capped at 59: 125000 ms gives 02:05 and 3,600,000 ms gives 60:00.
        long minute = curPlayTime / 60;
        long second = curPlayTime % 60;
        String minuteStr = String.format("%02d", minute);
        String secondStr = String.format("%02d", second);
        timeShowInfo.append(minuteStr).append(":").append(secondStr);
        return timeShowInfo.toString();
    }


}
