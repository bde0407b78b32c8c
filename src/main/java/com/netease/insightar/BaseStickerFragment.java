/*
 * Sticker-picking AR screen that loads a sticker list once permissions are in and shows it in a
 * selectable strip. It downloads and unpacks a chosen sticker's resource, then passes the unpacked
 * path to the AR view. Selection goes through selectSticker, which either shows a ready resource
 * through applyStickerResource or checks network, Wi-Fi and cellular consent before calling
 * downloadSticker. Download callbacks update each StickerInfo's state and refresh its row. The
 * position one past the last sticker opens a "more stickers" panel, filled from a separately
 * fetched NetworkSticker list. selectedStickerId decides whether a finished download is shown or
 * only recorded.
 */
package com.netease.insightar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.thumbnail.ThumbnailLoader;
import com.netease.insightar.base.util.stats.EventTracker;
import com.netease.insightar.sdk.data.callback.StickerListCallback;
import com.netease.insightar.sdk.data.model.ShareResource;
import com.netease.insightar.sdk.data.model.sticker.NetworkSticker;
import com.netease.insightar.sdk.data.model.sticker.StickerBase;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.sdk.view.adapter.AdapterCallbacks;
import com.netease.insightar.sdk.view.adapter.MoreStickerAdapter;
import com.netease.insightar.sdk.view.adapter.StickerAdapter;
import com.netease.insightar.core.ui.base.ArInsightFragment;
import com.netease.insightar.commonbase.widgets.customview.SelectViewListeners;
import com.netease.insightar.commonbase.widgets.customview.StickerAuthorDialog;
import com.netease.insightar.commonbase.widgets.customview.SpaceItemDecoration;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.commonbase.widgets.customview.StickerSelectView;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArShowData;
import com.netease.insightar.exception.ArResourceNotFoundException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 封装的主页面
 */
public abstract class BaseStickerFragment extends ArInsightFragment implements OnArInsightResultListener {

    private static final String LOG_TAG = BaseStickerFragment.class.getSimpleName();
    /**
     * Set only by setStickerList, and null until a non-empty list arrives; the download handlers
     * index it without a null check, so they assume the list is already set.
     */
    private List<StickerInfo> stickers;
    private StickerAdapter stickerAdapter;
    /**
     * Id of the sticker most recently chosen; a download finishing for any other id only stores
     * its path. Cleared when the "more" entry is opened, and compared again when an author avatar
     * finishes loading.
     */
    private String selectedStickerId;
    //运营商网络下载确认后的标记
    private boolean cellularDownloadConfirmed = false;
    /**
     * Set back to true at the start of each downloadSticker and cleared after the first error
     * toast, so a burst of errors shows one toast; StickerDataCallback reads and clears it too.
     */
    private boolean downloadErrorToastPending = true;

    private StickerSelectView stickerSelectView;
    protected ImageView mCloseImageView;
    private MoreStickerAdapter moreStickerAdapter;
    private ImageView goToInsightAppButton;
    private RecyclerView moreStickerRecyclerView;
    private View goInsightAppLayout;
    private ImageView authorImageView;
    private ImageView switchCameraView;
    private FrameLayout bottomViewStub;
    /**
     * Null until loadMoreStickers succeeds; once it is set, opening the "more" panel again reuses
     * it without a new fetch.
     */
    private List<NetworkSticker> networkStickers;
    private StickerAuthorDialog authorDialog;
    private ThumbnailLoader imageLoader;

    private SelectViewListeners.OnItemSelectedListener stickerSelectListener = new SelectViewListeners.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View view, int position) {
            selectSticker(position);
        }
    };
    /**
     * A tap on the item that is already selected calls selectSticker directly; any other tap only
     * moves the selection in stickerSelectView.
     */
    private AdapterCallbacks.OnItemClickListener stickerItemClickListener = new AdapterCallbacks.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Object object, int position) {
            onStickerItemClick(position);
        }
    };

    /**
     * Holds the fragment through a WeakReference so a pending request does not keep it alive;
     * every method returns early once the fragment is gone. Download events go to the same
     * handlers that downloadSticker's own callback uses.
     */
    public static class StickerDataCallback extends AbsArInsightDataCallback<List<StickerInfo>> {

        private WeakReference<BaseStickerFragment> fragmentRef;

        StickerDataCallback(BaseStickerFragment arStickerFragment) {
            this.fragmentRef = new WeakReference<>(arStickerFragment);
        }

        @Override
        public void onNetworkDataSucc(List<StickerInfo> stickers) {
            if (fragmentRef.get() == null) {
                return;
            }
            // A null or empty list only shows a toast and leaves stickers unset.
            if (stickers == null || stickers.isEmpty()) {
                fragmentRef.get().showToast("数据为空...", true);
            } else {
                fragmentRef.get().setStickerList(stickers);
            }
        }

        @Override
        public void onNetworkDataError(int errCode, String msg) {
        }

        @Override
        public void onDownloadProgress(String stickerId, int p) {
            if (fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().updateDownloadProgress(stickerId);
        }

        @Override
        public void onDownloadStart(String stickerId) {
            if (fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().markStickerDownloading(stickerId);
        }

        @Override
        public void onDownloadPause(String stickerId) {
        }

        @Override
        public void onDownloadResume(String stickerId) {
        }

        @Override
        public void unZipStart(String stickerId) {

        }

        @Override
        public void unZipEnd(String stickerId, String zipPath) {
            if (fragmentRef.get() == null) {
                return;
            }
            // The path and resource state are recorded first; applyStickerResource then shows the
            // sticker only if it is still the selected one.
            fragmentRef.get().unzipSucc(stickerId, zipPath);
            fragmentRef.get().applyStickerResource(stickerId, zipPath);
        }

        @Override
        public void onDownloadError(String stickerId, int errorCode, String zipPath) {
            if (fragmentRef.get() == null) {
                return;
            }
            // Uses the same once-per-download flag as downloadSticker's callback. The third
            // argument is shown as the toast text unless the device is offline.
            if (fragmentRef.get().downloadErrorToastPending) {
                if (!NetworkUtils2.isNetworkConnected(fragmentRef.get().getContext())) {
                    zipPath = "网络异常，请重试";
                }
                Logger2.error(LOG_TAG, "toast: " + zipPath);
                fragmentRef.get().showToast(zipPath);
                fragmentRef.get().downloadErrorToastPending = false;
            }
            fragmentRef.get().setStickerErrorState(stickerId);
        }

        @Override
        public void onDownloadSucc(String stickerId) {
            if (fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().downloadSucc(stickerId);
        }
    }

    /**
     * Stores the list every time, but fills the grid only while the panel is still visible; a
     * result that arrives after the panel was hidden is kept for its next opening.
     */
    private StickerListCallback networkDataCallback = new StickerListCallback() {
        @Override
        public void onNetworkDataSucc(List<NetworkSticker> stickers) {
            networkStickers = stickers;
            if (goInsightAppLayout.getVisibility() == View.VISIBLE) {
                updateMoreStickers();
            }
        }

        @Override
        public void onNetworkDataError(int errCode, String msg) {
        }
    };

    @Override
    protected NEArView createArView() {
        return (NEArView) findViewById(R.id.neArView);
    }

    @Override
    public void doArStartRecord() {
        // Tracking is tagged with the current selection, which is null after the "more" entry was
        // opened.
        EventTracker.track(selectedStickerId, "sticker_video_click", "sticker");
        super.doArStartRecord();
    }

    @Override
    public void doArStartRecord(ArInsightRecorderParam arInsightRecorderParam) {
        EventTracker.track(selectedStickerId, "sticker_video_click", "sticker");
        super.doArStartRecord(arInsightRecorderParam);
    }

    @Override
    public void doArTakePhoto(String file, OnArInsightCaptureFileSavedCallback saveCall) {
        EventTracker.track(selectedStickerId, "sticker_photo_click", "sticker");
        super.doArTakePhoto(file, saveCall);
    }

    /**
     * Acts only when more than one sticker is listed. It marks the chosen entry, writes its cache
     * entry when needsCacheUpdate asks for it, then refreshes the whole adapter.
     */
    private void updateSelectedState(int selectIdx) {
        if (stickers != null && stickers.size() > 1) {
            for (int i = 0; i < stickers.size(); i++) {
                StickerInfo s = stickers.get(i);
                if (i == selectIdx) {
                    s.markSelected();
                    //因为增加了stickerId判断，所以在存储了道具ID以后，需要更新缓存
                    if (s.needsCacheUpdate()) {
                        ArDataManager.getInstance().updateCache(s.getCacheKey(), s.getCacheValue());
                    }
                }
            }
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-arms the error toast for this download. The callback sends unzip, success, progress and
     * error events to the same handlers as StickerDataCallback; its start event does nothing.
     */
    private void downloadSticker(StickerInfo sticker) {
        downloadErrorToastPending = true;
        ArDataManager.getInstance().fetchRecoResult(sticker, new AbsArInsightDownloadAndDecompress() {
            @Override
            public void onDownloadStart(String stickerId) {
            }

            @Override
            public void onDownloadPause(String stickerId) {
            }

            @Override
            public void onDownloadResume(String stickerId) {
            }

            @Override
            public void unZipStart(String stickerId) {
            }

            @Override
            public void unZipEnd(String stickerId, String zipPath) {
                unzipSucc(stickerId, zipPath);
                applyStickerResource(stickerId, zipPath);
            }

            @Override
            public void onDownloadSucc(String stickerId) {
                downloadSucc(stickerId);
            }

            @Override
            public void onDownloadProgress(String stickerId, int p) {
                updateDownloadProgress(stickerId);
            }

            @Override
            public void onDownloadError(String stickerId, int errorCode, String zipPath) {
                if (downloadErrorToastPending) {
                    if (!NetworkUtils2.isNetworkConnected(getContext())) {
                        zipPath = "网络异常，请重试";
                    }
                    showToast(zipPath);
                    downloadErrorToastPending = false;
                }
                setStickerErrorState(stickerId);
            }
        });
    }

    /**
     * Every entry with a matching id is set to download state 4 and its row refreshed, so
     * duplicate ids are all updated.
     */
    private void setStickerErrorState(String stickerId) {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo s = stickers.get(i);
            if (s.getStickerId().equals(stickerId)) {
                s.setDownloadState(4);
                stickerAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Example: with selectedStickerId "a", a finished "b" only gets its local path stored. A
     * finished "a" is tracked, marked selected, written to the cache and passed to showSticker.
     */
    private void applyStickerResource(String stickerId, String zipPath) {
        if (TextUtils.isEmpty(selectedStickerId) || !selectedStickerId.equals(stickerId)) {
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i).getStickerId().equals(stickerId)) {
                    stickers.get(i).setLocalPath(zipPath);
                }
            }
            return;
        }
        try {
            //收集道具显示事件
            EventTracker.track(stickerId, "sticker_show", "sticker");
            //直接显示
            if (stickers != null) {
                for (int i = 0; i < stickers.size(); i++) {
                    StickerInfo s = stickers.get(i);
                    if (s.getStickerId().equals(stickerId)) {
                        s.markSelected();
                        s.setLocalPath(zipPath);
                        //因为增加了stickerId判断，所以在存储了道具ID以后，需要更新缓存
                        ArDataManager.getInstance().updateCache(s.getCacheKey(), s.getCacheValue());
                    }
                }
            }
            showSticker(stickerId, zipPath);
        } catch (ArResourceNotFoundException e) {
            //资源缺失
            showToast("ar 资源解析失败", true);
            doArClearScene();
            e.printStackTrace();
        }
    }

    private void setStickerList(List<StickerInfo> data) {
        stickers = data;
        stickerAdapter.setData(data);
        stickerAdapter.notifyDataSetChanged();
        // Selecting position 0 makes the first sticker the current selection as soon as the list
        // arrives.
        stickerSelectView.selectPosition(0);
    }

    private String getCellularWarningMessage(StickerInfo sticker) {
        // The size shown comes from ArUtils.formatFileSize applied to the sticker's file size.
        return "检测到当前网络为运营商网络环境，将消耗大约" + ArUtils.formatFileSize(sticker.getFileSize()) + "流量，是否确认下载?";
    }

    private void hideAuthorView() {
        // With the avatar hidden, the switch-camera button's end margin shrinks to 16dp;
        // showAuthorView widens it to 52dp to make room.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) switchCameraView.getLayoutParams();
        layoutParams.setMarginEnd(ArUtils.dp2px(requireContext(), 16));
        switchCameraView.setLayoutParams(layoutParams);
        authorImageView.setVisibility(View.GONE);
    }

    public abstract void onMoreItemClicked();

    private void onStickerItemClick(int position) {
        if (position == stickerSelectView.getSelectedPosition()) {
            selectSticker(position);
        } else {
            stickerSelectView.selectPosition(position);
        }
    }

    /**
     * The progress value is ignored: each progress event just sets download state 6 on matching
     * entries. markStickerDownloading reuses this for the start event.
     */
    private void updateDownloadProgress(String stickerId) {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo s = stickers.get(i);
            if (s.getStickerId().equals(stickerId)) {
                s.setDownloadState(6);
                stickerAdapter.notifyItemChanged(i);
            }
        }
    }

    private void hideGoInsightAppView() {
        goInsightAppLayout.setVisibility(View.GONE);
    }

    /**
     * Example: with 3 stickers, index 3 is the trailing "more" item and opens the panel instead of
     * a sticker. Otherwise a ready resource is shown at once. If it is not ready, the scene is
     * cleared, then: offline shows a toast, an active download is left alone, cellular without
     * consent asks first, and anything else starts the download.
     */
    private void selectSticker(int selectIdx) {
        Logger2.debug(LOG_TAG, "stickerSelected: " + selectIdx);
        if (stickers != null && selectIdx == stickers.size()) {
            EventTracker.track(null, "sticker_more_click",
                    "sticker");
            refreshStickerList();
            hideAuthorView();
            onMoreItemClicked();
            return;
        }

        hideGoInsightAppView();
        updateSelectedState(selectIdx);

        // Assumes stickers is set here; only the "more" branch above checks it for null.
        StickerInfo s = stickers.get(selectIdx);
        selectedStickerId = s.getStickerId();
        //收集道具选择事件
        EventTracker.track(selectedStickerId, "sticker_choose",
                "sticker");

        loadAuthorImage(s);

        //已下载，直接显示
        if (s.isResourceReady()) {
            applyStickerResource(s.getStickerId(), s.getLocalPath());
        } else {
            doArClearScene();
            //没网
            if (!isNetworkAvailable()) {
                showToast("网络异常，请重试", true);
                return;
            }
            //正在下载
            if (s.isDownloading()) {
                return;
            }
            if (!isWifiState() && !cellularDownloadConfirmed) {
                showCellularWarning(s);
                return;
            }
            downloadSticker(s);
        }
    }

    /**
     * The bitmap is applied only if the same sticker is still selected and the fragment is
     * attached, so a slow avatar for a sticker the user already left is dropped.
     */
    private void loadAuthorImage(StickerInfo sticker) {
        //读取作者头像
        if (sticker.getAuthor() != null && !TextUtils.isEmpty(sticker.getAuthor().getAvatarUrl())) {
            imageLoader.loadThumbnail(sticker.getAuthor().getAvatarUrl(), new ThumbnailLoader.ThumbnailCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null && selectedStickerId != null && selectedStickerId.equals(sticker.getStickerId())) {
                        //显示作者信息
                        if (isAdded()) {
                            showAuthorView();
                            authorImageView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        } else {
            //隐藏作者信息
            hideAuthorView();
        }
    }

    private void markStickerDownloading(String stickerId) {
        updateDownloadProgress(stickerId);
    }

    /**
     * Must run after initView, which looks up stickerSelectView.
     */
    private void initStickerList() {
        stickerAdapter = new StickerAdapter(getContext());
        stickerSelectView.setAdapter(stickerAdapter);
        stickerSelectView.setOnItemSelectedListener(stickerSelectListener);
        stickerAdapter.setOnItemClickListener(stickerItemClickListener);
    }

    /**
     * Accepting sets the consent flag and downloads this sticker. Cancelling only records the
     * event, so the next selection on cellular asks again.
     */
    private void showCellularWarning(final StickerInfo sticker) {
        EventTracker.track(sticker.getStickerId(), "sticker_cellular_show",
                "sticker");
        showDownloadWarningDialog(getCellularWarningMessage(sticker), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(sticker.getStickerId(), "sticker_cellular_ok",
                        "sticker");
                cellularDownloadConfirmed = true;
                downloadSticker(sticker);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(sticker.getStickerId(), "sticker_cellular_cancel",
                        "sticker");
            }
        });
    }

    private void initMoreStickers() {
        moreStickerAdapter = new MoreStickerAdapter();
        // Four-column vertical grid with 10dp spacing; a tap on any item opens the app, whichever
        // item it is.
        moreStickerRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        moreStickerRecyclerView.addItemDecoration(new SpaceItemDecoration(ArUtils.dp2px(getContext(), 10)));
        moreStickerRecyclerView.setHasFixedSize(true);
        moreStickerRecyclerView.setAdapter(moreStickerAdapter);
        moreStickerAdapter.setOnItemClickListener(new AdapterCallbacks.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                EventTracker.track(null, "sticker_more_sticker_click",
                        "sticker");
                openArApp();
            }
        });
    }

    /**
     * Builds the dialog on first use, then returns without showing it when the avatar is hidden,
     * the "more" entry is selected or the sticker has no author. The dialog reuses the avatar
     * drawable already on screen.
     */
    private void showAuthorDialog() {
        if (authorDialog == null) {
            authorDialog = new StickerAuthorDialog(getActivity(), true, ArConfig.getInstance().isInsightAppEntryEnabled());
        }

        if (authorImageView.getVisibility() != View.VISIBLE) {
            return;
        }

        int selectIdx = stickerSelectView.getSelectedPosition();
        if (selectIdx == stickers.size()) {
            return;
        }

        StickerBase sticker = stickers.get(selectIdx);
        if (sticker.getAuthor() == null) {
            return;
        }

        ShareResource resource = new ShareResource();
        resource.setStickerId(sticker.getStickerId());
        resource.setAuthorName(sticker.getAuthor().getName());
        resource.setAuthorDescription(sticker.getAuthor().getDescription());
        authorDialog.showAuthorInfo(resource, authorImageView.getDrawable());
    }

    private void showAuthorView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) switchCameraView.getLayoutParams();
        layoutParams.setMarginEnd(ArUtils.dp2px(requireContext(), 52));
        switchCameraView.setLayoutParams(layoutParams);
        authorImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the scene and the selection. Cached networkStickers fill the grid at once; otherwise
     * the panel is shown empty and networkDataCallback fills it when the fetch returns.
     */
    private void refreshStickerList() {
        doArClearScene();
        //清空当前选中的道具
        selectedStickerId = null;
        //已有更多道具数据时直接更新列表
        if (networkStickers != null) {
            updateMoreStickers();
            return;
        }
        goInsightAppLayout.setVisibility(View.VISIBLE);
        //拉取更多道具数据
        ArDataManager.getInstance().loadMoreStickers(networkDataCallback);
    }

    private void updateMoreStickers() {
        moreStickerAdapter.setData(networkStickers);
        moreStickerAdapter.notifyDataSetChanged();
        goInsightAppLayout.setVisibility(View.VISIBLE);
    }

    private void initData() {
        imageLoader = ThumbnailLoader.getInstance();
        EventTracker.track(null, "sticker_in",
                "sticker");
    }

    private void initView() {
        stickerSelectView = (StickerSelectView) findViewById(R.id.stickerRV);
        mCloseImageView = (ImageView) findViewById(R.id.ar_insight_sticker_back);
        goToInsightAppButton = (ImageView) findViewById(R.id.go_to_insight_app);
        moreStickerRecyclerView = (RecyclerView) findViewById(R.id.more_sticker_rv);
        goInsightAppLayout = findViewById(R.id.go_insight_app_rl);
        authorImageView = (ImageView) findViewById(R.id.ar_author_iv);
        bottomViewStub = (FrameLayout) findViewById(R.id.baseInsightOutViewStub);

        switchCameraView = (ImageView) findViewById(R.id.iv_switch_camera);
        switchCameraView.setVisibility(isShowSwitchCameraView() ? View.VISIBLE : View.GONE);

        switchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSwitchArCamera();
            }
        });

        //生成content
        LayoutInflater.from(getContext()).inflate(getBottomViewXml(), bottomViewStub);

        authorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(selectedStickerId,
                        "sticker_author_click",
                        "sticker");
                showAuthorDialog();
            }
        });

        goToInsightAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(null, "sticker_more_download",
                        "sticker");
                openArApp();
            }
        });
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        goToInsightAppButton.setVisibility(ArConfig.getInstance().isInsightAppEntryEnabled() ? View.VISIBLE : View.GONE);
        initBottomView();
    }

    private void openArApp() {
        if (getActivity() == null) {
            return;
        }
        PackageManager packageManager = getActivity().getPackageManager();
        // If the app is installed, its launch intent is used and the jump is tracked; otherwise an
        // ACTION_VIEW intent opens a download web page.
        Intent intent = packageManager.getLaunchIntentForPackage("com.netease.ar.dongjian");
        if (intent != null) {
            EventTracker.track(null, "sticker_to_dongjian",
                    "sticker");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.example/app.html"));
        }
        startActivity(intent);
    }

    public void setStickerSelectViewVisibility(boolean visible) {
        stickerSelectView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Overridable hook that wraps the id and path with ArShowData.generate and passes false for
     * both flags.
     */
    protected void showSticker(String stickerId, String path) throws ArResourceNotFoundException {
        show(ArShowData.generate(stickerId, path, false), false);
    }

    @Override
    protected boolean isCloudMode() {
        return false;
    }

    protected boolean isShowSwitchCameraView() {
        return false;
    }

    /**
     * Sets download state 5 and refreshes the row of every entry whose id matches.
     */
    public void downloadSucc(String stickerId) {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo s = stickers.get(i);
            if (s.getStickerId().equals(stickerId)) {
                s.setDownloadState(5);
                stickerAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Stores the unpacked path and sets resource state 3 on matching entries; displaying is left
     * to applyStickerResource.
     */
    public void unzipSucc(String stickerId, String path) {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo s = stickers.get(i);
            if (s.getStickerId().equals(stickerId)) {
                s.setLocalPath(path);
                s.setResourceState(3);
                stickerAdapter.notifyItemChanged(i);
            }
        }
    }

    protected void loadData() {
        // A new weakly held callback is made for each load.
        ArDataManager.getInstance().fetchDownloadedEvents(new StickerDataCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventTracker.track(null, "sticker_out",
                "sticker");
    }

    /**
     * 权限获取成功后加载道具数据
     */
    @Override
    protected void onPermissionGranted() {
        // Data is loaded either here, after a successful permission request, or in onViewCreated
        // when permissions were held at start-up.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The result listener stays registered only between onStart and onStop.
        registerArInsightListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterArInsightListener(this);
    }

    @Override
    protected int getLayoutXml() {
        return R.layout.insight_ar_sticker_fragment;
    }

    protected abstract void initBottomView();

    protected abstract int getBottomViewXml();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Locks the host activity to portrait before the views are set up.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Order matters: the loader and views must exist before the adapters are attached, and
        // both before loadData can deliver a list.
        initData();
        initView();
        initStickerList();
        initMoreStickers();
        if (isPermissionGranted()) {
            loadData();
        }
    }
}
