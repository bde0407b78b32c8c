/*
 * Runs a screen for editing and publishing a user's gallery theme. A theme id from the hosting
 * activity's intent is loaded through the presenter, and its items are shown in a horizontal
 * two-row grid. The user can pick or reorder items, change the skin and edit the title and
 * introduction through other activities, whose results update the fields introduction,
 * introductionDetail and skinId and re-render the screen. renderThemeSkin needs skinModelList, so
 * the skin is applied by whichever of the theme and skin-list responses arrives last. Publishing
 * has two steps: a try-publish, then an optional confirmation dialog and a confirm call, and
 * success finishes the activity.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.contract.GalleryEditContract;
import com.beldanex.fans.biz.gallery.draganddrop.adapter.GalleryCommonAdapter;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.biz.gallery.presenter.GalleryEditPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeSkinModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeDetailQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeTryPublishResult;
import com.beldanex.fans.uicontroller.gallery.GalleryTemplateSkinEditActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryThemeEditActivity;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.RPCParam;
import com.beldanex.fans.util.ToastUtil2;
import com.beldanex.kui.ProgressDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 画廊编辑页（拖拽排序）
 */
public class GalleryEditFragment extends BaseMvpFragment<GalleryEditContract.View, GalleryEditContract.Presenter> implements GalleryEditContract.View, View.OnClickListener {
    public static final String TAG = "GalleryEditFragment";
    private FansErrorView errorView;
    private RecyclerView galleryRv;
    private GalleryCommonAdapter adapter;
    private TextView titleCancelTv;
    private TextView titleCenterTv;
    private TextView titleSaveTv;
    private RelativeLayout bottomSkinLl;
    private RelativeLayout bottomAddLl;
    private RelativeLayout bottomThemeLl;
    private ImageView skinNewAchieveIv;
    private TextView introductionTv;
    private TextView introductionDetailTv;
    private LinearLayout bottomEditLl;
    private List<GalleryThemeSkinModel> skinModelList;
    private String shelfImgUrl;
    /**
     * Most items the adapter accepts; starts at 16 and is replaced by the maxItemCount of the
     * matched skin in renderThemeSkin.
     */
    private int maxSelect = 16;
    /**
     * Skin id "1", like an empty id, is the default skin in renderThemeSkin: plain background and
     * no shelf image.
     */
    private String skinId = "1";
    private RelativeLayout topEditBarRl;
    private ProgressDialog progressDialog;
    /**
     * Title text used for publishing; userPublish falls back to the title view's text when this is
     * empty.
     */
    private String introduction = "";
    private String introductionDetail = "";
    /**
     * Comes from the intent extra and is then overwritten by the id in the loaded theme, so
     * publish uses the server's id.
     */
    private String themeId;
    /**
     * Launchers are registered as field initialisers so registration happens while the fragment is
     * constructed, which the Activity Result API requires before the fragment starts.
     */
    private ActivityResultLauncher themeIntroductionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                onThemeIntroductionResult(result);
            });

    private ActivityResultLauncher themeSkinLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                onThemeSkinResult(result);
            });

    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        initView();
    }

    /**
     * Order matters here: views are bound first, then initRecyclerView creates the adapter, and
     * only then can initIntent run, because intentToEdit writes to the adapter.
     */
    protected void initView() {
        errorView = mContentView.findViewById(R.id.gallery_common_fev);
        errorView.setPageName("/page/gallery");
        topEditBarRl = mContentView.findViewById(R.id.gallery_common_bar_edit);
        titleCancelTv = mContentView.findViewById(R.id.gallery_bar_left_tv);
        titleCenterTv = mContentView.findViewById(R.id.gallery_bar_center_tv);
        titleSaveTv = mContentView.findViewById(R.id.gallery_bar_right_btn);
        bottomEditLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_layout);
        galleryRv = mContentView.findViewById(R.id.gallery_common_fragment_rv);
        introductionTv = mContentView.findViewById(R.id.gallery_common_theme_title_tv);
        introductionDetailTv = mContentView.findViewById(R.id.gallery_common_theme_intro_tv);
        bottomSkinLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_template_rl);
        bottomAddLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_edit_rl);
        bottomThemeLl = mContentView.findViewById(R.id.gallery_common_fragment_bottom_theme_rl);
        skinNewAchieveIv = mContentView.findViewById(R.id.gallery_common_fragment_bottom_new_achieve_iv);

        // One dialog instance is shared by the theme query and publish calls; each presenter
        // callback dismisses it if it is showing.
        progressDialog = new ProgressDialog(getActivity());

        titleCenterTv.setText(R.string.gallery_edit_old);
        titleSaveTv.setText(R.string.gallery_publish);

        titleCancelTv.setOnClickListener(this);
        titleSaveTv.setOnClickListener(this);
        bottomSkinLl.setOnClickListener(this);
        bottomAddLl.setOnClickListener(this);
        bottomThemeLl.setOnClickListener(this);
        introductionDetailTv.setOnClickListener(this);
        initRecyclerView();
        initIntent();

        queryGalleryThemeSkinListIfNecessary();

        renderThemeIntroductionTvEditImage();
    }


    private void initRecyclerView() {
        // With span count 2 and horizontal orientation, items fill two rows and the grid scrolls
        // sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        galleryRv.setLayoutManager(gridLayoutManager);
        adapter = new GalleryCommonAdapter(getActivity());
        // Gives the adapter the base class launcher, so pages opened from items report back
        // through onActivityResult.
        adapter.setLauncher(mActivityLauncher);
        galleryRv.setAdapter(adapter);
    }

    private void initIntent() {
        Intent intent = getActivity().getIntent();
        // Without an intent the theme is never queried, and the grid keeps its empty state.
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("themeId")) {
            themeId = intent.getStringExtra("themeId");
        }

        // When the extra is absent, themeId stays null and is passed to the query as is.
        intentToEdit(true);
    }

    private void intentToEdit(boolean refreshSkinList) {
        // Clears the grid, with no shelf image and no items, before the theme response refills it.
        adapter.setData("edit", null, null);

        //查询画廊
        if (mPresenter != null) {
            if (progressDialog != null) {
                // Dismissed in onQueryGalleryThemeById on both success and failure.
                progressDialog.show();
            }
            mPresenter.queryGalleryThemeById(themeId);
        }

        //查询皮肤列表
        if (refreshSkinList) {
            queryGalleryThemeSkinListIfNecessary();
        }
    }

    @Override
    public GalleryEditContract.Presenter onCreatePresenter() {
        return new GalleryEditPresenter();
    }

    @Override
    public boolean onActivityResult(ActivityResult result) {
        if (result != null && result.getData() != null) {
            Bundle bundle = result.getData().getExtras();
            if (bundle != null) {
                GalleryEditModel model = (GalleryEditModel) bundle.getSerializable("drag_list");
                if (model != null && model.itemList != null) {
                    adapter.setData("edit", shelfImgUrl, model.itemList);
                }
            }
        }
        return super.onActivityResult(result);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.gallery_bar_left_tv) {
            userBack();
            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(titleCancelTv, "a2811.b37282.c95588.d197570", spmParams);
        } else if (vid == R.id.gallery_bar_right_btn) {
            userPublish();
            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(titleSaveTv, "a2811.b37282.c95588.d197568", spmParams);
        } else if (vid == R.id.gallery_common_fragment_bottom_edit_rl) {
            toDragGallery();
            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(bottomEditLl, "a2811.b37282.c95588.d197572", spmParams);
        } else if (vid == R.id.gallery_common_fragment_bottom_template_rl) {
            Intent intent = new Intent(requireActivity(), GalleryTemplateSkinEditActivity.class);
            // The skin list is sent only once the query has returned; the current skinId lets the
            // skin page mark the selection.
            if (skinModelList != null) {
                intent.putExtra("gallery_key_skin_list", (Serializable) skinModelList);
            }
            intent.putExtra("gallery_key_skin_type", "2D");
            intent.putExtra("gallery_key_skin_id", skinId);
            themeSkinLauncher.launch(intent);

            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(bottomSkinLl, "a2811.b37282.c95588.d197571", spmParams);
        } else if (vid == R.id.gallery_common_fragment_bottom_theme_rl) {
            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(v, "a2811.b37282.c95588.d197573", spmParams);
            toEditThemeText();
        } else if (vid == R.id.gallery_common_theme_intro_tv) {
            Map<String, String> spmParams = new HashMap<>();
            makeEditSpmParams(spmParams);
            SpmManager.click(v, "a2811.b37282.c95588.d197574", spmParams);
            toEditThemeText();
        }
    }

    private void toEditThemeText() {
        // Sends the text currently shown in the title view, which may be the nickname-based
        // default from renderGalleryName, not the introduction field.
        Intent intent = new Intent(requireActivity(), GalleryThemeEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("gallery_key_introduction", introductionTv.getText().toString());
        bundle.putString("gallery_key_introduction_detail", introductionDetail);
        intent.putExtras(bundle);

        if (themeIntroductionLauncher != null) {
            themeIntroductionLauncher.launch(intent);
        }
    }

    private void toDragGallery() {
        GalleryEditModel model = makeGalleryEditModel();
        Bundle bundle = new Bundle();
        // A zero or negative limit falls back to 16.
        bundle.putInt("gallery_bundle_key_max_select", maxSelect <= 0 ? 16 : maxSelect);
        // An empty grid opens the select page, passing the empty model as "in_use_list"; otherwise
        // the drag page receives the items under "drag_list". Both report back through
        // onActivityResult.
        if (model.itemList == null || model.itemList.size() <= 0) {
            bundle.putString("gallery_bundle_key_from", "GalleryCommonFragment");
            bundle.putSerializable("in_use_list", model);
            GalleryUtils.startGallerySelect(getActivity(), mActivityLauncher, bundle);
        } else {
            bundle.putSerializable("drag_list", model);
            GalleryUtils.startGalleryDrag(getActivity(), mActivityLauncher, bundle);
        }
    }

    /**
     * Only RESULT_OK applies changes. A key missing from the extras keeps the previous value, and
     * both fields are then redrawn by renderThemeIntroduction.
     */
    private void onThemeIntroductionResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (!GalleryUtils.assertHasExtras(result)) {
                    return;
                }
                if (result != null && result.getData() != null && result.getData().getExtras() != null) {
                    Bundle bundle = result.getData().getExtras();
                    if (bundle.containsKey("gallery_key_introduction")) {
                        introduction = bundle.getString("gallery_key_introduction");
                    }
                    if (bundle.containsKey("gallery_key_introduction_detail")) {
                        introductionDetail = bundle.getString("gallery_key_introduction_detail");
                    }

                    renderThemeIntroduction();
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    private void onThemeSkinResult(ActivityResult result) {
        // skinId is taken from the extras before the result code is checked, so a CANCELED result
        // that carries an id still changes skinId, though only RESULT_OK redraws the skin.
        if (!GalleryUtils.assertHasExtras(result)) {
            return;
        }
        if (result != null && result.getData() != null && result.getData().getExtras() != null) {
            Bundle bundle = result.getData().getExtras();
            if (bundle.containsKey("gallery_key_skin_id")) {
                skinId = bundle.getString("gallery_key_skin_id");
            }
            int resultCode = result.getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    renderThemeSkin();
                    // falls through: the achievement icon is refreshed for both OK and CANCELED
                case Activity.RESULT_CANCELED:
                    // Reads false when the key is absent, which hides the icon.
                    boolean hasRecentAchieve = result.getData().getExtras().getBoolean("gallery_key_new_achieve");
                    setNewAchieveIcon(hasRecentAchieve);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Publishes only when the grid has items. With no introduction, the title view's text is used;
     * if that is empty too, a notice dialog is shown and nothing is sent.
     */
    private void userPublish() {
        GalleryEditModel model = makeGalleryEditModel();
        if (model.itemList != null && model.itemList.size() > 0) {
            if (StringUtils.isEmpty(introduction)) {
                if (introductionTv.getText() == null || StringUtils.isEmpty(introductionTv.getText().toString())) {
                    FansSingleBtnDialog cancelDialog = new FansDialog.FansDialogBuilder<>(FansSingleBtnDialog.class, getActivity())
                            .setPageName("galleryCommon")
                            .setTag("galleryCommon").build();
                    Map exposeSpm = new HashMap<>();
                    exposeSpm.put("exhibition_version", "1");

                    SpmManager.expose(cancelDialog.getView(), "a2811.b37282.c95591", exposeSpm);
                    SpmManager.expose(cancelDialog.getCancelBtn(), "a2811.b37282.c95591.d197578", exposeSpm);
                    cancelDialog.setTitle(getString(R.string.gallery_tips))
                            .setContent(getString(R.string.gallery_common_no_title))
                            .setBtnStr(getString(R.string.gallery_sure)).setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SpmManager.click(cancelDialog.getCancelBtn(), "a2811.b37282.c95591.d197578", exposeSpm);
                            cancelDialog.dismiss();
                        }
                    }).show();
                    return;
                } else {
                    introduction = introductionTv.getText().toString();
                }
            }

            if (mPresenter != null) {
                // The result arrives in onTryPublishGalleryTheme, which dismisses the progress
                // dialog shown next.
                mPresenter.tryPublishGalleryTheme(getActivity(), themeId, introduction, introductionDetail,
                        skinId, "2D", model, false);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        } else {
            String exhibition_version = "exhibition_version";
            Map exposeSpm = new HashMap<>();
            exposeSpm.put(exhibition_version, "1");
            FansSingleBtnDialog cancelDialog = new FansDialog.FansDialogBuilder<>(FansSingleBtnDialog.class, getActivity())
                    .setPageName("galleryCommon")
                    .setTag("galleryCommon").build();

            cancelDialog.setTitle(getString(R.string.gallery_tips))
                    .setContent(getString(R.string.gallery_common_no_gallery))
                    .setBtnStr(getString(R.string.gallery_sure)).setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpmManager.click(cancelDialog.getCancelBtn(), "a2811.b37282.c95590.d197577", exposeSpm);
                    cancelDialog.dismiss();
                }
            }).show();
            if (cancelDialog != null) {
                SpmManager.expose(cancelDialog.getView(), "a2811.b37282.c95590", exposeSpm);
                SpmManager.expose(cancelDialog.getCancelBtn(), "a2811.b37282.c95590.d197577", exposeSpm);
            }
        }
    }

    private void userBack() {
        requireActivity().finish();
    }

    /**
     * Wraps the adapter's current list, which holds any changes made on the select or drag pages.
     */
    private GalleryEditModel makeGalleryEditModel() {
        GalleryEditModel model = new GalleryEditModel();
        model.itemList = adapter.getGalleryList();
        return model;
    }

    private void renderThemeIntroductionTvEditImage() {
        Drawable drawable = getResources().getDrawable(R.drawable.gallery_edit);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to an 18dp
        // square before it is placed at the end of the text with 8dp padding.
        drawable.setBounds(0, 0, DensityUtils.dp2px(18f), DensityUtils.dp2px(18f));
        if (introductionDetailTv != null) {
            introductionDetailTv.setCompoundDrawables(null, null, drawable, null);
            introductionDetailTv.setCompoundDrawablePadding(DensityUtils.dp2px(8f));
        }
    }

    /**
     * Copies introduction, introductionDetail and skinId into the fields that publish uses. The
     * local shelfImgUrl shadows the field, so the adapter gets the theme's shelf URL while the
     * field is set only by renderThemeSkin.
     */
    private void renderGalleryTheme(GalleryThemeModel theme) {
        if (theme == null) {
            return;
        }

        String themeId = theme.themeId;
        String uid = theme.uid;
        String nickName = theme.nickName;
        String avatar = theme.avatar;
        String avatarType = theme.avatarType;
        introduction = theme.introduction;
        introductionDetail = theme.introductionDetail;
        String imgUrl = theme.imgUrl;
        String status = theme.status;
        skinId = theme.skinId;
        String bgImgUrl = theme.bgImgUrl;
        String shelfImgUrl = theme.shelfImgUrl;
        String prospectImgUrl = theme.prospectImgUrl;
        String thumbnailImgUrl = theme.thumbnailImgUrl;
        this.themeId = themeId;

        // Sets the nickname-based title first; a non-null introduction then overwrites it, so the
        // nickname shows only when the theme has no introduction.
        if (nickName != null) {
            renderGalleryName(nickName);
        }

        if (introduction != null) {
            introductionTv.setText(introduction);
        }
        // Has an effect only if the skin list has already arrived; otherwise
        // onQueryGalleryThemeSkinList applies the new skinId later.
        renderThemeSkin();
        if (StringUtils.isEmpty(introductionDetail)) {
            introductionDetailTv.setText(getResources().getString(R.string.gallery_theme_edit_text_hint));
        } else {
            introductionDetailTv.setText(introductionDetail);
        }

        if (theme != null) {
            adapter.setData("edit", shelfImgUrl, theme.themeItemList);
            adapter.setTargetUid("");
            adapter.setThemeId(themeId);
            renderEmptyContentView(theme.themeItemList);
        }
        // Stores the loaded introduction, skin id and item list text under "_default" keys; the
        // list is stored only when it has items.
        GalleryUtils.spPutString(getActivity(), "gallery_key_introduction_default", introduction);
        GalleryUtils.spPutString(getActivity(), "gallery_key_skin_id_default", skinId);
        if (theme != null && theme.themeItemList != null && theme.themeItemList.size() > 0) {
            GalleryUtils.spPutString(getActivity(), "key_gallery_list_default", theme.themeItemList.toString());
        }
    }

    /**
     * A non-empty list hides the error view with GONE; an empty or null list shows the
     * empty-content style with its button hidden.
     */
    private void renderEmptyContentView(List<GalleryThemeItemModel> themeItemList) {
        if (themeItemList != null && themeItemList.size() > 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setStyle(ErrorType.Style.CONTENT_EMPTY);
            errorView.setContent(getString(R.string.gallery_load_empty_content));
            errorView.setDetail(getString(R.string.gallery_load_empty_detail));
            errorView.setVisibility(View.VISIBLE);
            errorView.showButton(false);
            // Retries the theme query with the current themeId.
            errorView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        mPresenter.queryGalleryThemeById(themeId);
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onQueryGalleryThemeById(MobileGalleryThemeDetailQueryResult result, NativeResult nativeResult) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            // INVISIBLE here is then replaced by renderEmptyContentView with GONE or VISIBLE once
            // the theme has loaded.
            errorView.setVisibility(View.INVISIBLE);
            renderGalleryTheme(result.galleryTheme);
        } else {
            // On failure the current view stays as is, and a toast appears only if the result has
            // a message.
            if (!StringUtils.isEmpty(nativeResult.customMessage)) {
                FansToastUtil.showTips(nativeResult.customMessage);
            }
        }
    }

    @Override
    public void onTryPublishGalleryTheme(GalleryEditModel editModel, NativeResult nativeResult, MobileGalleryThemeTryPublishResult result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (nativeResult.isSuccess()) {
            // "NEED_DOUBLE_CHECK" makes the user confirm in a dialog before
            // confirmPublishGalleryTheme is called with the server's themeId; any other status
            // counts as published.
            if (StringUtils.equals(result.publishStatus, "NEED_DOUBLE_CHECK")) {
                String exhibition_version = "exhibition_version";
                Map exposeSpm = new HashMap<>();
                exposeSpm.put(exhibition_version, "1");
                FansConfirmDialog cancelDialog = new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, getActivity())
                        .setPageName("viewTryPublishGalleryTheme")
                        .setTag("viewTryPublishGalleryTheme").build();
                cancelDialog.setTitle(R.string.gallery_tips)
                        .setCancelText(R.string.cancel)
                        .setConfirmText(R.string.gallery_publish)
                        .setCancelClick(v -> {
                            if (cancelDialog.getCancelView() != null) {
                                SpmManager.click(cancelDialog.getCancelView(), "a2811.b37282.c95619.d197640", exposeSpm);
                            }
                            cancelDialog.dismiss();
                        })
                        .setConfirmClick(v -> {
                            if (mPresenter != null) {
                                mPresenter.confirmPublishGalleryTheme(result.themeId);
                            }
                            if (cancelDialog.getConfirmView() != null) {
                                SpmManager.click(cancelDialog.getConfirmView(), "a2811.b37282.c95619.d197641", exposeSpm);
                            }
                            cancelDialog.dismiss();
                        });
                // Shows the server's message when it has one, otherwise a built-in text.
                if (StringUtils.isEmpty(result.publishResultMsg)) {
                    cancelDialog.setDes(R.string.gallery_common_cover);
                } else {
                    cancelDialog.setDesStr(result.publishResultMsg);
                }
                cancelDialog.show();
                if (cancelDialog != null) {
                    SpmManager.expose(cancelDialog.getView(), "a2811.b37282.c95619", exposeSpm);
                    SpmManager.expose(cancelDialog.getCancelView(), "a2811.b37282.c95619.d197640", exposeSpm);
                    SpmManager.expose(cancelDialog.getConfirmView(), "a2811.b37282.c95619.d197641", exposeSpm);
                }
            } else {
                publishSucceed();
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
            publishSucceed();
        } else {
            // A failed confirmation shows a fixed error message and leaves the activity open.
            ToastUtil2.showToast(getActivity(), getString(R.string.gallery_publish_error_message));
        }
    }

    @Override
    public void onQueryGalleryThemeSkinList(MobileGalleryThemeSkinQueryResult result) {
        skinModelList = result.skinList;
        renderThemeSkin();
        boolean hasRecentAchieve = RPCParam.getBoolean(result.hasRecentAchieve);
        setNewAchieveIcon(hasRecentAchieve);
    }

    private void renderGalleryName(String nickName) {
        if (nickName != null) {
            try {
                // Names longer than 8 characters keep the first 7 and add "...". For example,
                // "ABCDEFGHI" (9) becomes "ABCDEFG...\n" plus the gallery-name string, while an
                // 8-character name is kept whole.
                if (nickName.length() > 8) {
                    introductionTv.setText(nickName.substring(0, 7) + "...\n" + getResources().getString(R.string.gallery_name));
                } else {
                    introductionTv.setText(nickName + "\n" + getResources().getString(R.string.gallery_name));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void renderThemeSkin() {
        // Until the skin list arrives nothing is drawn; later calls apply the skin.
        if (skinModelList == null) {
            return;
        }

        // The default skin keeps whatever maxSelect currently holds, which may be the limit of a
        // skin chosen earlier.
        if (StringUtils.isEmpty(skinId) || StringUtils.equals(skinId, "1")) {
            galleryRv.setBackgroundResource(R.drawable.gallery_background_shape);
            adapter.setMaxSelect(maxSelect);
            adapter.setShelfImgUrl("");
            return;
        }

        // The loop does not stop at a match, so if several skins share the id the last one wins;
        // no match leaves background, shelf and limit unchanged.
        for (GalleryThemeSkinModel model : skinModelList) {
            if (StringUtils.equals(skinId, model.skinId)) {
                String bgImgUrl = model.bgImgUrl;
                String prospectImgUrl = model.prospectImgUrl;
                GalleryUtils.renderGalleryImage(getActivity(), galleryRv, bgImgUrl, prospectImgUrl);
                shelfImgUrl = model.shelfImgUrl;
                maxSelect = model.maxItemCount;
                adapter.setMaxSelect(maxSelect);
                adapter.setShelfImgUrl(shelfImgUrl);
            }
        }
    }

    private void renderThemeIntroduction() {
        // An empty introduction leaves the title view's existing text in place.
        if (introductionTv != null && !StringUtils.isEmpty(introduction)) {
            introductionTv.setText(introduction);
        }

        if (introductionDetailTv == null) {
            return;
        }
        if (StringUtils.isEmpty(introductionDetail)) {
            // 画廊暂无介绍
            introductionDetailTv.setText(getResources().getString(R.string.gallery_theme_edit_text_hint));
        } else {
            introductionDetailTv.setText(introductionDetail);
        }
    }

    private void queryGalleryThemeSkinListIfNecessary() {
        // Issues the query every time it is called; the result arrives in
        // onQueryGalleryThemeSkinList.
        mPresenter.queryGalleryThemeSkinList();
    }

    private void renderNetworkErrorView(View.OnClickListener onClickListener) {
        errorView.setStyle(ErrorType.Style.NETWORK_ERROR);
        errorView.setVisibility(View.VISIBLE);
        errorView.setButtonClickListener(onClickListener);
    }

    private void renderSystemErrorView(NativeResult nativeResult, View.OnClickListener onClickListener) {
        if (nativeResult.isExceedLimit()) {
            errorView.setStyle(ErrorType.Style.SYSTEM_LIMITING);
        } else {
            errorView.setStyle(ErrorType.Style.SYSTEM_ERROR);
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.setButtonClickListener(onClickListener);
    }

    private void setNewAchieveIcon(boolean hasAchieve) {
        if (hasAchieve) {
            skinNewAchieveIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's layout space, so the bottom bar does not shift.
            skinNewAchieveIv.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewClickInterval(View btnView, int delayMillis) {
        btnView.setClickable(false);

        mContentView.postDelayed(() -> {
            btnView.setClickable(true);
        }, delayMillis);

    }

    private void showProgress(boolean show) {
        if (progressDialog == null) {
            return;
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.cancel();
        }
    }

    /**
     * Adds exhibition_version=1 to the given click or exposure params; a null map is ignored.
     */
    private void makeEditSpmParams(Map<String, String> spm) {
        if (spm == null) {
            return;
        }

        try {
            spm.put("exhibition_version", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exposeEventTrack() {
        Map<String, String> spmParam = new HashMap<>();
        makeEditSpmParams(spmParam);
        SpmManager.expose(bottomThemeLl, "a2811.b37282.c95588.d197573", spmParam);
        SpmManager.expose(introductionDetailTv, "a2811.b37282.c95588.d197574", spmParam);
    }


    private void publishSucceed() {
        Intent intent = new Intent();
        // Returns result code 20006 with an empty intent to the activity that opened this screen,
        // then closes it.
        requireActivity().setResult(20006, intent);
        requireActivity().finish();
    }

    @Override
    public GalleryEditContract.View getBaseView() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_edit_fragment;
    }
}
