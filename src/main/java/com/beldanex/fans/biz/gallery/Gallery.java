/*
 * Holds the gallery feature's shared constants, grouped in nested interfaces: activity request and
 * result codes, mode and status strings, relationship and item-type values, page paths, and keys
 * for bundles and stored preferences. The nested interfaces only group names and carry no
 * behaviour.
 */
package com.beldanex.fans.biz.gallery;

public interface Gallery {

    /**
     * Passed to setResult by gallery screens; GalleryDragFragment returns GALLERY_DRAG here except
     * for the 3D skin, where it uses Activity.RESULT_OK.
     */
    public interface resultCode {
        int GALLERY_DRAG = 20000;// 返回画廊拖拽
        int GALLERY_SELECT = 20001;// 返回画廊选择
        int GALLERY_COMMENT = 20002;//画廊评论
        int GALLERY_HISTORY_EXIT = 20003;// 历史画廊退出
        int GALLERY_HISTORY_BROWSE = 20004;// 历史画廊进入浏览态
        int GALLERY_HISTORY_HIDE = 20005;//历史画廊开/关
        int GALLERY_EDIT = 20006;//画廊编辑
    }

    /**
     * Request codes sit in the 30000 range and result codes in the 20000 range, so none of the
     * values shown here clash.
     */
    public interface requestCode {
        int GALLERY_DRAG = 30000;// 跳转画廊拖拽
        int GALLERY_SELECT = 30001;// 跳转画廊选择
    }

    public interface galleryType {
        String NEW = "new";
        String BROWSE = "browse";
        String EDIT = "edit";
    }

    public interface GalleryThemeStatus {

        String ONLINE = "ONLINE";
        String AUDITING = "AUDITING";
        String AUDITING_FAILED = "AUDITING_FAILED";

    }

    /**
     * Both this set and GalleryThemeStatus use the string AUDITING_FAILED, so a value with that
     * text matches either set.
     */
    public interface AuditingStatus {
        String NORMAL = "NORMAL";
        String AUDITING_ON_WAY = "AUDITING_ON_WAY";
        String AUDITING_FAILED = "AUDITING_FAILED";
    }

    public interface intentKey {
        String START_COMMENT_WINDOW = "START_COMMENT_WINDOW";
    }

    public interface itemOwningType {

        String WORKS = "WORKS";
        String COLLECTION = "COLLECTION";

    }

    public interface relationship {
        String FOLLOWED_BOTH = "FOLLOWED_BOTH";// 互相关注
        String FOLLOW = "FOLLOW";// 已关注
        String RETURN_FOLLOW = "RETURN_FOLLOW";//回关
        String FOLLOWED = "FOLLOWED";//被关注
        String UNKNOWN = "UNKNOWN";//未知

    }

    public interface nftType {
        String THREE_DIMENSIONS = "THREE_DIMENSIONS";
        String IMAGE = "IMAGE";
        String AUDIO = "AUDIO";
        String VIDEO = "VIDEO";
        String TEXT = "TEXT";
        String DIR = "DIR";
        String FILE = "FILE";
    }

    public interface path {
        //历史画廊
        String GALLERY_HISTORY_THEME = "/www/gallery_historyTheme.html";
        String USER_INDEX = "/www/user_index.html";

    }

    /**
     * GalleryDragFragment compares its from extra with TYPE_3D to choose which result code it
     * sends back.
     */
    public interface skin {

        String TYPE_2D = "2D";

        String TYPE_3D = "3D";

    }

    /**
     * Passed to GalleryUtils.showGalleryFirstView and notifyGalleryFirstEnterSp to decide whether
     * a screen shows its first-visit guide.
     */
    public interface entry {

        // 画廊拖拽直接进入
        String DRAG = "gallery_drag_first_enter";

        // 画廊详情直接进入
        String DETAIL = "gallery_detail_first_enter";

        // 画廊通用指引sp key
        String COMMON = "gallery_common_first_enter";

    }

    public interface sp {
        String GALLERY_LIST_DEFAULT = "key_gallery_list_default";
        String SKIN_ID_DEFAULT = "gallery_key_skin_id_default";
        String INTRODUCTION_DEFAULT = "gallery_key_introduction_default";
    }

    public interface KEY {

        // 皮肤列表
        String SKIN_LIST = "gallery_key_skin_list";

        // 当前皮肤id
        String SKIN_ID = "gallery_key_skin_id";

        // 当前皮肤介绍
        String INTRODUCTION = "gallery_key_introduction";

        // 当前皮肤详细介绍
        String INTRODUCTION_DETAIL = "gallery_key_introduction_detail";

        // 藏品数量
        String MAX_ITEM = "gallery_key_max_item";

        // 新皮肤
        String NEW_ACHIEVE = "gallery_key_new_achieve";

        // 皮肤类型
        String SKIN_TYPE = "gallery_key_skin_type";

        // 评论数量
        String COMMENT_NUM_STR = "commentNumStr";

    }

}
