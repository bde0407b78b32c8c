/*
 * Draws a horizontal, divider-separated row of share channels and sends each tap to the matching
 * share action. notifyView rebuilds the channel list from the hideSaveImage and copyLink flags and
 * from shareContent; setters that change these call it again. Taps are debounced to one per two
 * seconds and passed to itemShare, which switches on the channel's string id to share through
 * FansShareService, report to the ShareListener, copy the link or save an image. Saving checks the
 * storage permission; when it is denied, the request goes out through the launcher and the host
 * feeds the result back through notifyStoragePermission, using the mode and model stored in
 * fields. The listener, launcher and share content must be set before the matching items are
 * tapped.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alipay.mobile.common.share.ShareContent;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.basic.util.ActivityUtils;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ChannelModel;
import com.beldanex.fans.foundation.share.FansShareService;
import com.beldanex.fans.foundation.share.Share;
import com.beldanex.fans.foundation.share.ShareAdapter;
import com.beldanex.fans.foundation.share.ShareListener;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.ToastUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareView extends LinearLayout {

    /**
     * Starts true, so the save-to-album channel is left out until hideSaveImage(false) is called.
     */
    private boolean hideSaveImage = true;

    /**
     * Starts true, so the copy-link channel is listed until setCopyLink(false) is called.
     */
    private boolean copyLink = true;

    private Context mContext;

    private FansRecycleView recycleView;
    private ArrayList<ChannelModel> data;
    private ShareAdapter adapter;

    /**
     * Used only when storage permission is denied; setLauncher must have been called before that
     * happens.
     */
    private ActivityResultLauncher launcher;
    private FansShareService fansShareService;
    private ShareListener shareListener;

    private ShareContent shareContent;
    private String jsapiShareType;
    private Map<String, String> spmMap;
    /**
     * isWechatDownload and pendingModel hold the save mode and tapped channel across a permission
     * request, for notifyStoragePermission to read back.
     */
    private boolean isWechatDownload;
    private TextView cancleTv;
    /**
     * Starts at 0, so the first tap always passes the two-second check.
     */
    private long lastClickTime;
    /**
     * Holds the content from before a weibo rewrite, or null when nothing needs putting back.
     */
    private String weiboOriginalContent;
    private ChannelModel pendingModel;

    public ShareView(Context context) {
        super(context);
        initView(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.share_view_layout, this);
        // The share service is bound to the Activity resolved from the given context.
        fansShareService = new FansShareService(ActivityUtils.getActivityByContext(mContext));

        data = new ArrayList<>();

        recycleView = rootView.findViewById(R.id.share_view_rv);
        cancleTv = rootView.findViewById(R.id.share_cancel);
        adapter = new ShareAdapter(mContext);
        recycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ShareAdapter.ViewHolder viewHolder, int position) {
                // 两秒内的重复点击忽略
                if ((System.currentTimeMillis() - lastClickTime) > 2 * 1000) {
                    // Example: last accepted tap at 10000 ms; a tap at 11500 gives 1500, not over
                    // 2000, and is dropped; a tap at 12100 gives 2100 and is accepted and becomes
                    // the new reference.
                    lastClickTime = System.currentTimeMillis();
                    itemShare(viewHolder, position);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycleView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fans_setting_item_divider));
        recycleView.addItemDecoration(dividerItemDecoration);

        // At construction shareContent is still null, so the discovery channel only shows up after
        // setShareContent rebuilds the list.
        notifyView();
    }

    private void itemShare(ShareAdapter.ViewHolder viewHolder, int position) {
        Map<String, String> contentMap;
        // When a map was set, the same instance is passed to SpmManager; otherwise an empty map is
        // used.
        if (this.spmMap == null) {
            contentMap = new HashMap<>();
        } else {
            contentMap = this.spmMap;
        }

        // Puts back the content a previous weibo tap rewrote, so the prefixed text never reaches
        // another channel or a second weibo share.
        if (weiboOriginalContent != null && shareContent != null) {
            shareContent.setContent(weiboOriginalContent);
            weiboOriginalContent = null;
        }

        ChannelModel model = data.get(position);
        // The switch keys on the channel's string resource id, so every id here must match the one
        // set by the init methods.
        switch (model.channel) {
            case R.string.share_discovery:
                // Discovery only reports completion and shares nothing; shareListener must be set,
                // as this case, dingding and alipay call it without a null check.
                shareListener.onComplete(Share.TYPE_DISCOVERY);
                break;
            case R.string.wechat:
                // The wechat, wechat_friends and save_to_album cases all go through saveImage,
                // which either reports completion or saves the image to the album.
                saveImage(model);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90243.d186940", contentMap);
                break;
            case R.string.wechat_friends:
                saveImage(model);
                break;
            case R.string.qq:
                // Passes the model's shareType so the service knows which channel to use.
                fansShareService.share(shareContent, model.shareType, shareListener);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90243.d186940", contentMap);
                break;
            case R.string.weibo:
                if (mContext != null) {
                    // This rewrites shareContent itself; the original content is put back on the
                    // next tap. Example: title "T", content "C" gives "【T】C". For a "homepage"
                    // source the content becomes just "T".
                    if (shareContent != null && shareContent.getTitle() != null && shareContent.getContent() != null) {
                        weiboOriginalContent = shareContent.getContent();
                        if (shareContent instanceof FansShareContent
                                && "homepage".equals(((FansShareContent) shareContent).getFromId())) {
                            shareContent.setContent(shareContent.getTitle());
                        } else {
                            String title = shareContent.getTitle();
                            String content = shareContent.getContent();
                            shareContent.setContent("【" + title + "】" + content);
                        }
                    }
                }
                // Shares even when mContext is null; in that case the content is just left
                // unchanged.
                fansShareService.share(shareContent, model.shareType, shareListener);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90243.d186939", contentMap);
                break;
            case R.string.dingding:
                // Reports completion with 4096, the same value initDing gives its shareType,
                // before the share itself starts.
                shareListener.onComplete(4096);
                fansShareService.share(shareContent, model.shareType, shareListener);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90243.d186942", contentMap);
                break;
            case R.string.alipay:
                shareListener.onComplete(16384);
                fansShareService.share(shareContent, model.shareType, shareListener);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90243.d186941", contentMap);
                break;
            case R.string.save_to_album:
                saveImage(model);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90242.d186937", contentMap);
                break;
            case R.string.copy_link:
                // Copies only the URL, so shareContent must be non-null here.
                fansShareService.clip(shareContent.getUrl(), model.shareType, shareListener);
                SpmManager.click(viewHolder.itemView, "a2811.b35339.c90242.d186943", contentMap);
                break;
            default:
                break;
        }
    }

    // 存储权限申请结果回调
    public void notifyStoragePermission(Boolean isSuccess) {
        // isSuccess is unboxed here, so the caller must not pass null.
        if (isSuccess) {
            if (isWechatDownload) {
                // The pending model goes into a local so the async save callback reports the
                // channel that started the request.
                ChannelModel model = pendingModel;
                ImageUtils.INSTANCE.saveImage2Album(mContext, shareContent.getImgUrl(), false, isSave -> {
                    if (shareListener != null && model != null) {
                        shareListener.onComplete(model.shareType);
                    }
                });
            } else {
                // A plain album save shows a toast either way: saved or failed, chosen by isSave.
                ImageUtils.INSTANCE.saveImage2Album(mContext, shareContent.getImgUrl(), false, isSave ->
                        FansToastUtil.showShortOk(mContext.getString(isSave ? R.string.share_album_saved : R.string.save_error))
                );
            }
        } else {
            // A denied request only shows a toast; the pending model is kept and replaced on the
            // next request.
            ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
        }
    }

    private void saveImage(ChannelModel model) {
        // For jsapi types standard_v2, standard and fullscreen, completion is reported at once
        // without saving; with a null listener or model it falls through to a real save.
        if (!StringUtils.isEmpty(jsapiShareType) && (StringUtils.equals("standard_v2", jsapiShareType)
                || StringUtils.equals("standard", jsapiShareType)
                || StringUtils.equals("fullscreen", jsapiShareType))) {
            if (shareListener != null && model != null) {
                shareListener.onComplete(model.shareType);
                return;
            }
        }
        // Always passes isWechat true, so a save from any channel reports to the listener rather
        // than showing a toast.
        checkPermission(model, true);
    }

    private void checkPermission(ChannelModel model, boolean isWechat) {
        // Granted saves at once; denied stores the mode and model and then launches the request; a
        // result of -2 opens the app-settings dialog; any other result does nothing.
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            ImageUtils.INSTANCE.saveImage2Album(mContext, shareContent.getImgUrl(), false, isSave -> {
                if (isWechat) {
                    if (shareListener != null && model != null) {
                        shareListener.onComplete(model.shareType);
                    }
                } else {
                    FansToastUtil.showShortOk(mContext.getString(isSave ? R.string.share_album_saved : R.string.save_error));
                }
            });
        } else if (result == PackageManager.PERMISSION_DENIED) {
            isWechatDownload = isWechat;
            pendingModel = model;
            FansPermissionUtil.toLaunchPermission(ActivityUtils.getActivityByContext(mContext), launcher);
        } else if (result == -2) {
            String desc = String.format(mContext.getString(R.string.permission_read_storage), mContext.getString(R.string.app_name));
            FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), mContext.getString(R.string.permission_notice), desc);
        }
    }

    private void saveAlbumClick() {
        // Saves with no model and isWechat false, so the outcome is shown as a toast rather than
        // sent to the listener.
        checkPermission(null, false);
    }

    private void notifyView() {
        // The order of these calls is the order the channels appear in the row; the list is
        // cleared first so that a rebuild never duplicates an entry.
        data.clear();
        initDiscovery();
        initWechat();
        initQQ();
        initWeibo();
        initDing();
        initAlipay();
        initSave(hideSaveImage);
        if (copyLink) {
            initCopy();
        }
        adapter.setData(data);
    }

    public void setLauncher(ActivityResultLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Toggling rebuilds the list at once so the save channel appears or disappears.
     */
    public void hideSaveImage(boolean isHide) {
        hideSaveImage = isHide;
        notifyView();
    }

    public void setCopyLink(boolean copyLink) {
        this.copyLink = copyLink;
        notifyView();
    }

    /**
     * Exposes the cancel view so the host can attach its own click handling.
     */
    public TextView getCancleTv() {
        return cancleTv;
    }

    private void initDiscovery() {
        // Only FansShareContent with non-empty moment info adds the discovery channel; any other
        // content, including null, skips it.
        if (shareContent instanceof FansShareContent) {
            //有动态信息时才显示该渠道
            if (TextUtils.isEmpty(((FansShareContent) shareContent).getMomentInfo())) {
                return;
            }
            ChannelModel model = new ChannelModel();
            model.shareType = Share.TYPE_DISCOVERY;
            model.imageRes = R.drawable.share_discovery;
            model.channel = R.string.share_discovery;
            data.add(model);
        }
    }

    /**
     * Each init method appends one ChannelModel: shareType is passed to the share service and
     * listener, imageRes is the icon and channel is the string id itemShare switches on.
     */
    private void initWechat() {
        ChannelModel model = new ChannelModel();
        model.shareType = 8;
        model.imageRes = R.drawable.share_wechat;
        model.channel = R.string.wechat;
        data.add(model);
    }

    private void initFriends() {
        ChannelModel model = new ChannelModel();
        model.shareType = 16;
        model.imageRes = R.drawable.share_friends;
        model.channel = R.string.wechat_friends;
        data.add(model);
    }

    private void initQQ() {
        ChannelModel model = new ChannelModel();
        model.shareType = 512;
        model.imageRes = R.drawable.share_qq;
        model.channel = R.string.qq;
        data.add(model);
    }

    private void initWeibo() {
        ChannelModel model = new ChannelModel();
        model.shareType = 4;
        model.imageRes = R.drawable.share_weibo;
        model.channel = R.string.weibo;
        data.add(model);
    }

    private void initDing() {
        ChannelModel model = new ChannelModel();
        model.shareType = 4096;
        model.imageRes = R.drawable.share_ding;
        model.channel = R.string.dingding;
        data.add(model);
    }

    private void initAlipay() {
        ChannelModel model = new ChannelModel();
        model.shareType = 16384;
        model.imageRes = R.drawable.share_alipay;
        model.channel = R.string.alipay;
        data.add(model);
    }

    private void initSave(boolean isHide) {
        // Adds the save channel only when isHide is false; the caller passes the hideSaveImage
        // field.
        if (!isHide) {
            ChannelModel model = new ChannelModel();
            model.shareType = Share.TYPE_DOWNLOAD;
            model.imageRes = R.drawable.share_download;
            model.channel = R.string.save_to_album;
            data.add(model);
        }
    }

    private void initCopy() {
        ChannelModel model = new ChannelModel();
        model.shareType = 32;
        model.imageRes = R.drawable.share_link;
        model.channel = R.string.copy_link;
        data.add(model);
    }

    /**
     * Dropping weiboOriginalContent keeps the next tap from overwriting the new content with text
     * from the old one; the rebuild re-evaluates the discovery channel.
     */
    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        weiboOriginalContent = null;
        notifyView();
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The same map is used for item click tracking here and passed on to the adapter.
     */
    public void setSpmMap(Map<String, String> spmMap) {
        this.spmMap = spmMap;
        if (adapter != null) {
            adapter.setSpmMap(spmMap);
        }
    }

    /**
     * Does not rebuild the list; it only changes how saveImage handles the wechat, wechat_friends
     * and save channels.
     */
    public void setJsapiShareType(String jsapiShareType) {
        this.jsapiShareType = jsapiShareType;
    }
}
