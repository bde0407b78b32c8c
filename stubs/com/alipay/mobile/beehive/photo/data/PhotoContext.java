// Stand-in for the mPaaS beehive PhotoContext: shared photo lists and the caller's listeners, kept
// by a context key, which a browse, select or edit screen names in its bundle ("contextIndex").
package com.alipay.mobile.beehive.photo.data;

import com.alipay.mobile.beehive.service.PhotoBrowseListener;
import com.alipay.mobile.beehive.service.PhotoEditListener;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.alipay.mobile.beehive.service.PhotoSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoContext {
    private static final Map<String, PhotoContext> CONTEXTS = new ConcurrentHashMap<>();

    public List<PhotoItem> photoList;
    public final List<PhotoItem> selectedList = new ArrayList<>();
    public Map<String, Map<String, Object>> photosExtraInfo;
    public PhotoSelectListener selectListener;
    public PhotoBrowseListener previewListener;
    public PhotoEditListener editListener;
    public PhotoInfo editPhotoInfo;

    public static PhotoContext get(String key) {
        return CONTEXTS.computeIfAbsent(key, k -> new PhotoContext());
    }
}
