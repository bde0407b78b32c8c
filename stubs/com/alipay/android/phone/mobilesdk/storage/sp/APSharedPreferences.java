// Stand-in for the mPaaS storage preferences: named key-value storage whose puts are kept until
// commit.
package com.alipay.android.phone.mobilesdk.storage.sp;

public interface APSharedPreferences {
    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    float getFloat(String key, float defValue);

    boolean getBoolean(String key, boolean defValue);

    boolean putString(String key, String value);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    boolean putFloat(String key, float value);

    boolean putBoolean(String key, boolean value);

    boolean remove(String key);

    boolean clear();

    boolean commit();
}
