package com.netease.datacollector;

import android.content.Context;

import java.util.Map;

class JsonBuilder {

    static String buildHeaderJson(long uploadNum, long persistedTime, long uploadTime,
                                  String appKey, String sdkVersion, String sdkChannel, Context applicationContext, String customDid) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append(formatLongField("uploadNum", uploadNum, true));
        buffer.append(formatLongField("uploadTime", uploadTime, false));
        buffer.append(formatLongField("persistedTime", persistedTime, false));
        buffer.append(formatStringField("appKey", appKey, false));
        buffer.append(formatStringField("sdkVersion", sdkVersion, false));
        buffer.append(formatStringField("sdkChannel", sdkChannel, false));
        buffer.append(formatStringField("deviceAdid", DeviceInfo2.getDeviceAdid(), false));
        buffer.append(formatStringField("devicePlatform", DeviceInfo2.getDevicePlatform(applicationContext), false));
        buffer.append(formatStringField("deviceOs", DeviceInfo2.getDeviceOs(), false));
        buffer.append(formatStringField("deviceOsVersion", DeviceInfo2.getDeviceOsVersion(), false));
        String deviceModel = DeviceInfo2.getDeviceModel();
        buffer.append(formatStringField("deviceModel", deviceModel == null ? null : escapeJson(deviceModel), false));
        buffer.append(formatStringField("deviceResolution", DeviceInfo2.getDeviceResolution(applicationContext), false));
        buffer.append(formatStringField("localeLanguage", DeviceInfo2.getLocaleLanguage(), false));
        buffer.append(formatStringField("localeCountry", DeviceInfo2.getLocaleCountry(), false));
        buffer.append(formatStringField("ssdkType", "Android", false));
        buffer.append(formatStringField("ssdkVersion", String.valueOf(5), false));
        buffer.append(formatStringField("customDid", customDid == null ? null : escapeJson(customDid), false));
        buffer.append("}");
        return buffer.toString();
    }

    // Escape JSON string value
    private static String escapeJson(String str) {
        return str
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\u0027")
                .replace("\n", "\\n")
                .replace("\t", "\\t")
                .replace("\u0008", "\\b")
                .replace("\r", "\\r")
                .replace("\f", "\\f");
    }

    private static String formatField(String key, String value, boolean firstField) {
        StringBuilder builder = new StringBuilder();
        if (!firstField) {
            builder.append(",");
        }
        return builder.append(String.format("%s:%s", String.format("\"%s\"", key), value)).toString();
    }

    private static String formatLongField(String key, long value, boolean firstField) {
        return formatField(key, Long.toString(value), firstField);
    }

    private static String formatDoubleField(String key, double value, boolean firstField) {
        return formatField(key, Double.toString(value), firstField);
    }

    private static String formatStringField(String key, String value, boolean firstField) {
        return formatField(key, value == null ? "null" : String.format("\"%s\"", value),
                firstField);
    }

    static String buildEventJson(String eventId, long occurTime, long costTime, String userId,
                         double latitude, double longitude, String category, String label,
                         Map<String, String> attributes, String sdkChannel) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append(formatStringField("eventId", escapeJson(eventId), true));
        buffer.append(formatLongField("occurTime", occurTime, false));
        buffer.append(formatLongField("costTime", costTime, false));
        buffer.append(formatStringField("userId", userId == null ? null : escapeJson(userId), false));
        if (latitude != 0 && longitude != 0) {
            buffer.append(formatDoubleField("latitude", latitude, false));
            buffer.append(formatDoubleField("longitude", longitude, false));
        }
        buffer.append(formatStringField("category", category == null ? null : escapeJson(category), false));
        buffer.append(formatStringField("label", label == null ? null : escapeJson(label), false));
        buffer.append(formatStringField("sdkChannel", sdkChannel, false));
        if (attributes != null) {
            buffer.append(String.format(",\"%s\":{", "attributes"));
            boolean firstField = true;
            for (String key : attributes.keySet()) {
                key = key == null ? "null" : key;
                String value = attributes.get(key);
                value = value == null ? "null" : value;
                buffer.append(formatStringField(escapeJson(key), escapeJson(value), firstField));
                firstField = false;
            }
            buffer.append("}");
        }
        buffer.append("}");
        return buffer.toString();
    }

}
