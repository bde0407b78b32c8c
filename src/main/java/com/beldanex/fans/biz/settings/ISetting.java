/*
 * Integer constants for settings screens: the name of the key that carries the setting kind, four
 * screen kinds, and identifiers for individual setting items.
 */
package com.beldanex.fans.biz.settings;

public interface ISetting {
    String SETTING_KIND = "bizSettingKind";


    public interface Kind {
        int SET_NOTIFICATION = 1;
        int SET_ABOUT = 2;
        int SET_SYS_PERMISSION = 3;
        int SET_COMMON_SET = 4;
    }

    public interface ItemInfo {
        int ITEM_NONE = 0;
        int ITEM_NOTIFICATION = 1;
        int ITEM_SCORE = 2;
        int ITEM_UPDATE = 3;
        /**
         * From here the values are written as n + 1, so 4 is unused and the ids run 5 to 11;
         * ITEM_PER_CALENDAR chains off the previous one and gets 12.
         */
        int ITEM_PER_PHOTO = 4 + 1;
        int ITEM_PER_CAMERA = 5 + 1;
        int ITEM_SYS_PER = 6 + 1;
        int ITEM_SYS_CACHE = 7 + 1;
        int ITEM_VERSION = 8 + 1;
        int ITEM_SALESCHEME_SUBSCRIBE = 9 + 1;
        int ITEM_PROTOCOL_RULE_CENTER = 10 + 1;
        int ITEM_PER_CALENDAR = ITEM_PROTOCOL_RULE_CENTER + 1;
    }
}
