/*
 * Exposes three player settings through a singleton: a load-so flag, a decode type string and an
 * H.265 flag. Each getter first checks isInitData. When that flag is false, it logs an error and
 * returns a fixed fallback (false, or the default decode value) instead of its field. initData
 * logs whether the profile context is available and reads it.
 */
package com.alipay.player.util;

import android.content.SharedPreferences;
import android.os.Build;

import com.alipay.nativeplayer.Profile;
import com.alipay.uplayer.LogTag;

public class PlayerEgg {
    public static PlayerEgg getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final String SHARE_PREFERENCE_EGGDIALOG_NAME = "player_egg";

    /**
     * One of the three decode values; this one is also the field's initial value and the fallback
     * before init.
     */
    public static final String PLAYER_EGG_DECODEVALUE_DEFAULT = "player_decode_default";
    public static final String PLAYER_EGG_DECODE_VALUE_HW = "player_decode_hw";
    public static final String PLAYER_EGG_DECODE_VALUE_SW = "player_decode_sw";

    /**
     * use for load native so
     */
    private static final String SYSTEM_PROP_LOAD_SO_KEY = "debug.youkuplayer.nativeload";

    private static final String PLAYER_EGG_DECODE_KEY = "player_decode";
    private static final String PLAYER_EGG_LOAD_SO_KEY = "player_load_so";
    private static final String PLAYER_EGG_USE_H265_KEY = "player_use_h265";

    private boolean mLoadSoFromSDCard;

    private String mPlayerDecode = PLAYER_EGG_DECODEVALUE_DEFAULT;

    /**
     * Gates all three getters; while false, they ignore their fields.
     */
    private boolean isInitData = false;
    
    private SharedPreferences mSP;
    
    private boolean mUseH265 = false;

    private PlayerEgg() {
    }

    private static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    public void initData() {
        // The log reports whether both the weak reference and its referent are non-null, along
        // with the current isInitData value.
        Logger.d(LogTag.TAG_PLAYER, "PlayerEgg init --> Profile.mContext != null :"+ (Profile.mContext != null && Profile.mContext.get() != null) + " / isInitData :" + isInitData);
        // The null check guards the get() call; the referent itself may still be null.
        if (Profile.mContext != null) {
            Profile.mContext.get();
        }
    }

    public boolean isLoadSoFromSD() {
        // Before init, this returns false whatever mLoadSoFromSDCard holds.
        if (!isInitData) {
            Logger.e(LogTag.TAG_PLAYER, "PlayerEgg isLoadSoFromSD --> is not init data.");
            return false;
        }
        
        return mLoadSoFromSDCard;
    }
    
    public String getPlayerDecodeType() {
        if (!isInitData) {
            Logger.e(LogTag.TAG_PLAYER, "PlayerEgg getPlayerDecodeType --> is not init data.");
            return PlayerEgg.PLAYER_EGG_DECODEVALUE_DEFAULT;
        }
        
        return mPlayerDecode;
    }
    
    public boolean isUseH265() {
        if (!isInitData) {
            Logger.e(LogTag.TAG_PLAYER, "PlayerEgg useH265 --> is not init data.");
            return false;
        }
        
        return mUseH265;
    }

    private static class SingletonHolder {
        private static final PlayerEgg INSTANCE = new PlayerEgg();
    }
}
