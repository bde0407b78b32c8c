/*
 * Shows one gallery theme, a set of items on a two-row horizontal grid, either for browsing or for
 * editing and publishing, with the mode taken from the "type" extra or from the launch URI.
 * initView binds the views and reads the intent; in "new" mode it sets up a blank edit screen, and
 * in every other mode it asks the presenter for a theme. The presenter answers through the View
 * callbacks, which fill shared fields such as themeId, introduction, skinId, relationship and the
 * count strings, and then render them. Click handlers read those fields, so a click before the
 * first query returns acts on the intent values or the defaults. The skin picker and the
 * theme-text editor report back through two result launchers registered in the constructor, while
 * other screens report through mActivityLauncher into onActivityResult. Publishing runs
 * tryPublish, then an optional confirm dialog, then confirmPublish, and then leaves for home.
 */
package com.beldanex.fans.biz.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.util.DowngradeManager;
import com.beldanex.fans.basic.util.EncodeUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.contract.GalleryCommonContract;
import com.beldanex.fans.biz.gallery.draganddrop.adapter.GalleryCommonAdapter;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.biz.gallery.presenter.GalleryCommonPresenter;
import com.beldanex.fans.biz.gallery.utils.H5PageStack;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.common.CommonService;
import com.beldanex.fans.framework.service.network.facade.scope.common.request.GetDownloadAppRemarkResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeSkinModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeRecommendResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileGalleryShareResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.relation.MobileThumbResult;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.gallery.GalleryCommonActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryTemplateSkinEditActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryThemeEditActivity;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;
import com.beldanex.fans.uiwidget.shape.ShapeOfView;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.OnlineConfigUtil;
import com.beldanex.fans.util.RPCParam;
import com.beldanex.fans.util.RpcInvoker;
import com.beldanex.fans.util.ToastUtil2;
import com.beldanex.kui.ProgressDialog;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 画廊主页
 */

public class GalleryCommonFragment extends BaseMvpFragment<GalleryCommonContract.View, GalleryCommonContract.Presenter> implements GalleryCommonContract.View, View.OnClickListener {
    /**
     * Also sent as the "gallery_bundle_key_from" value when the item select screen is opened from
     * toDragGallery, so that screen can tell which caller started it.
     */
    public static final String TAG = "GalleryCommonFragment";
    /**
     * browse2DGallery passes this as the "source" extra, and renderGalleryThemeDetail hides the
     * explore ("walk") entry when source matches it ignoring case, so a gallery opened from that
     * entry does not offer it again.
     */
    private static final String GALLERY_SPM_ORIGIN_SOURCE = "exhibitionlist";
    /**
     * Extra read from a result with code 20002; a non-empty value replaces the comment counter
     * text.
     */
    private static final String RESULT_FROM_COMMENT_KEY = "commentNumStr";
    /**
     * The only skin dimension this screen uses: it is sent to the skin editor, to tryPublish and
     * into the AR page URL.
     */
    private static final String SKIN_DIMENSION_2D = "2D";
    /**
     * Compared with the auditing status handed to renderGalleryStatusText to pick the in-progress
     * text color.
     */
    private static final String HISTORY_STATUS_AUDITING_ON_WAY = "AUDITING_ON_WAY";
    /**
     * Compared both with the auditing status (text color) and with the theme's own status, where
     * it also greys out and disables share, comment and like.
     */
    private static final String HISTORY_STATUS_AUDITING_FAIL = "AUDITING_FAILED";
    /**
     * When this path is the last page on H5PageStack, tapping the owner header returns without
     * navigating.
     */
    private static final String HOME_PAGE_JUMP_URL_SPACE = "/www/user_index.html";
    /**
     * Path prefix shared by the two 3D detail URL builders; browse3DGallery URL-encodes the
     * finished path before routing.
     */
    private static final String THREE_DIMENSION_GALLERY_PRE = "/www/threeDimensionGalleryDetail.html";
    private RelativeLayout topBrowserBarRl, topEditBarRl, bottomThemeLl, firstEnterRl, bottomAddLl;
    private LinearLayout titleCreateLl, selfMainLl, bottomFriendLl, bottomEditLl, titleFollowLl;
    private LinearLayout auditFailHintLl;
    private TextView titleCenterTv, titleSaveTv, titleCancelTv, browserCenterTv;
    private TextView introductionTv, introductionDetailTv, houseNumber;
    private TextView shareTv, commentTv, thumbTv, browserFollowTv;
    private TextView bottomFriendShareTv, bottomFriendCommentTv, bottomFriendThumbTv;
    private ImageView skinNewAchieveIv, thumbIv, browserFollowIv, browserBackIv;
    private ImageView bottomFriendShareIv, bottomFriendCommentIv, bottomFriendThumbIv;
    private FansImageView headCiv, houseIv;
    private ShapeOfView headSov;
    private TextView galleryStatusTv;
    private ImageView arEntranceIv;
    private RecyclerView galleryRv;
    private RelativeLayout headRl;
    private RelativeLayout bottomSkinLl;
    private ConstraintLayout bottomFriendShareCl, bottomFriendCommentCl, bottomFriendThumbCl, bottomForWalkCl, historyGalleryEntranceCl, bottomGalleryMessageCl;
    private FrameLayout auditFailEditFl;
    private FansErrorView errorView;

    /**
     * The adapter's list is the source of truth for the items: makeGalleryEditModel reads it for
     * publish, cancel, drag and select, and onActivityResult replaces it after a drag.
     */
    private GalleryCommonAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Share and like counts are kept as the server's strings; changeNumberTv parses them to step
     * by one, and a value that is not a plain integer is left as it is.
     */
    private String shareNumStr;
    private String thumbNumStr;
    /**
     * Flipped at once in onThumbClick before the server answers, and flipped back by
     * rollBackThumbIfNecessary on the banned-user failure.
     */
    private boolean isThumb;
    /**
     * Set from the theme query; it picks the create button over the follow button in
     * setTitleBarIsOwn and decides which title-bar entry is logged as exposed.
     */
    private boolean isOwn;
    /**
     * One of FOLLOW, RETURN_FOLLOW, FOLLOWED or FOLLOWED_BOTH drives the follow button; any other
     * value, null included, hides it, and followOrCancelFollow then only logs the click.
     */
    private String relationship;
    /**
     * From the "themeId" extra, then overwritten by each rendered theme. While it is empty, loads
     * and retries fetch the owner's online theme instead of a given one.
     */
    private String themeId;
    private String homepageJumpUrl;
    /**
     * Only "new" gets the edit layout in initIntent; every other value, "edit" and null included,
     * starts with the browse layout. But the checks written as "not browse" (skin list query, edit
     * icon, text editor, cancel flow) treat null and "edit" as editing.
     */
    private String galleryType;
    /**
     * Owner of the shown gallery; it may stay null, in which case getTargetUid falls back to the
     * signed-in user.
     */
    private String targetUid;
    /**
     * Read from the "source" extra only in the non-new branch of initIntent; it gates closing the
     * 3D page and showing the explore entry.
     */
    private String source;
    /**
     * Item cap for the drag/select screens; 16 until a non-default skin sets its maxItemCount, and
     * toDragGallery falls back to 16 if it is zero or negative.
     */
    private int maxSelect = 16;
    private String from = "2";
    /**
     * "1" is the default skin: renderThemeSkin treats it, or an empty id, as the plain background
     * with no shelf image.
     */
    private String skinId = "1";
    /**
     * Theme title used for publish, cancel and the share dialog; while empty, userPublish falls
     * back to the text shown in introductionTv.
     */
    private String introduction = "";
    /**
     * Held separately from introductionDetailTv because the view shows a hint when this is empty,
     * and that hint must not be sent as the detail.
     */
    private String introductionDetail = "";
    /**
     * The two comment fields come from the intent; once a theme renders, either one opens the
     * comment window, and toStartCommentWindow clears both so a later render does not open it
     * again.
     */
    private String topCommentId = "";
    private boolean startCommentWindow = false;
    /**
     * Stays null until onQueryGalleryThemeSkinList runs, and renderThemeSkin does nothing while it
     * is null.
     */
    private List<GalleryThemeSkinModel> skinModelList;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Set only when the "autopubminifeed" string extra equals "true", then forwarded unchanged to
     * tryPublishGalleryTheme.
     */
    private boolean publishMoment; // 默认false
    /**
     * Filled from a background RPC in intentToNew, so it stays false outside "new" mode or if the
     * call returns null; both publish success paths pass it to GalleryUtils.
     */
    private boolean exploreTabShowFollow; // 是否展示"一键关注"
    /**
     * Set only by renderThemeSkin for a non-default skin, and reused when a drag result replaces
     * the adapter data.
     */
    private String shelfImgUrl;

    /**
     * Each launcher feeds its own handler, so results from the text editor and the skin editor
     * never reach onActivityResult.
     */
    private ActivityResultLauncher themeIntroductionLauncher;
    private ActivityResultLauncher themeSkinLauncher;

    /**
     * AndroidX only accepts registerForActivityResult before the fragment is created, so both
     * launchers are registered here and not in a lifecycle callback.
     */
    public GalleryCommonFragment() {
        themeIntroductionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onThemeIntroductionResult);
        themeSkinLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onThemeSkinResult);
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_common_fragment;
    }

    /**
     * Binds views, sets click listeners, then initializes in an order that matters: the adapter
     * must exist before initIntent, since "new" mode writes to it at once, and galleryType must be
     * read before the skin query, the edit icon and the first-enter overlay check it.
     */
    protected void initView() {
        errorView = mContentView.findViewById(R.id.gallery_common_fev);
        errorView.setPageName("/page/gallery");
        bottomForWalkCl = mContentView.findViewById(R.id.gallery_common_for_walk_cl);
        browserBackIv = mContentView.findViewById(R.id.gallery_common_bar_browser_left);
        selfMainLl = mContentView.findViewById(R.id.gallery_common_bar_browser_center);
        topBrowserBarRl = mContentView.findViewById(R.id.gallery_common_bar_browser);
        topEditBarRl = mContentView.findViewById(R.id.gallery_common_bar_edit);
        titleCreateLl = mContentView.findViewById(R.id.gallery_common_bar_browser_new);
        titleFollowLl = mContentView.findViewById(R.id.gallery_common_bar_browser_follow);
        browserFollowIv = mContentView.findViewById(R.id.gallery_common_bar_browser_follow_iv);
        browserFollowTv = mContentView.findViewById(R.id.gallery_common_bar_browser_follow_tv);

        headRl = mContentView.findViewById(R.id.gallery_common_bar_browser_center_rl);
        headSov = mContentView.findViewById(R.id.gallery_common_bar_browser_center_sov);
        headCiv = mContentView.findViewById(R.id.gallery_common_bar_browser_center_iv);
        browserCenterTv = mContentView.findViewById(R.id.gallery_common_bar_browser_center_tv);
        titleCancelTv = mContentView.findViewById(R.id.gallery_bar_left_tv);
        titleCenterTv = mContentView.findViewById(R.id.gallery_bar_center_tv);
        titleSaveTv = mContentView.findViewById(R.id.gallery_bar_right_btn);
        firstEnterRl = mContentView.findViewById(R.id.gallery_common_fragment_first_rl);
        bottomEditLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_layout);
        bottomGalleryMessageCl = mContentView.findViewById(R.id.gallery_common_fragment_house_layout);
        bottomFriendLl = mContentView.findViewById(R.id.gallery_common_fragment_friend_layout);
        bottomFriendShareCl = mContentView.findViewById(R.id.gallery_common_fragment_friend_share);
        bottomFriendCommentCl = mContentView.findViewById(R.id.gallery_common_fragment_friend_comment);
        historyGalleryEntranceCl = mContentView.findViewById(R.id.gallery_common_fragment_history_gallery_cl);
        bottomFriendThumbCl = mContentView.findViewById(R.id.gallery_common_fragment_friend_thumb);
        bottomFriendShareIv = mContentView.findViewById(R.id.gallery_common_fragment_friend_share_iv);
        bottomFriendCommentIv = mContentView.findViewById(R.id.gallery_common_fragment_friend_comment_iv);
        bottomFriendThumbIv = mContentView.findViewById(R.id.gallery_common_fragment_friend_thumb_iv);
        bottomFriendShareTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_share_tv);
        bottomFriendCommentTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_comment_tv);
        bottomFriendThumbTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_thumb_tv);
        horizontalScrollView = mContentView.findViewById(R.id.gallery_common_fragment_nsv);
        galleryRv = mContentView.findViewById(R.id.gallery_common_fragment_rv);
        introductionTv = mContentView.findViewById(R.id.gallery_common_theme_title_tv);
        introductionDetailTv = mContentView.findViewById(R.id.gallery_common_theme_intro_tv);
        bottomSkinLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_template_rl);
        bottomAddLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_edit_rl);
        bottomThemeLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_theme_rl);
        skinNewAchieveIv = mContentView.findViewById(R.id.gallery_common_fragment_bottom_new_achieve_iv);
        galleryStatusTv = mContentView.findViewById(R.id.gallery_common_fragment_history_status);
        arEntranceIv = mContentView.findViewById(R.id.gallery_common_ar_entrance_iv);
        houseIv = mContentView.findViewById(R.id.gallery_common_fragment_house_iv);
        houseNumber = mContentView.findViewById(R.id.gallery_common_fragment_house_number);
        shareTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_share_tv);
        commentTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_comment_tv);
        // Created before initIntent, which can show it for the first theme query; the query
        // callbacks dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        thumbIv = mContentView.findViewById(R.id.gallery_common_fragment_friend_thumb_iv);
        thumbTv = mContentView.findViewById(R.id.gallery_common_fragment_friend_thumb_tv);
        auditFailHintLl = mContentView.findViewById(R.id.auditing_fail_hint_ll);
        auditFailEditFl = mContentView.findViewById(R.id.gallery_auditing_fail_edit_fl);
        // The edit bar texts are fixed here; the bar is only made visible by
        // renderViewEditStatus(true).
        titleCenterTv.setText(R.string.gallery_create_new);
        titleSaveTv.setText(R.string.gallery_publish);

        browserBackIv.setOnClickListener(this);
        titleCancelTv.setOnClickListener(this);
        titleSaveTv.setOnClickListener(this);
        titleCreateLl.setOnClickListener(this);
        firstEnterRl.setOnClickListener(this);
        bottomSkinLl.setOnClickListener(this);
        bottomAddLl.setOnClickListener(this);
        bottomThemeLl.setOnClickListener(this);
        bottomFriendShareCl.setOnClickListener(this);
        bottomFriendCommentCl.setOnClickListener(this);
        historyGalleryEntranceCl.setOnClickListener(this);
        bottomFriendThumbCl.setOnClickListener(this);
        titleFollowLl.setOnClickListener(this);
        selfMainLl.setOnClickListener(this);
        introductionDetailTv.setOnClickListener(this);
        bottomForWalkCl.setOnClickListener(this);
        arEntranceIv.setOnClickListener(this);
        auditFailEditFl.setOnClickListener(this);
        // Must run before initIntent because intentToNew calls adapter.setData.
        initRecyclerView();
        initIntent();
        // Runs after initIntent so galleryType is known; in browse mode no skin list is requested
        // and skinModelList stays null.
        queryGalleryThemeSkinListIfNecessary();
        renderThemeIntroductionTvEditImage();
        // The first-enter overlay shows only in browse mode and only while GalleryUtils reports it
        // unseen for this key; tapping it records the key and hides it.
        firstEnterRl.setVisibility(StringUtils.equals(galleryType, "browse") && GalleryUtils.showGalleryFirstView(getActivity(), "gallery_common_first_enter") ? View.VISIBLE : View.GONE);
    }

    private void initRecyclerView() {
        // With HORIZONTAL orientation the span count is the number of rows, so items fill two rows
        // and scroll sideways: items 0 and 1 share the first column, 2 and 3 the second.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        galleryRv.setLayoutManager(gridLayoutManager);
        adapter = new GalleryCommonAdapter(getActivity());
        // Activities the adapter opens report through mActivityLauncher, so their results arrive
        // in onActivityResult with the rest.
        adapter.setLauncher(mActivityLauncher);
        galleryRv.setAdapter(adapter);
    }

    /**
     * Extras take precedence, with "targetUid" tried before "targetuid". The launch URI is read
     * only when no "type" extra is present, and then its query values replace targetUid even if an
     * extra had set it.
     */
    private void initIntent() {
        if (getActivity().getIntent() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("type")) {
            galleryType = intent.getStringExtra("type");
        }
        if (intent.hasExtra("START_COMMENT_WINDOW")) {
            startCommentWindow = intent.getBooleanExtra("START_COMMENT_WINDOW", false);
        }
        if (intent.hasExtra("topCommentId")) {
            topCommentId = intent.getStringExtra("topCommentId");
        }
        if (intent.hasExtra("targetUid")) {
            targetUid = intent.getStringExtra("targetUid");
        }
        if (StringUtils.isEmpty(targetUid) && intent.hasExtra("targetuid")) {
            targetUid = intent.getStringExtra("targetuid");
        }
        if (intent.hasExtra("autopubminifeed")) {
            // Only the literal string "true" turns auto-publishing on; any other value sets it
            // false.
            publishMoment = "true".equals(intent.getStringExtra("autopubminifeed"));
        }
        if (intent.hasExtra("themeId")) {
            themeId = intent.getStringExtra("themeId");
        }
        if (StringUtils.isEmpty(galleryType)) {
            Uri uri = intent.getData();
            if (uri != null) {
                galleryType = uri.getQueryParameter("type");
                targetUid = uri.getQueryParameter("targetUid");
                if (StringUtils.isEmpty(targetUid)) {
                    targetUid = uri.getQueryParameter("targetuid");
                }
            }
        }

        // "new" starts an empty edit screen after clearing the stored gallery preferences, then
        // logs the edit page exposures. No theme is queried in this mode.
        if (StringUtils.equals("new", galleryType)) {
            GalleryUtils.spClear(getActivity());
            intentToNew();
            HashMap paramMap = new HashMap();
            makeEditSpmParams(paramMap);
            SpmManager.expose(this, "a2811.b37282", paramMap);
            SpmManager.expose(bottomEditLl, "a2811.b37282.c95588", paramMap);
            SpmManager.expose(bottomSkinLl, "a2811.b37282.c95588.d197571", paramMap);
            SpmManager.expose(bottomAddLl, "a2811.b37282.c95588.d197572", paramMap);
            SpmManager.expose(titleSaveTv, "a2811.b37282.c95588.d197568", paramMap);
            SpmManager.expose(titleCancelTv, "a2811.b37282.c95588.d197570", paramMap);
        } else {
            // Every non-new type starts in the browse layout; renderGalleryTheme then adapts its
            // content to the type.
            renderViewEditStatus(false);
            if (mPresenter != null) {
                // An empty themeId fetches the owner's online theme, otherwise that exact theme;
                // the progress dialog shown below is dismissed in the matching callback.
                if (TextUtils.isEmpty(themeId)) {
                    mPresenter.queryOnlineGalleryTheme(targetUid);
                } else {
                    mPresenter.queryGalleryThemeById(targetUid, themeId);
                }
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
            if (intent.hasExtra("source")) {
                source = intent.getStringExtra("source");
            }
            // A page opened with source "exploration" closes the 3D gallery page;
            // buildExplore3DGalleryUrl adds the same source value to the 3D page it opens.
            if (StringUtils.equals("exploration", source)) {
                GalleryUtils.close3DGalleryPage();
            }
            HashMap paramMap = new HashMap();
            makeBrowserSpmParams(paramMap);
            SpmManager.expose(this, "a2811.b37384", paramMap);
        }
    }

    /**
     * Sets the edit layout, empty items and the nickname-based default title, then asks the server
     * in the background whether the explore tab should offer follow. That flag is only read after
     * a successful publish.
     */
    private void intentToNew() {
        renderViewEditStatus(true);
        adapter.setData(galleryType, null, null);
        String defaultName = GalleryUtils.getUserNickName();
        renderGalleryName(defaultName);
        introductionDetailTv.setText(getString(R.string.gallery_theme_edit_text_hint));
        // The RPC runs off the main thread; if it returns null, exploreTabShowFollow keeps its
        // current value.
        ThreadExecutor.getInstance().submit(() -> {
            CommonService commonService = new RpcInvoker().getService(CommonService.class);
            GetDownloadAppRemarkResult downloadAppRemarkResult = commonService.getDownloadAppRemark();
            if (downloadAppRemarkResult != null) {
                exploreTabShowFollow = RPCParam.getBoolean(downloadAppRemarkResult.exploreTabShowFollow);
            }

        });
    }

    @Override
    public GalleryCommonContract.Presenter onCreatePresenter() {
        return new GalleryCommonPresenter();
    }

    /**
     * Handles results from screens started through mActivityLauncher. Codes 20002, 20003, 20005
     * and 20006 update the comment count, finish the activity, reload the gallery info or reload
     * the theme. Any other code with a "drag_list" extra replaces the adapter items. Every path
     * ends in the base class handler.
     */
    @Override
    public boolean onActivityResult(ActivityResult result) {
        // A result with no data intent skips every branch, even one whose code would otherwise
        // finish or reload.
        if (result == null || result.getData() == null) {
            return super.onActivityResult(result);
        }

        Intent intent = result.getData();
        if (20002 == result.getResultCode()) {
            if (intent.hasExtra(RESULT_FROM_COMMENT_KEY) && !StringUtils.isEmpty(intent.getStringExtra(RESULT_FROM_COMMENT_KEY))) {
                renderCommentTv(intent.getStringExtra(RESULT_FROM_COMMENT_KEY));
            }
        } else if (20003 == result.getResultCode()) {
            requireActivity().finish();
        } else if (20005 == result.getResultCode()) {
            if (mPresenter != null) {
                mPresenter.queryGalleryInfo(targetUid);
            }
        } else if (20006 == result.getResultCode()) {
            if (mPresenter != null) {
                // Same choice as initIntent: an empty themeId reloads the online theme, otherwise
                // the given theme. No progress dialog is shown for this reload.
                if (TextUtils.isEmpty(themeId)) {
                    mPresenter.queryOnlineGalleryTheme(targetUid);
                } else {
                    mPresenter.queryGalleryThemeById(targetUid, themeId);
                }
            }
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The drag screen sends back the whole edited list, which replaces the adapter
                // contents; shelfImgUrl keeps the current skin's shelf.
                GalleryEditModel galleryEditModel = (GalleryEditModel) extras.getSerializable("drag_list");
                if (galleryEditModel != null && galleryEditModel.itemList != null) {
                    adapter.setData(galleryType, shelfImgUrl, galleryEditModel.itemList);
                }
            }
        }
        return super.onActivityResult(result);
    }


    @Override
    public void onClick(View v) {
        // Each branch runs its action and logs a click with SpmManager; browse-side branches build
        // params with makeBrowserSpmParams, edit-side ones with makeEditSpmParams.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.gallery_common_bar_browser_new:
                createGallery();
                HashMap paramMapc77 = new HashMap();
                makeBrowserSpmParams(paramMapc77);
                SpmManager.click(titleCreateLl, "a2811.b37384.c95776.d197948", paramMapc77);
                break;
            case R.id.gallery_bar_right_btn:
                userPublish();
                HashMap paramMap1 = new HashMap();
                makeEditSpmParams(paramMap1);
                SpmManager.click(titleSaveTv, "a2811.b37282.c95588.d197568", paramMap1);
                break;
            case R.id.gallery_common_fragment_bottom_edit_rl:
                toDragGallery();
                HashMap paramMap2 = new HashMap();
                makeEditSpmParams(paramMap2);
                SpmManager.click(bottomEditLl, "a2811.b37282.c95588.d197572", paramMap2);
                break;
            case R.id.gallery_bar_left_tv:
                userBack();
                HashMap paramMap3 = new HashMap();
                makeEditSpmParams(paramMap3);
                SpmManager.click(titleCancelTv, "a2811.b37282.c95588.d197570", paramMap3);
                break;
            case R.id.gallery_common_fragment_friend_comment:
                toStartCommentWindow();
                HashMap paramMapc68 = new HashMap();
                makeBrowserSpmParams(paramMapc68);
                SpmManager.click(bottomFriendCommentCl, "a2811.b37384.c95778.d197952", paramMapc68);
                break;
            case R.id.gallery_common_fragment_friend_thumb:
                onThumbClick();
                Map paramMapc70 = new HashMap();
                // The value is read after onThumbClick has flipped isThumb, so a new like records
                // "2" and an unlike "1", provided a presenter exists.
                paramMapc70.put("thumsb_action", isThumb ? "2" : "1");
                makeBrowserSpmParams(paramMapc70);
                SpmManager.click(bottomFriendThumbCl, "a2811.b37384.c95778.d197950", paramMapc70);
                break;
            case R.id.gallery_common_fragment_friend_share:
                onShareClick();
                HashMap paramMapc69 = new HashMap();
                makeBrowserSpmParams(paramMapc69);
                SpmManager.click(bottomFriendShareCl, "a2811.b37384.c95778.d197951", paramMapc69);
                break;
            case R.id.gallery_common_fragment_bottom_template_rl:
                Intent intent = new Intent(requireActivity(), GalleryTemplateSkinEditActivity.class);
                // The skin list is passed only once loaded; the editor gets the current skinId and
                // answers in onThemeSkinResult.
                if (skinModelList != null) {
                    intent.putExtra("gallery_key_skin_list", (Serializable) skinModelList);
                }
                intent.putExtra("gallery_key_skin_type", SKIN_DIMENSION_2D);
                intent.putExtra("gallery_key_skin_id", skinId);
                themeSkinLauncher.launch(intent);
                HashMap paramMap4 = new HashMap();
                makeEditSpmParams(paramMap4);
                SpmManager.click(bottomSkinLl, "a2811.b37282.c95588.d197571", paramMap4);
                break;
            case R.id.gallery_common_fragment_bottom_theme_rl:
                HashMap paramMap5 = new HashMap();
                makeEditSpmParams(paramMap5);
                SpmManager.click(v, "a2811.b37282.c95588.d197573", paramMap5);
                toEditThemeText();
                break;
            case R.id.gallery_common_theme_intro_tv:
                HashMap paramMap6 = new HashMap();
                makeEditSpmParams(paramMap6);
                SpmManager.click(v, "a2811.b37282.c95588.d197574", paramMap6);
                toEditThemeText();
                break;
            // Marks the first-enter tip as seen, hides it and redraws item 0 so the adapter can
            // refresh the first cell.
            case R.id.gallery_common_fragment_first_rl:
                if (firstEnterRl != null) {
                    GalleryUtils.notifyGalleryFirstEnterSp(getActivity(), "gallery_common_first_enter");
                    firstEnterRl.setVisibility(View.GONE);
                    adapter.notifyItemChanged(0);
                }
                break;
            case R.id.gallery_common_bar_browser_follow:
                followOrCancelFollow();
                break;
            case R.id.gallery_common_bar_browser_left:
                HashMap paramMapc74 = new HashMap();
                makeBrowserSpmParams(paramMapc74);
                SpmManager.click(browserBackIv, "a2811.b37384.c95776.d197947", paramMapc74);
                getActivity().finish();
                break;
            case R.id.gallery_common_bar_browser_center:
                // Returns rather than breaks; no click event is logged in this branch.
                if (StringUtils.equals(HOME_PAGE_JUMP_URL_SPACE, H5PageStack.INSTANCE.getLastPage())) {
                    return;
                }
                // homepageJumpUrl is only set after a successful theme query; a click before that
                // does nothing.
                if (homepageJumpUrl == null) {
                    break;
                }
                Uri uri = Uri.parse(homepageJumpUrl);
                if (uri != null) {
                    PageRouteManager.gotoPage(requireActivity(), uri);
                }
                break;
            case R.id.gallery_common_fragment_history_gallery_cl:
                toHistoryGalleryWindow();
                break;
            case R.id.gallery_common_for_walk_cl:
                toExplore();
                Map paramMapc73 = new HashMap();
                paramMapc73.put("exhibition_version", "1");
                SpmManager.click(bottomForWalkCl, "a2811.b37384.c95780.d204511", paramMapc73);
                break;
            case R.id.gallery_common_ar_entrance_iv:
                checkArPermissions();
                Map paramMapc71 = new HashMap();
                paramMapc71.put("exhibition_version", "1");
                SpmManager.click(arEntranceIv, "a2811.b37384.c95780.d228287", paramMapc71);
                break;
            case R.id.gallery_auditing_fail_edit_fl:
                // Reopens this activity in edit mode for the same owner and theme, and its result
                // returns through mActivityLauncher.
                Intent intent1 = new Intent(getActivity(), GalleryCommonActivity.class);
                intent1.putExtra("type", "edit");
                intent1.putExtra("targetUid", targetUid);
                if (!TextUtils.isEmpty(themeId)) {
                    intent1.putExtra("themeId", themeId);
                }
                mActivityLauncher.launch(intent1);
            default:
                break;
        }
    }

    /**
     * Asks the presenter for a recommended gallery, passing false only when the downgrade result
     * for "1" is exactly 1; the answer arrives in onExplore.
     */
    private void toExplore() {
        if (mPresenter != null) {
            int downgradeResult = DowngradeManager.getDowngradeResult("1");
            mPresenter.toExplore(1 != downgradeResult);
        }
    }

    /**
     * Requests storage and camera together; onPermissionResult opens the AR page only if all three
     * are granted.
     */
    private void checkArPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        mActivityPermissionLauncher.launch(permissions);
    }

    @Override
    public void onPermissionResult(Map<String, Boolean> result) {
        super.onPermissionResult(result);
        if (result.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                && result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && result.get(Manifest.permission.CAMERA)) {
            // The AR page receives the current themeId and the fixed 2D scenario.
            String url = "beldanex://page/argallery?id=" + themeId + "&scenario=" + SKIN_DIMENSION_2D;
            Uri uri = Uri.parse(url);
            PageRouteManager.gotoPage(requireActivity(), uri);
        } else if (!result.get(Manifest.permission.CAMERA)) {
            FansToastUtil.showTips("使用ar功能，请授权鲸探能访问你的相机权限");
        } else if (!result.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FansToastUtil.showTips("使用ar功能，请授权鲸探能访问你的存储权限");
        }
    }

    /**
     * Hands the pending top comment to the presenter, then clears both auto-open fields so later
     * theme renders and clicks open the window without a pinned comment.
     */
    private void toStartCommentWindow() {
        if (mPresenter != null) {
            mPresenter.toComment(mActivityLauncher, getActivity(), topCommentId, targetUid, themeId);
            topCommentId = "";
            startCommentWindow = false;
        }
    }

    private void toHistoryGalleryWindow() {
        if (mPresenter != null) {
            mPresenter.toHistoryGallery(mActivityLauncher, getActivity(), targetUid, themeId);
        }
    }

    /**
     * Does nothing in browse mode. The title is taken from the view text, which may still be the
     * nickname default from renderGalleryName, while the detail comes from the field so the hint
     * text is not sent.
     */
    private void toEditThemeText() {
        if (!StringUtils.equals(galleryType, "browse")) {
            Intent intent1 = new Intent(requireActivity(), GalleryThemeEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("gallery_key_introduction", introductionTv.getText().toString());
            bundle.putString("gallery_key_introduction_detail", introductionDetail);
            intent1.putExtras(bundle);
            if (themeIntroductionLauncher != null) {
                themeIntroductionLauncher.launch(intent1);
            }
        }
    }

    /**
     * Follows for FOLLOW or RETURN_FOLLOW and unfollows for FOLLOWED or FOLLOWED_BOTH; other
     * values only log the click. relationship is not changed here, so the button updates only when
     * onRelationship is called.
     */
    private void followOrCancelFollow() {
        Map paramMap = new HashMap();
        paramMap.put("follow_source", "gallery");
        if (StringUtils.equals("FOLLOW", relationship)
                || StringUtils.equals("RETURN_FOLLOW", relationship)) {
            mPresenter.follow(targetUid);
            paramMap.put("follow_action", "1");
        } else if (StringUtils.equals("FOLLOWED", relationship)
                || StringUtils.equals("FOLLOWED_BOTH", relationship)) {
            mPresenter.cancelFollow(targetUid);
            paramMap.put("follow_action", "2");
        }
        makeBrowserSpmParams(paramMap);
        SpmManager.click(titleFollowLl, "a2811.b37384.c95776.d197946", paramMap);
    }

    private void createGallery() {
        GalleryUtils.createGalleryFromH5(getActivity(), false);
    }

    /**
     * With at least one item it opens the drag screen with the current list; with none it opens
     * the select screen tagged with TAG. Both report back to onActivityResult.
     */
    private void toDragGallery() {
        GalleryEditModel galleryEditModel = makeGalleryEditModel();
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_bundle_key_max_select", maxSelect > 0 ? maxSelect : 16);
        if (galleryEditModel.itemList != null && galleryEditModel.itemList.size() > 0) {
            bundle.putSerializable("drag_list", galleryEditModel);
            GalleryUtils.startGalleryDrag(getActivity(), mActivityLauncher, bundle);
        } else {
            bundle.putString("gallery_bundle_key_from", TAG);
            bundle.putSerializable("in_use_list", galleryEditModel);
            GalleryUtils.startGallerySelect(getActivity(), mActivityLauncher, bundle);
        }
    }

    /**
     * Applies the editor's values only on RESULT_OK with extras; a key that is missing keeps the
     * current value, then both texts are redrawn.
     */
    private void onThemeIntroductionResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && GalleryUtils.assertHasExtras(result) && result != null && result.getData() != null && result.getData().getExtras() != null) {
            Bundle bundle = result.getData().getExtras();
            if (bundle.containsKey("gallery_key_introduction")) {
                introduction = bundle.getString("gallery_key_introduction");
            }
            if (bundle.containsKey("gallery_key_introduction_detail")) {
                introductionDetail = bundle.getString("gallery_key_introduction_detail");
            }
            renderThemeIntroduction();
        }
    }

    /**
     * skinId is taken from the extras even on RESULT_CANCELED, but only RESULT_OK redraws the
     * skin. Both of those codes update the new-achieve badge, while any other code returns before
     * touching it.
     */
    private void onThemeSkinResult(ActivityResult result) {
        if (!GalleryUtils.assertHasExtras(result)) {
            return;
        }
        if (result != null && result.getData() != null && result.getData().getExtras() != null) {
            Bundle bundle = result.getData().getExtras();
            if (bundle.containsKey("gallery_key_skin_id")) {
                skinId = bundle.getString("gallery_key_skin_id");
            }
            switch (result.getResultCode()) {
                case Activity.RESULT_CANCELED:
                    break;
                case Activity.RESULT_OK:
                    renderThemeSkin();
                    break;
                default:
                    return;
            }
            setNewAchieveIcon(result.getData().getExtras().getBoolean("gallery_key_new_achieve"));
        }
    }

    /**
     * Needs at least one item and a title. The title is the introduction field, or failing that
     * the visible title text; if both are empty a tip dialog is shown and nothing is sent. The
     * answer arrives in onTryPublishGalleryTheme.
     */
    private void userPublish() {
        GalleryEditModel galleryEditModel = makeGalleryEditModel();
        if (galleryEditModel.itemList != null && galleryEditModel.itemList.size() > 0) {
            if (StringUtils.isEmpty(introduction)) {
                // In new mode the visible text is the default from renderGalleryName, so an
                // unedited title publishes as, for example, "abcdefg..." plus a newline and the
                // gallery_name string.
                if (introductionTv.getText() != null && !StringUtils.isEmpty(introductionTv.getText().toString())) {
                    introduction = introductionTv.getText().toString();
                } else {
                    FansDialog.FansDialogBuilder builder = new FansDialog.FansDialogBuilder(FansSingleBtnDialog.class, getActivity());
                    FansSingleBtnDialog dialog = (FansSingleBtnDialog) builder.setPageName("galleryCommon").setTag("galleryCommon").build();
                    Map map = new HashMap();
                    map.put("exhibition_version", "1");
                    SpmManager.expose(dialog.getView(), "a2811.b37282.c95591", map);
                    SpmManager.expose(dialog.getCancelBtn(), "a2811.b37282.c95591.d197578", map);
                    dialog.setTitle(getString(R.string.gallery_tips))
                            .setContent(getString(R.string.gallery_common_no_title))
                            .setBtnStr(getString(R.string.gallery_sure))
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SpmManager.click(dialog.getCancelBtn(), "a2811.b37282.c95591.d197578", map);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
            }
            // The progress dialog is shown only when a request is really sent, and
            // onTryPublishGalleryTheme dismisses it.
            if (mPresenter != null) {
                mPresenter.tryPublishGalleryTheme(getActivity(), introduction, introductionDetail, skinId,
                        SKIN_DIMENSION_2D, galleryEditModel, publishMoment);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

        } else {
            // Without items nothing is sent, and only a tip dialog with a logged dismiss click is
            // shown.
            Map map = new HashMap();
            map.put("exhibition_version", "1");
            FansDialog.FansDialogBuilder builder = new FansDialog.FansDialogBuilder(FansSingleBtnDialog.class, getActivity());
            FansSingleBtnDialog dialog = (FansSingleBtnDialog) builder.setPageName("galleryCommon").setTag("galleryCommon").build();
            dialog.setTitle(getString(R.string.gallery_tips))
                    .setContent(getString(R.string.gallery_common_no_gallery))
                    .setBtnStr(getString(R.string.gallery_sure))
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SpmManager.click(dialog.getCancelBtn(), "a2811.b37282.c95590.d197577", map);
                            dialog.dismiss();
                        }
                    })
                    .show();
            if (dialog != null) {
                SpmManager.expose(dialog.getView(), "a2811.b37282.c95590", map);
                SpmManager.expose(dialog.getCancelBtn(), "a2811.b37282.c95590.d197577", map);
            }
        }
    }

    /**
     * Browse mode simply finishes; any other mode passes the current title, skin and items to the
     * presenter's userCancel.
     */
    private void userBack() {
        if (StringUtils.equals("browse", galleryType)) {
            getActivity().finish();
        } else {
            if (mPresenter != null) {
                mPresenter.userCancel(getActivity(), introduction, skinId,
                        makeGalleryEditModel());
            }
        }

    }

    /**
     * Builds a fresh model around the adapter's current list on every call, so callers always see
     * the latest item order.
     */
    private GalleryEditModel makeGalleryEditModel() {
        GalleryEditModel galleryEditModel = new GalleryEditModel();
        galleryEditModel.itemList = adapter.getGalleryList();
        return galleryEditModel;
    }

    /**
     * Outside browse mode, adds an 18dp pencil icon to the right of the detail text; setBounds is
     * needed because setCompoundDrawables uses the drawable's bounds as given.
     */
    private void renderThemeIntroductionTvEditImage() {
        if (!StringUtils.equals(galleryType, "browse")) {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.gallery_edit);
            rightDrawable.setBounds(0, 0, DensityUtils.dp2px(18), DensityUtils.dp2px(18));
            if (introductionDetailTv != null) {
                introductionDetailTv.setCompoundDrawables(null, null, rightDrawable, null);
                introductionDetailTv.setCompoundDrawablePadding(DensityUtils.dp2px(8));
            }
        }
    }

    /**
     * Applies one visibility value to the edit bar and both bottom panels, skipping any view that
     * has not been bound.
     */
    private void showTopAndBottom(int visiable) {
        if (topEditBarRl != null) {
            topEditBarRl.setVisibility(visiable);
        }
        if (bottomGalleryMessageCl != null) {
            bottomGalleryMessageCl.setVisibility(visiable);
        }
        if (bottomFriendLl != null) {
            bottomFriendLl.setVisibility(visiable);
        }
    }

    /**
     * Edit mode shows the edit bar and edit tools; browse mode shows the browse bar, the gallery
     * info panel and the share/comment/like panel. Each view is set in both branches, so the last
     * call wins.
     */
    private void renderViewEditStatus(boolean isEdit) {
        if (isEdit) {
            topBrowserBarRl.setVisibility(View.GONE);
            topEditBarRl.setVisibility(View.VISIBLE);
            bottomGalleryMessageCl.setVisibility(View.GONE);
            bottomFriendLl.setVisibility(View.GONE);
            bottomEditLl.setVisibility(View.VISIBLE);
        } else {
            topBrowserBarRl.setVisibility(View.VISIBLE);
            topEditBarRl.setVisibility(View.GONE);
            bottomGalleryMessageCl.setVisibility(View.VISIBLE);
            bottomFriendLl.setVisibility(View.VISIBLE);
            bottomEditLl.setVisibility(View.GONE);
        }
    }

    /**
     * The owner sees the create button and others the follow button; onRelationship may later hide
     * or restyle the follow button.
     */
    private void setTitleBarIsOwn(boolean isOwn) {
        if (isOwn) {
            titleCreateLl.setVisibility(View.VISIBLE);
            titleFollowLl.setVisibility(View.GONE);
        } else {
            titleCreateLl.setVisibility(View.GONE);
            titleFollowLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQueryGalleryInfo(NativeResult nativeResult, MobileGalleryQueryResult galleryQueryResult) {
        progressDialog.dismiss();
        if (nativeResult.isSuccess()) {
            if (RPCParam.getBoolean(galleryQueryResult.hasGallery) && galleryQueryResult.gallery != null) {
                renderGalleryStatusText(galleryQueryResult.gallery.galleryAuditingStatus,
                        galleryQueryResult.gallery.galleryAuditingStatusInfo);
            }
        }
    }

    @Override
    public void onQueryOnlineGalleryTheme(String uid, NativeResult nativeResult, MobileGalleryThemeDetailQueryResult galleryThemeQueryResult) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            errorView.setVisibility(View.INVISIBLE);
            renderGalleryThemeDetail(galleryThemeQueryResult);
        } else {
            if (51006 == nativeResult.code) {
                renderWriteOffView(true);
                return;
            }
            if (nativeResult.code == 7) {
                errorView.setVisibility(View.INVISIBLE);
                renderNetworkErrorView((view) -> {
                    if (mPresenter != null) {
                        mPresenter.queryOnlineGalleryTheme(uid);
                    }
                });
            } else {
                errorView.setVisibility(View.INVISIBLE);
                renderSystemErrorView(nativeResult, (view) -> {
                    if (mPresenter != null) {
                        mPresenter.queryOnlineGalleryTheme(uid);
                    }
                });
            }

        }
    }

    @Override
    public void onQueryGalleryThemeById(String uid, MobileGalleryThemeDetailQueryResult galleryThemeQueryResult, NativeResult nativeResult) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            errorView.setVisibility(View.INVISIBLE);
            renderGalleryThemeDetail(galleryThemeQueryResult);
        } else {
            if (51006 == nativeResult.code) {
                renderWriteOffView(true);
                return;
            }
            if (nativeResult.code == 7) {
                errorView.setVisibility(View.INVISIBLE);
                renderNetworkErrorView((view) -> {
                    if (mPresenter != null) {
                        mPresenter.queryGalleryThemeById(uid, themeId);
                    }
                });
            } else {
                errorView.setVisibility(View.INVISIBLE);
                renderSystemErrorView(nativeResult, (view) -> {
                    if (mPresenter != null) {
                        mPresenter.queryGalleryThemeById(uid, themeId);
                    }
                });
            }
        }
    }

    @Override
    public void onRelationship(String relationship) {
        this.relationship = relationship;
        if (StringUtils.equals("FOLLOW", relationship)) {
            titleFollowLl.setVisibility(View.VISIBLE);
            browserFollowIv.setVisibility(View.VISIBLE);
            titleFollowLl.setBackground(getActivity().getDrawable(R.drawable.shape_gallery_trigger_enable));
            browserFollowTv.setText(R.string.gallery_follow);
        } else if (StringUtils.equals("RETURN_FOLLOW", relationship)) {
            titleFollowLl.setVisibility(View.VISIBLE);
            browserFollowIv.setVisibility(View.GONE);
            titleFollowLl.setBackground(getActivity().getDrawable(R.drawable.shape_gallery_trigger_enable));
            browserFollowTv.setText(R.string.gallery_follow_return);
        } else if (StringUtils.equals("FOLLOWED", relationship)) {
            titleFollowLl.setVisibility(View.VISIBLE);
            browserFollowIv.setVisibility(View.GONE);
            titleFollowLl.setBackground(getActivity().getDrawable(R.drawable.gallery_follow_shape));
            browserFollowTv.setText(R.string.gallery_followed);
        } else if (StringUtils.equals("FOLLOWED_BOTH", relationship)) {
            titleFollowLl.setVisibility(View.VISIBLE);
            browserFollowIv.setVisibility(View.GONE);
            titleFollowLl.setBackground(getActivity().getDrawable(R.drawable.gallery_follow_shape));
            browserFollowTv.setText(R.string.gallery_followed_both);
        } else {
            titleFollowLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTryPublishGalleryTheme(GalleryEditModel galleryEditModel, NativeResult nativeResult, MobileGalleryThemeTryPublishResult tryPublishResult) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            if (StringUtils.equals(tryPublishResult.publishStatus, "NEED_DOUBLE_CHECK")) {
                Map map = new HashMap();
                map.put("exhibition_version", "1");
                FansDialog.FansDialogBuilder builder = new FansDialog.FansDialogBuilder(FansConfirmDialog.class, getActivity());
                FansConfirmDialog dialog = (FansConfirmDialog) builder.setPageName("viewTryPublishGalleryTheme").setTag("viewTryPublishGalleryTheme").build();
                dialog.setTitle(R.string.gallery_tips)
                        .setCancelText(R.string.cancel)
                        .setConfirmText(R.string.gallery_publish)
                        .setCancelClick((view2) -> {
                            if (dialog.getCancelView() != null) {
                                SpmManager.click(dialog.getCancelView(), "a2811.b37282.c95619.d197640", map);
                            }
                            dialog.dismiss();
                        })
                        .setConfirmClick((view1) -> {
                            if (mPresenter != null) {
                                // No progress dialog is shown for the confirm request;
                                // onConfirmPublishGalleryTheme dismisses one only if it is
                                // showing.
                                mPresenter.confirmPublishGalleryTheme(tryPublishResult.themeId);
                            }
                            if (dialog.getConfirmView() != null) {
                                SpmManager.click(dialog.getConfirmView(), "a2811.b37282.c95619.d197641", map);
                            }
                            dialog.dismiss();
                        });

                if (StringUtils.isEmpty(tryPublishResult.publishResultMsg)) {
                    dialog.setDes(R.string.gallery_common_cover);
                } else {
                    dialog.setDesStr(tryPublishResult.publishResultMsg);
                }
                dialog.show();
                if (dialog != null) {
                    SpmManager.expose(dialog.getView(), "a2811.b37282.c95619", map);
                    SpmManager.expose(dialog.getCancelView(), "a2811.b37282.c95619.d197640", map);
                    SpmManager.expose(dialog.getConfirmView(), "a2811.b37282.c95619.d197641", map);
                }
            } else {
                // The publish result is saved before leaving, so the home flow can read it
                // together with the exploreTabShowFollow value given to both calls.
                GalleryUtils.saveGalleryPublishResult(getActivity(), tryPublishResult.themeId, exploreTabShowFollow);
                GalleryUtils.goHomeAndClearSPOnPublish(getActivity(), exploreTabShowFollow);
            }
        } else {
            if (!StringUtils.isEmpty(nativeResult.customMessage)) {
                FansToastUtil.showTips(nativeResult.customMessage);
            }
        }
    }

    @Override
    public void onConfirmPublishGalleryTheme(NativeResult nativeResult, String themeId) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            GalleryUtils.saveGalleryPublishResult(getActivity(), themeId, exploreTabShowFollow);
            GalleryUtils.goHomeAndClearSPOnPublish(getActivity(), exploreTabShowFollow);
        } else {
            ToastUtil2.showToast(getActivity(), getString(R.string.gallery_publish_error_message));
        }
    }

    @Override
    public void onQueryGalleryThemeSkinList(MobileGalleryThemeSkinQueryResult skinQueryResult) {
        skinModelList = skinQueryResult.skinList;
        renderThemeSkin();
        setNewAchieveIcon(RPCParam.getBoolean(skinQueryResult.hasRecentAchieve));
    }

    @Override
    public void onQueryShareUrl(NativeResult nativeResult, MobileGalleryShareResult mobileGalleryShareResult, String themeId) {
        showProgress(false);
        if (nativeResult.isSuccess()) {
            mPresenter.showShareDialog(getActivity(), mobileGalleryShareResult, themeId, introduction);
        } else {
            FansToastUtil.showBizFailed(getResources().getString(R.string.gallery_share_fail));
        }
    }

    @Override
    public void onShareSuccess(int result, ShareModel shareModel) {
        shareNumStr = changeNumberTv(shareTv, shareNumStr, 1, getResources().getString(R.string.gallery_share));
        mPresenter.increaseShareCount(themeId);
        if (result == 3000 && !TextUtils.isEmpty(shareModel.momentInfo)) {
            String uriStr = "beldanex://web?appid=68687967&url=%2Fwww%2FfeedCreate.html?themeId%3D"
                    + themeId + "%26source%3DTHEME_DETAIL%26__webview_options__%3DtransparentTitle%253Dalways%2526hidesTitleBar%253Dtrue";
            Uri uri = Uri.parse(uriStr);
            PageRouteManager.gotoPage(requireActivity(), uri);
        }
    }

    @Override
    public void onThumbFail(NativeResult nativeResult, MobileThumbResult thumbResult) {
        rollBackThumbIfNecessary(nativeResult);
    }

    @Override
    public void onCancelThumbFail(NativeResult nativeResult, MobileThumbResult thumbResult) {
        rollBackThumbIfNecessary(nativeResult);
    }

    @Override
    public void onExplore(NativeResult nativeResult, MobileGalleryThemeRecommendResult recommendResult) {
        if (nativeResult.isSuccess()) {
            String skinType = recommendResult.skinType;
            String targetUserId = recommendResult.userId;
            String exploreThemeId = recommendResult.themeId;
            if (StringUtils.equals(skinType, "3D")) {
                String url = buildExplore3DGalleryUrl(targetUserId);
                browse3DGallery(url);
            } else {
                browse2DGallery(targetUserId, "");
            }
        } else {
            if (!StringUtils.isEmpty(nativeResult.customMessage)) {
                FansToastUtil.showTips(nativeResult.customMessage);
            }
        }
    }

    /**
     * For example, user "u1" gives
     * "/www/threeDimensionGalleryDetail.html?targetUid=u1&source=exploration&__webview_options__=hidesTitleBar=true",
     * before encoding.
     */
    private static String buildExplore3DGalleryUrl(String targetUserId) {
        return THREE_DIMENSION_GALLERY_PRE + "?targetUid=" + targetUserId + "&source=exploration" + "&__webview_options__=hidesTitleBar=true";
    }

    /**
     * Same page as the explore URL, but pinned to a given theme and without the exploration
     * source.
     */
    private static String buildHistory3DGalleryUrl(String targetUserId, String themeId) {
        return THREE_DIMENSION_GALLERY_PRE + "?targetUid=" + targetUserId + "&galleryThemeId=" + themeId
                + "&__webview_options__=hidesTitleBar=true";
    }

    /**
     * The whole detail path is URL-encoded as the value of "url", so its own "?" and "&" do not
     * split the outer query.
     */
    private void browse3DGallery(String url3DGalleryDetail) {
        Uri uri = Uri.parse("beldanex://web?appid=68687967&url=" + EncodeUtils.urlEncode(url3DGalleryDetail));
        if (uri != null) {
            PageRouteManager.gotoPage(getActivity(), uri);
        }
    }

    /**
     * Opens a new browse instance marked with GALLERY_SPM_ORIGIN_SOURCE, so that page hides its
     * explore entry; an empty themeId is left out so the target's online theme loads.
     */
    private void browse2DGallery(String targetUserId, String themeId) {
        Intent intent1 = new Intent(getActivity(), GalleryCommonActivity.class);
        intent1.putExtra("type", "browse");
        intent1.putExtra("targetUid", targetUserId);
        intent1.putExtra("source", GalleryCommonFragment.GALLERY_SPM_ORIGIN_SOURCE);
        if (!TextUtils.isEmpty(themeId)) {
            intent1.putExtra("themeId", themeId);
        }
        startActivity(intent1);
        getActivity().overridePendingTransition(R.anim.activity_anim_enter, 0);
    }

    /**
     * Only a business code of 51001 reverts the optimistic like. For example, a like that moved
     * "5" to "6" flips isThumb back to false and steps -1, giving "5" and the empty icon again.
     */
    private void rollBackThumbIfNecessary(NativeResult nativeResult) {
        if (nativeResult.type == NativeResult.Type.BIZ_STATUS_CODE && nativeResult.code == 51001) {
            FansToastUtil.showBizFailed(getResources().getString(R.string.user_is_banned));
            isThumb = !isThumb;
            thumbNumStr = changeNumberTv(thumbTv, thumbNumStr, isThumb ? 1 : -1, getResources().getString(R.string.gallery_thumb));
            setThumbImageView(isThumb);
        }
    }

    /**
     * Copies the theme into the shared fields and adapter, then draws it per mode: browse uses the
     * theme's own images and the AR switch, while other modes use the chosen skin and the hint
     * text. In "edit" mode the loaded values are stored as defaults, and a pending comment request
     * opens last.
     */
    private void renderGalleryTheme(GalleryThemeModel galleryTheme) {
        if (galleryTheme == null) {
            return;
        }
        themeId = galleryTheme.themeId;
        String uid = galleryTheme.uid;
        String nickName = galleryTheme.nickName;
        String avatar = galleryTheme.avatar;
        String avatarType = galleryTheme.avatarType;
        introduction = galleryTheme.introduction;
        introductionDetail = galleryTheme.introductionDetail;
        String imgUrl = galleryTheme.imgUrl;
        String status = galleryTheme.status;
        // The loaded theme's skin replaces the default, so a later renderThemeSkin draws this
        // skin.
        skinId = galleryTheme.skinId;
        String bgImgUrl = galleryTheme.bgImgUrl;

        // This local shadows the field and goes to the adapter below, while the field keeps what
        // renderThemeSkin last stored.
        String shelfImgUrl = galleryTheme.shelfImgUrl;
        String prospectImgUrl = galleryTheme.prospectImgUrl;
        String thumbnailImgUrl = galleryTheme.thumbnailImgUrl;
        bottomGalleryMessageCl.setVisibility(View.VISIBLE);
        bottomFriendLl.setVisibility(View.VISIBLE);

        // The nickname also goes through renderGalleryName, but the title is overwritten just
        // below when the theme has an introduction.
        if (nickName != null) {
            browserCenterTv.setText(nickName);
            renderGalleryName(nickName);
        }
        // An "nft" avatar type gets the special background and hexagon mask; every other type gets
        // the circular mask.
        if (StringUtils.equals("nft", avatarType)) {
            headRl.setBackgroundResource(R.drawable.fans_avatar_nft_bg);
            headSov.setDrawable(R.drawable.fans_avatar_hexagon);
        } else {
            headSov.setDrawable(R.drawable.fans_avatar_cir);
        }
        if (avatar != null) {
            headCiv.setImageUrl(avatar);
        }
        if (introduction != null) {
            introductionTv.setText(introduction);
        }
        // Browse mode draws the theme's own background and foreground images, and shows the AR
        // entry only when the online config "ar_gallery_enabled" equals "true" ignoring case. The
        // config reload is requested after the read, so any new value can only affect later
        // renders.
        if (StringUtils.equals("browse", galleryType)) {
            GalleryUtils.renderGalleryImage(this.getActivity(), galleryRv, bgImgUrl, prospectImgUrl);
            if (!StringUtils.isEmpty(introductionDetail)) {
                introductionDetailTv.setText(introductionDetail);
            }
            arEntranceIv.setVisibility(!StringUtils.equalsIgnoreCase(
                    OnlineConfigUtil.getValue("ar_gallery_enabled", "false"), "true")
                    ? View.GONE : View.VISIBLE);
            if (MPConfigService.getConfigService() != null) {
                MPConfigService.getConfigService().loadConfigImmediately(0);
            }
            HashMap paramMap = new HashMap();
            makeBrowserSpmParams(paramMap);
            SpmManager.expose(browserBackIv, "a2811.b37384.c95776.d197947", paramMap);
            if (isOwn) {
                SpmManager.expose(titleCreateLl, "a2811.b37384.c95776.d197948",
                        paramMap);
            } else {
                SpmManager.expose(titleFollowLl, "a2811.b37384.c95776.d197946",
                        paramMap);
            }
            SpmManager.expose(bottomFriendThumbCl, "a2811.b37384.c95778.d197950",
                    paramMap);
            SpmManager.expose(bottomFriendShareCl, "a2811.b37384.c95778.d197951",
                    paramMap);
            SpmManager.expose(bottomFriendCommentCl, "a2811.b37384.c95778.d197952",
                    paramMap);
            SpmManager.expose(bottomFriendLl, "a2811.b37384.c95778",
                    paramMap);
            SpmManager.expose(topBrowserBarRl, "a2811.b37384.c95776",
                    paramMap);
            SpmManager.expose(arEntranceIv, "a2811.b37384.c95780.d228287",
                    paramMap);
        } else {
            // Non-browse modes draw the selected skin from the skin list, show the hint when there
            // is no detail, and never show the AR entry.
            renderThemeSkin();
            if (StringUtils.isEmpty(introductionDetail)) {
                introductionDetailTv.setText(getResources().getString(R.string.gallery_theme_edit_text_hint));
            } else {
                introductionDetailTv.setText(introductionDetail);
            }
            arEntranceIv.setVisibility(View.GONE);
            HashMap paramMap = new HashMap();
            makeBrowserSpmParams(paramMap);
            SpmManager.expose(browserBackIv, "a2811.b37384.c95776.d197947", paramMap);
            if (isOwn) {
                SpmManager.expose(titleCreateLl, "a2811.b37384.c95776.d197948",
                        paramMap);
            } else {
                SpmManager.expose(titleFollowLl, "a2811.b37384.c95776.d197946",
                        paramMap);
            }
        }
        if (galleryTheme != null) {
            // The adapter gets the owner and theme ids along with the items;
            // renderEmptyContentView then shows the empty state when there are no items.
            adapter.setData(galleryType, shelfImgUrl, galleryTheme.themeItemList);
            adapter.setTargetUid(targetUid);
            adapter.setThemeId(themeId);
            renderEmptyContentView(galleryTheme.themeItemList);
        }
        // The loaded title, skin and item list are stored as "default" preference strings, the
        // items in their toString form.
        if (StringUtils.equals(galleryType, "edit")) {
            GalleryUtils.spPutString(getActivity(), "gallery_key_introduction_default", introduction);
            GalleryUtils.spPutString(getActivity(), "gallery_key_skin_id_default", skinId);
            if (galleryTheme != null && galleryTheme.themeItemList != null && galleryTheme.themeItemList.size() > 0) {
                GalleryUtils.spPutString(getActivity(), "key_gallery_list_default", galleryTheme.themeItemList.toString());
            }
        }

        // Runs after the theme id is set, so the comment window opens on the theme just rendered.
        if (startCommentWindow || !StringUtils.isEmpty(topCommentId)) {
            toStartCommentWindow();
        }
    }

    /**
     * Builds the default title from a nickname: names over 8 characters keep the first 7 plus
     * "...", so "abcdefghi" becomes "abcdefg..."; names of 8 or fewer stay whole. The gallery_name
     * string follows on a new line.
     */
    private void renderGalleryName(String nickName) {
        if (nickName != null) {
            try {
                if (nickName.length() > 8) {
                    introductionTv.setText(nickName.substring(0, 7) + "...\n"
                            + getResources().getString(R.string.gallery_name));
                } else {
                    introductionTv.setText(nickName + "\n"
                            + getResources().getString(R.string.gallery_name));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
    }

    /**
     * Reads counts, like state, ownership, relationship and the home link, then draws in order:
     * title bar, gallery image and number, auditing state, explore entry, counters, follow button,
     * the theme itself, and finally the comment count.
     */
    private void renderGalleryThemeDetail(MobileGalleryThemeDetailQueryResult galleryThemeQueryResult) {
        if (galleryThemeQueryResult == null) {
            return;
        }
        String sharedNumStr = galleryThemeQueryResult.sharedNumStr;
        shareNumStr = galleryThemeQueryResult.sharedNumStr;
        thumbNumStr = galleryThemeQueryResult.thumbNumStr;
        isThumb = RPCParam.getBoolean(galleryThemeQueryResult.isThumbUp);
        String commentNumStr = galleryThemeQueryResult.commentNumStr;
        isOwn = RPCParam.getBoolean(galleryThemeQueryResult.isOwn);
        relationship = galleryThemeQueryResult.relationship;
        homepageJumpUrl = galleryThemeQueryResult.homepageJumpUrl;
        boolean hasWriteOff = RPCParam.getBoolean(galleryThemeQueryResult.hasWriteOff);
        boolean openExploration = RPCParam.getBoolean(galleryThemeQueryResult.openExploration);
        setTitleBarIsOwn(isOwn);
        if (!StringUtils.isEmpty(galleryThemeQueryResult.galleryImgUrl)) {
            houseIv.setImageUrl(galleryThemeQueryResult.galleryImgUrl);
        }
        if (galleryThemeQueryResult.galleryIdStr != null) {
            houseNumber.setText(galleryThemeQueryResult.galleryIdStr);
        }
        if (galleryThemeQueryResult.galleryTheme != null) {
            renderGalleryStatusText(galleryThemeQueryResult.galleryAuditingStatus,
                    galleryThemeQueryResult.galleryAuditingStatusInfo);
            // The hint is reset first so a theme that is no longer failed hides it. A failed theme
            // greys out share, comment and like to 40% and disables them, and a theme under audit
            // only disables share.
            auditFailHintLl.setVisibility(View.GONE);
            if (HISTORY_STATUS_AUDITING_FAIL.equals(galleryThemeQueryResult.galleryTheme.status)) {
                auditFailHintLl.setVisibility(View.VISIBLE);
                bottomFriendShareCl.setClickable(false);
                bottomFriendShareIv.setAlpha(0.4f);
                bottomFriendShareTv.setAlpha(0.4f);
                bottomFriendCommentCl.setClickable(false);
                bottomFriendCommentIv.setAlpha(0.4f);
                bottomFriendCommentTv.setAlpha(0.4f);
                bottomFriendThumbCl.setClickable(false);
                bottomFriendThumbIv.setAlpha(0.4f);
                bottomFriendThumbTv.setAlpha(0.4f);
            } else if ("AUDITING".equals(galleryThemeQueryResult.galleryTheme.status)) {
                bottomFriendShareCl.setClickable(false);
                bottomFriendShareIv.setAlpha(0.4f);
                bottomFriendShareTv.setAlpha(0.4f);
            }
        }
        // The explore entry shows only when exploration is open, the viewer is not the owner, and
        // the page was not opened from the explore entry.
        if (openExploration && !isOwn && !StringUtils.equalsIgnoreCase(GALLERY_SPM_ORIGIN_SOURCE, source)) {
            bottomForWalkCl.setVisibility(View.VISIBLE);
            Map map = new HashMap();
            map.put("exhibition_version", "1");
            SpmManager.expose(bottomForWalkCl, "a2811.b37384.c95780.d204511", map);
        } else {
            bottomForWalkCl.setVisibility(View.GONE);
        }
        setNumberStr2Tv(shareTv, sharedNumStr, getResources().getString(R.string.gallery_share));
        setThumbImageView(isThumb);
        setNumberStr2Tv(thumbTv, thumbNumStr, getResources().getString(R.string.gallery_thumb));
        // Runs after setTitleBarIsOwn, so the relationship value has the final say over the follow
        // button.
        onRelationship(relationship);
        renderGalleryTheme(galleryThemeQueryResult.galleryTheme);
        renderCommentTv(commentNumStr);
    }

    /**
     * An empty or "0" count shows the comment label; any other string is shown as given.
     */
    private void renderCommentTv(String commentNumStr) {
        if (commentTv == null) {
            return;
        }
        if (StringUtils.isEmpty(commentNumStr) || StringUtils.equals("0", commentNumStr)) {
            commentTv.setText(R.string.gallery_comment);
        } else {
            commentTv.setText(commentNumStr);
        }
    }

    /**
     * Needs the skin list. The default skin ("1" or empty) uses the plain background, clears the
     * shelf and keeps the current maxSelect. Otherwise the matching skin's images, shelf and item
     * cap are applied; an id with no match changes nothing, and with duplicate ids the last match
     * wins.
     */
    private void renderThemeSkin() {
        if (skinModelList == null) {
            return;
        }
        if (StringUtils.isEmpty(skinId) || StringUtils.equals(skinId, "1")) {
            galleryRv.setBackgroundResource(R.drawable.gallery_background_shape);
            adapter.setMaxSelect(maxSelect);
            adapter.setShelfImgUrl("");
        } else {
            for (GalleryThemeSkinModel skinModel : skinModelList) {
                if (StringUtils.equals(skinId, skinModel.skinId)) {
                    String bgImgUrl = skinModel.bgImgUrl;
                    String prospectImgUrl = skinModel.prospectImgUrl;
                    GalleryUtils.renderGalleryImage(this.getActivity(), galleryRv, bgImgUrl, prospectImgUrl);
                    shelfImgUrl = skinModel.shelfImgUrl;
                    maxSelect = skinModel.maxItemCount;
                    adapter.setMaxSelect(skinModel.maxItemCount);
                    adapter.setShelfImgUrl(shelfImgUrl);
                }
            }
        }
    }

    /**
     * An empty introduction leaves the current title text as it is, while an empty detail shows
     * the edit hint.
     */
    private void renderThemeIntroduction() {
        if (introductionTv != null && !StringUtils.isEmpty(introduction)) {
            introductionTv.setText(introduction);
        }
        if (introductionDetailTv == null) {
            return;
        }
        if (StringUtils.isEmpty(introductionDetail)) {
            introductionDetailTv.setText(getResources().getString(R.string.gallery_theme_edit_text_hint));
        } else {
            introductionDetailTv.setText(introductionDetail);
        }
    }

    /**
     * Browse mode needs no skin list; every other mode asks for it, and the answer arrives in
     * onQueryGalleryThemeSkinList.
     */
    private void queryGalleryThemeSkinListIfNecessary() {
        if (!StringUtils.equals("browse", galleryType)) {
            mPresenter.queryGalleryThemeSkinList();
        }
    }

    /**
     * With no items the empty style is shown without a button, so the reload listener set here is
     * not reachable while the button stays hidden. The owner header is hidden until items exist.
     */
    private void renderEmptyContentView(List<GalleryThemeItemModel> itemList) {
        if (itemList == null || itemList.size() <= 0) {
            errorView.setStyle(ErrorType.Style.CONTENT_EMPTY);
            errorView.setContent(getString(R.string.gallery_load_empty_content));
            errorView.setDetail(getString(R.string.gallery_load_empty_detail));
            errorView.setVisibility(View.VISIBLE);
            errorView.showButton(false);
            errorView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPresenter != null) {
                        mPresenter.queryOnlineGalleryTheme(targetUid);
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                }
            });
            selfMainLl.setVisibility(View.INVISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            selfMainLl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the write-off state with no retry and hides the header, AR entry, follow button and
     * both bottom panels.
     */
    private void renderWriteOffView(boolean isWriteOff) {
        if (isWriteOff) {
            errorView.setStyle(ErrorType.Style.CONTENT_EMPTY);
            errorView.setContent(getString(R.string.gallery_load_empty_content));
            errorView.setDetail(getString(R.string.gallery_user_write_off_view));
            errorView.setVisibility(View.VISIBLE);
            errorView.showButton(false);
            selfMainLl.setVisibility(View.INVISIBLE);
            arEntranceIv.setVisibility(View.INVISIBLE);
            titleFollowLl.setVisibility(View.INVISIBLE);
            bottomGalleryMessageCl.setVisibility(View.INVISIBLE);
            bottomFriendLl.setVisibility(View.INVISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The retry listener comes from the failed query, so the same request repeats with the same
     * arguments.
     */
    private void renderNetworkErrorView(View.OnClickListener onClickListener) {
        errorView.setStyle(ErrorType.Style.NETWORK_ERROR);
        errorView.setVisibility(View.VISIBLE);
        errorView.setButtonClickListener(onClickListener);
    }

    /**
     * Uses the limiting style when the result reports an exceeded limit and the generic error
     * style otherwise, shows the server message if any, and hides the AR entry, create button and
     * bottom panels.
     */
    private void renderSystemErrorView(NativeResult nativeResult, View.OnClickListener onClickListener) {
        if (nativeResult.isExceedLimit()) {
            errorView.setStyle(ErrorType.Style.SYSTEM_LIMITING);
        } else {
            errorView.setStyle(ErrorType.Style.SYSTEM_ERROR);
        }
        errorView.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(nativeResult.message)) {
            errorView.setContent(nativeResult.message);
        }
        errorView.setButtonClickListener(onClickListener);
        arEntranceIv.setVisibility(View.INVISIBLE);
        titleCreateLl.setVisibility(View.INVISIBLE);
        bottomGalleryMessageCl.setVisibility(View.INVISIBLE);
        bottomFriendLl.setVisibility(View.INVISIBLE);
    }

    private void setThumbImageView(boolean isThumb) {
        if (isThumb) {
            thumbIv.setImageResource(R.drawable.gallery_common_fragment_already_thumb);
        } else {
            thumbIv.setImageResource(R.drawable.gallery_common_fragment_not_thumb);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift when it
     * toggles.
     */
    private void setNewAchieveIcon(boolean hasNewAchieve) {
        if (hasNewAchieve) {
            skinNewAchieveIv.setVisibility(View.VISIBLE);
        } else {
            skinNewAchieveIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows progress until onQueryShareUrl cancels it. It uses getTargetUid, so an unknown owner
     * falls back to the signed-in user, and the share button is disabled for a short interval
     * against repeat taps.
     */
    private void onShareClick() {
        if (mPresenter != null) {
            showProgress(true);
            mPresenter.queryShareUrl(themeId, getTargetUid());
            setViewClickInterval(bottomFriendShareCl, GalleryUtils.BUTTON_CLICK_INTERVAL_MS);
        }
    }

    /**
     * Updates optimistically: it sends like or unlike, steps the count at once ("12" becomes "13"
     * on a like), flips the icon and blocks the button briefly. Only rollBackThumbIfNecessary
     * undoes this.
     */
    private void onThumbClick() {
        if (mPresenter != null) {
            if (isThumb) {
                mPresenter.cancelThumb(targetUid, themeId);
                thumbNumStr = changeNumberTv(thumbTv, thumbNumStr, -1, getResources().getString(R.string.gallery_thumb));
            } else {
                mPresenter.thumb(targetUid, themeId);
                thumbNumStr = changeNumberTv(thumbTv, thumbNumStr, 1, getResources().getString(R.string.gallery_thumb));
            }
            isThumb = !isThumb;
            setThumbImageView(isThumb);
            setViewClickInterval(bottomFriendThumbCl, GalleryUtils.BUTTON_CLICK_INTERVAL_MS);
        }
    }

    /**
     * Disables the view now and posts the re-enable on the content view, so it becomes clickable
     * again after the interval whatever the request's result.
     */
    private void setViewClickInterval(View view, int intervalMillis) {
        view.setClickable(false);
        mContentView.postDelayed(() -> view.setClickable(true), intervalMillis);
    }

    /**
     * An empty or "0" value shows the label instead of a number, for example "Like" rather than
     * "0".
     */
    private void setNumberStr2Tv(TextView textView, String numberStr, String defaultStr) {
        if (TextUtils.isEmpty(numberStr) || "0".equals(numberStr)) {
            textView.setText(defaultStr);
            return;
        }
        textView.setText(numberStr);
    }

    /**
     * Steps a count by exactly +1 or -1 and returns the new string, which the caller stores. For
     * example, "1" with -1 becomes "0", and the label is shown. A null or non-integer string
     * throws NumberFormatException and comes back unchanged, with the view left as it was.
     */
    private String changeNumberTv(TextView textView, String numberStr, int step, String defaultStr) {
        if ((step == 1) || (step == -1)) {
            try {
                String newNumberStr = String.valueOf(Integer.parseInt(numberStr) + step);
                setNumberStr2Tv(textView, newNumberStr, defaultStr);
                return newNumberStr;
            } catch (NumberFormatException e) {
                return numberStr;
            }
        }
        return numberStr;
    }

    /**
     * 画廊主人的uid
     *
     * @return 画廊主人的uid
     */
    public String getTargetUid() {
        if (!TextUtils.isEmpty(targetUid)) {
            return targetUid;
        }
        MemberService memberService = (MemberService)
                MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (memberService != null) {
            User user = memberService.getCurrentUserInfo();
            if (user != null) {
                return user.getUserIdentifier();
            }
        }
        return null;
    }


    /**
     * The shown path is dismissed through cancel() instead of dismiss().
     */
    private void showProgress(boolean isShow) {
        if (progressDialog == null) {
            return;
        }
        if (isShow) {
            progressDialog.show();
        } else {
            progressDialog.cancel();
        }
    }

    /**
     * Adds the version flag, the owner id and the theme id when known, and the viewer's uid; any
     * exception is caught so a logging failure cannot stop the click or exposure.
     */
    private void makeBrowserSpmParams(Map paramMap) {
        if (paramMap == null) {
            return;
        }
        try {
            paramMap.put("exhibition_version", "1");
            if (targetUid != null) {
                paramMap.put("u_fansid", targetUid);
            }
            paramMap.put("m_fansid", GalleryUtils.getUid());
            if (themeId != null) {
                paramMap.put("exhibition_id", themeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit events carry only the version flag, with no owner or theme ids.
     */
    private void makeEditSpmParams(Map paramMap) {
        if (paramMap == null) {
            return;
        }
        try {
            paramMap.put("exhibition_version", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs exposures of the title and detail editing entries, but only in "new" or "edit" mode.
     */
    private void exposeEventTrack() {
        if (StringUtils.equals("new", galleryType) || StringUtils.equals("edit", galleryType)) {
            HashMap paramMap = new HashMap();
            makeEditSpmParams(paramMap);
            SpmManager.expose(bottomThemeLl, "a2811.b37282.c95588.d197573", paramMap);
            SpmManager.expose(introductionDetailTv, "a2811.b37282.c95588.d197574", paramMap);
        }
    }

    @Override
    public GalleryCommonContract.View getBaseView() {
        return this;
    }

    /**
     * 渲染画廊发布状态
     */
    private void renderGalleryStatusText(String status, String statusInfo) {
        galleryStatusTv.setText(statusInfo);
        if (HISTORY_STATUS_AUDITING_FAIL.equals(status)) {
            galleryStatusTv.setTextColor(ContextCompat.getColor(
                    requireContext(), R.color.gallery_auditing_fail));
        } else if (HISTORY_STATUS_AUDITING_ON_WAY.equals(status)) {
            galleryStatusTv.setTextColor(ContextCompat.getColor(
                    requireContext(), R.color.gallery_auditing_on_way));
        }
    }
}
