/*
 * Lets the user pick a gallery skin template of one type (2D by default, or as passed in) from a
 * horizontal thumbnail strip, and hands the choice back to the calling activity. The chosen skin's
 * image and name are shown in a larger preview. A skin list passed in the arguments is shown
 * directly; otherwise the presenter is asked to query one, and its success or failure callback
 * either fills the adapter or shows the error view with a retry. Save and cancel both finish the
 * activity through onResult, which reads the adapter's current position against templateSkinList,
 * so the save bar stays unclickable until a non-empty list is present. Page, exposure and click
 * events are logged per skin type.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.adapter.GalleryTemplateThumbnailAdapter;
import com.beldanex.fans.biz.gallery.contract.GalleryTemplateContract;
import com.beldanex.fans.biz.gallery.presenter.GalleryTemplatePresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeSkinModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileGalleryThemeSkinQueryResult;
import com.beldanex.fans.uiwidget.FansImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryTemplateFragment extends BaseMvpFragment<GalleryTemplateContract.View, GalleryTemplateContract.Presenter> implements GalleryTemplateContract.View {
    private TextView cancelTv;
    private TextView saveTv;
    private TextView titleTv;
    private FansImageView templateDisplayIv;
    private TextView templateTypeTv;
    private TextView templateNameTv;
    private FansRecycleView recycleView;
    private FansErrorView errorView;
    private GalleryTemplateThumbnailAdapter adapter;

    /**
     * Defaults to 2D and onParseArguments replaces it; the tracking methods log nothing for values
     * other than 2D or 3D.
     */
    private String skinType = "2D";

    /**
     * Holds either the list from the arguments or the latest non-empty query result; null means
     * nothing is loaded yet, and save stays unclickable while it is null or empty.
     */
    private List<GalleryThemeSkinModel> templateSkinList;
    /**
     * Skin id from the arguments, handed to the adapter with every setData call and used as the
     * exposure parameter; it may be null when the caller passed none.
     */
    private String selectSkinId;


    @Override
    public void onParseArguments(Bundle bundle) {
        super.onParseArguments(bundle);
        skinType = bundle.getString("skinType", "2D");
        try {
            // Unchecked cast; if it throws, the list stays null and initRecycleView falls back to
            // querying the presenter.
            templateSkinList = (List<GalleryThemeSkinModel>) bundle.getSerializable("skinList");
        } catch (Exception e) {

        }
        selectSkinId = bundle.getString("gallery_key_skin_id");
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        errorView = mContentView.findViewById(R.id.gallery_template_fev);
        errorView.setPageName("/gallery/skin");
        cancelTv = mContentView.findViewById(R.id.gallery_bar_left_tv);
        cancelTv.setOnClickListener((view) -> {
            cancelEventTrack();
            onResult(Activity.RESULT_CANCELED);
        });
        saveTv = mContentView.findViewById(R.id.gallery_bar_right_btn);
        saveTv.setOnClickListener((view) -> {
            // Logs the selected skin id before onResult finishes the activity.
            saveEventTrack(templateSkinList.get(adapter.getCurrentSelectPosition()).skinId);
            onResult(Activity.RESULT_OK);
        });
        titleTv = mContentView.findViewById(R.id.gallery_bar_center_tv);
        titleTv.setText(R.string.gallery_select_template);
        templateDisplayIv = mContentView.findViewById(R.id.gallery_template_display_iv);
        templateTypeTv = mContentView.findViewById(R.id.gallery_template_type_tv);
        templateTypeTv.setText(skinType);
        templateNameTv = mContentView.findViewById(R.id.gallery_template_name_tv);
        // Must run after saveTv's listener is set, because setOnClickListener makes a view
        // clickable again; the setClickable(false) calls inside only stick when they come later.
        initRecycleView();
        pageCreateEventTrack();
    }

    @Override
    public void onResume() {
        super.onResume();
        exposeEventTrack();
    }

    @Override
    public boolean onBackPressed() {
        onResult(Activity.RESULT_CANCELED);
        return true;
    }

    /**
     * Builds the result Intent and finishes the host activity. RESULT_OK returns the id and
     * maxItemCount of the skin at the adapter's selected position, which needs a non-empty
     * templateSkinList. Both codes carry the new-achievement flag.
     */
    private void onResult(int resultCode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        switch (resultCode) {
            case Activity.RESULT_OK:
                bundle.putString("gallery_key_skin_id", templateSkinList.get(adapter.getCurrentSelectPosition()).skinId);
                bundle.putInt("gallery_key_max_item", templateSkinList.get(adapter.getCurrentSelectPosition()).maxItemCount);
                bundle.putBoolean("gallery_key_new_achieve", getNewAchieve());
                break;
            case Activity.RESULT_CANCELED:
                bundle.putBoolean("gallery_key_new_achieve", getNewAchieve());
                break;
        }
        data.putExtras(bundle);
        requireActivity().setResult(resultCode, data);
        requireActivity().finish();
    }

    @Override
    public GalleryTemplateContract.View getBaseView() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_template_fragment;
    }

    @Override
    public GalleryTemplateContract.Presenter onCreatePresenter() {
        return new GalleryTemplatePresenter();
    }

    @Override
    public void onQueryGalleryTemplateSkinListSuccess(MobileGalleryThemeSkinQueryResult result) {
        if (result.skinList != null && result.skinList.size() > 0) {
            saveTv.setClickable(true);
            // The adapter must get the list before getCurrentSelectPosition is read below, since
            // the preview index comes from the adapter.
            adapter.setData(result.skinList, getSelectSkinId());
            templateSkinList = result.skinList;
            updateDisplayImageAndName(adapter.getCurrentSelectPosition());
            errorView.setVisibility(View.INVISIBLE);
        } else {
            // An empty or null skin list is handled as a failure with code 3, so the user sees the
            // system-error style and a retry button.
            onQueryGalleryTemplateSkinListFail(new NativeResult(NativeResult.Type.ERROR_CODE, 3, "发生未知错误"));
        }
    }

    @Override
    public void onQueryGalleryTemplateSkinListFail(NativeResult nativeResult) {
        // Code 7 selects the network-error style. Otherwise an exceeded limit selects the limiting
        // style, and every other failure gets the system-error style.
        if (nativeResult.code == 7) {
            errorView.setStyle(ErrorType.Style.NETWORK_ERROR);
        } else if (nativeResult.isExceedLimit()) {
            errorView.setStyle(ErrorType.Style.SYSTEM_LIMITING);
        } else {
            errorView.setStyle(ErrorType.Style.SYSTEM_ERROR);
        }
        errorView.setVisibility(View.VISIBLE);
        // Retry repeats the same query for the current skinType; a later success hides the error
        // view again.
        errorView.setButtonClickListener(v -> mPresenter.queryGalleryTemplateSkinList(skinType));
    }


    /**
     * Reads from templateSkinList rather than the adapter, so the index must be valid for the list
     * last assigned to that field.
     */
    private void updateDisplayImageAndName(int selectPosition) {
        templateDisplayIv.setImageUrl(templateSkinList.get(selectPosition).thumbnailImgUrl);
        templateNameTv.setText(templateSkinList.get(selectPosition).skinName);
    }

    private void initRecycleView() {
        recycleView = mContentView.findViewById(R.id.gallery_template_thumbnail_rv);
        adapter = new GalleryTemplateThumbnailAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(adapter);
        // Each selection in the strip refreshes the large preview and the name.
        adapter.setOnItemSelectListener((viewHolder, position) -> {
            updateDisplayImageAndName(position);
        });
        // A passed-in list skips the query; otherwise the result arrives later through the success
        // or fail callback.
        if (templateSkinList != null) {
            adapter.setData(templateSkinList, getSelectSkinId());
        } else {
            mPresenter.queryGalleryTemplateSkinList(skinType);
            saveTv.setClickable(false);
        }
        // A non-null but empty passed-in list is not queried again, so save stays disabled and no
        // preview is shown.
        if (templateSkinList != null && templateSkinList.size() > 0) {
            updateDisplayImageAndName(adapter.getCurrentSelectPosition());
        } else {
            saveTv.setClickable(false);
        }
    }

    /**
     * Returns true as soon as any skin's recentAchieve resolves true through
     * NativeResult.getValue; for example, three skins with only the second flagged return true on
     * the second iteration. A null list gives false.
     */
    private boolean getNewAchieve() {
        if (templateSkinList == null) {
            return false;
        }
        for (GalleryThemeSkinModel skin : templateSkinList) {
            if (NativeResult.getValue(skin.recentAchieve)) {
                return true;
            }
        }
        return false;
    }

    private String getSelectSkinId() {
        return selectSkinId;
    }


    void pageCreateEventTrack() {
        switch (skinType) {
            case "2D":
                SpmManager.onPageCreate(this, "a2811.b37365");
                break;
            case "3D":
                SpmManager.onPageCreate(this, "a2811.b37381");
                break;
        }
    }

    /**
     * Runs from onResume, so exposures are logged on every resume, with the current selectSkinId
     * as the parameter.
     */
    void exposeEventTrack() {
        Map<String, String> params = new HashMap<>();
        switch (skinType) {
            case "2D":
                SpmManager.expose(this, "a2811.b37365.c95724");
                SpmManager.expose(cancelTv, "a2811.b37365.c95724.d197840");
                SpmManager.expose(saveTv, "a2811.b37365.c95724.d197841");
                params.put("2d_skin_type", getSelectSkinId());
                SpmManager.expose(recycleView, "a2811.b37365.c95724.d197845", params);
                break;
            case "3D":
                SpmManager.expose(this, "a2811.b37381.c95773");
                SpmManager.expose(cancelTv, "a2811.b37381.c95773.d197943");
                SpmManager.expose(saveTv, "a2811.b37381.c95773.d197942");
                params.put("3d_skin_type", getSelectSkinId());
                break;
        }

    }

    void onSkinClickEventTrack(String skinId) {
    }

    /**
     * Logs a save click with the chosen skin id, under the parameter key for the current skin
     * type.
     */
    void saveEventTrack(String skinId) {
        Map<String, String> params = new HashMap<>();
        switch (skinType) {
            case "2D":
                params.put("2d_skin_type", skinId);
                SpmManager.click(saveTv, "a2811.b37365.c95724.d197841", params);
                break;
            case "3D":
                params.put("3d_skin_type", skinId);
                SpmManager.click(saveTv, "a2811.b37381.c95773.d197942", params);
                break;
        }
    }

    void cancelEventTrack() {
        switch (skinType) {
            case "2D":
                SpmManager.click(cancelTv, "a2811.b37365.c95724.d197840");
                break;
            case "3D":
                SpmManager.click(cancelTv, "a2811.b37381.c95773.d197943");
                break;
        }
    }


}
