/*
 * A screen for reordering and removing a gallery's items before they are saved. The starting list,
 * the item cap and the caller's tag come in as intent extras. A four-column grid shows the list,
 * and an ItemTouchHelper reports drags to itemTouchOnMove, which moves the item in galleryList.
 * The bottom bar hands the current list to the select screen and onActivityResult takes the
 * returned list back. The save button wraps the adapter's data in galleryEditModel and finishes
 * with a result code that depends on whether the caller was 3D. An empty list shows an empty-state
 * FansErrorView.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.commonerror.ErrorType;
import com.beldanex.fans.biz.commonerror.FansErrorView;
import com.beldanex.fans.biz.gallery.adapter.GalleryDragAdapter;
import com.beldanex.fans.biz.gallery.contract.GalleryDragContract;
import com.beldanex.fans.biz.gallery.draganddrop.adapter.GalleryItemTouchHelperCallback;
import com.beldanex.fans.biz.gallery.draganddrop.interfaces.CallbackItemTouch;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.biz.gallery.presenter.GalleryDragPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.util.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊编辑（拖拽排序）页面
 */
public class GalleryDragFragment extends BaseMvpFragment<GalleryDragContract.View, GalleryDragContract.Presenter> implements GalleryDragContract.View, CallbackItemTouch, View.OnClickListener {

    private TextView titleCancelTv;
    private TextView titleSaveTv;
    private TextView titleCenterTv;
    private RecyclerView rv;
    /**
     * Default cap of 16; it is replaced by the intent value when that extra is present.
     */
    private int maxSelect = 16;

    private RelativeLayout bottomRl;
    private GalleryDragAdapter adapter;
    private FansErrorView errorView;
    private RelativeLayout firstEnterRl;

    /**
     * Caller tag from the intent; only the value "3D" changes the result code that done sends.
     */
    private String from;
    /**
     * Handed to the adapter with setData; itemTouchOnMove edits it in place, and addGallery and
     * onActivityResult read and replace it.
     */
    private List<GalleryThemeItemModel> galleryList;
    /**
     * Goes back and forth through the select screen and the result; done and addGallery overwrite
     * its itemList before sending it.
     */
    private GalleryEditModel galleryEditModel;

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        firstEnterRl = mContentView.findViewById(R.id.gallery_drag_fragment_first_rl);
        errorView = mContentView.findViewById(R.id.gallery_drag_fev);
        errorView.setPageName("/gallery/drag");
        titleCancelTv = mContentView.findViewById(R.id.gallery_bar_left_tv);
        titleCenterTv = mContentView.findViewById(R.id.gallery_bar_center_tv);
        titleSaveTv = mContentView.findViewById(R.id.gallery_bar_right_btn);
        rv = mContentView.findViewById(R.id.gallery_drag_rv);
        bottomRl = mContentView.findViewById(R.id.gallery_drag_fragment_bottom_rl);
        // Shown only when GalleryUtils.showGalleryFirstView returns true for the DRAG entry;
        // tapping it calls notifyGalleryFirstEnterSp in onClick and hides it.
        firstEnterRl.setVisibility(GalleryUtils.showGalleryFirstView(getActivity(), Gallery.entry.DRAG) ? View.VISIBLE : View.GONE);
        titleCenterTv.setText(R.string.gallery_edit);
        titleCancelTv.setOnClickListener(this);
        firstEnterRl.setOnClickListener(this);
        titleSaveTv.setOnClickListener(this);
        bottomRl.setOnClickListener(this);
        adapter = new GalleryDragAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        // Needs the adapter created above, since it fills the adapter and sets its delete
        // listener.
        initIntent();

        // 拖拽排序
        GalleryItemTouchHelperCallback itemTouchHelperCallback = new GalleryItemTouchHelperCallback(this);
        // The callback was given this fragment, so each drag step arrives in itemTouchOnMove.
        ItemTouchHelper touMoveHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touMoveHelper.attachToRecyclerView(rv);

        // Exposure events for the module and its three buttons; the same ids are sent as clicks in
        // done, onClick and addGallery.
        SpmManager.expose(this, "a2811.b37379.c95772");

        // 1 完成
        SpmManager.expose(this, "a2811.b37379.c95772.d197938");

        // 2取消拖拽
        SpmManager.expose(this, "a2811.b37379.c95772.d197939");

        // 3.添加藏品
        SpmManager.expose(this, "a2811.b37379.c95772.d197940");
    }

    private void initIntent() {
        // Without extras nothing is loaded: galleryList stays null and the empty state is not
        // rendered, though galleryEditModel is still created below.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            // An exception here, such as a ClassCastException from a payload of another type, is
            // printed, and a list still null becomes empty below.
            try {
                // A missing key keeps the default cap.
                maxSelect = bundle.getInt("gallery_bundle_key_max_select", maxSelect);
                from = bundle.getString("gallery_bundle_key_from");
                galleryEditModel = (GalleryEditModel) bundle.getSerializable("drag_list");
                if (galleryEditModel != null && galleryEditModel.itemList != null) {
                    galleryList = galleryEditModel.itemList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (galleryList == null) {
                galleryList = new ArrayList<>();
            }
            renderErrorView(galleryList);
            adapter.setData(galleryList);
            adapter.setItemDeleteListener(new GalleryDragAdapter.ItemDeleteListener() {
                @Override
                public void onItemDelete(int position) {
                    // Only a deleted position of 0 or less shows the empty state, through
                    // renderErrorView(null); the list itself is not checked here.
                    if (position <= 0) {
                        renderErrorView(null);
                    }
                }
            });
        }
        // Gives done and addGallery a non-null model to write itemList into.
        if (galleryEditModel == null) {
            galleryEditModel = new GalleryEditModel();
        }
    }

    private void renderErrorView(List<GalleryThemeItemModel> list) {
        // Puts page-specific texts over the CONTENT_EMPTY preset and shows no button; any
        // non-empty list hides the view instead.
        if (list == null || list.size() <= 0) {
            errorView.setStyle(ErrorType.Style.CONTENT_EMPTY);
            errorView.setContent(getString(R.string.collection_load_empty_content));
            errorView.setDetail(getString(R.string.gallery_drag_nothing_select));
            errorView.showButton(false);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b37379";
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }

    @Override
    public GalleryDragContract.Presenter onCreatePresenter() {
        return new GalleryDragPresenter();
    }

    @Override
    public GalleryDragContract.View getBaseView() {
        return this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_drag_fragment;
    }

    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        // Removing and then inserting at the new index shifts the items in between: moving 0 to 2
        // in [A,B,C] gives [B,C,A], and notifyItemMoved animates that same single move.
        galleryList.add(newPosition, galleryList.remove(oldPosition));
        adapter.notifyItemMoved(oldPosition, newPosition);
    }

    private void done() {
        // 完成
        SpmManager.click(this, "a2811.b37379.c95772.d197938");
        // Saves the adapter's current order, copied into a new ArrayList; any from other than "3D"
        // is answered with GALLERY_DRAG.
        List<GalleryThemeItemModel> list = adapter.getData();
        ArrayList<GalleryThemeItemModel> nList = new ArrayList<>();
        nList.addAll(list);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // initIntent supplies an empty model when no "drag_list" model came in with the intent.
        galleryEditModel.itemList = nList;
        bundle.putSerializable("drag_list", galleryEditModel);
        intent.putExtras(bundle);
        // 如果是3D画廊，走其他的 resultCode
        if (StringUtils.equals(Gallery.skin.TYPE_3D, from)) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Gallery.resultCode.GALLERY_DRAG, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gallery_bar_left_tv) {
            // 取消拖拽
            SpmManager.click(this, "a2811.b37379.c95772.d197939");
            // Finishes without calling setResult, so no drag_list goes back to the caller.
            getActivity().finish();
        } else if (id == R.id.gallery_bar_right_btn) {
            done();
        } else if (id == R.id.gallery_drag_fragment_bottom_rl) {
            addGallery();
        } else if (id == R.id.gallery_drag_fragment_first_rl) {
            if (firstEnterRl != null) {
                GalleryUtils.notifyGalleryFirstEnterSp(getActivity(), Gallery.entry.DRAG);
                firstEnterRl.setVisibility(View.GONE);
            }
        }
    }

    private void addGallery() {
        // 3.添加藏品
        SpmManager.click(this, "a2811.b37379.c95772.d197940");
        ArrayList<GalleryThemeItemModel> list = new ArrayList<>();
        if (galleryList != null && galleryList.size() > 0) {
            list.addAll(galleryList);
        }
        // The cap is checked against the current count: with maxSelect 16 and 16 items, the toast
        // shows the cap and the select screen does not open.
        if (list.size() >= maxSelect) {
            ToastUtil2.showToast(getActivity(), String.format(getString(R.string.gallery_out_of_total), maxSelect));
            return;
        }
        Bundle bundle = new Bundle();
        galleryEditModel.itemList = list;
        bundle.putInt("gallery_bundle_key_max_select", (maxSelect <= 0) ? 16 : maxSelect);
        // Tags this fragment as the caller, under the same key this page reads its own tag from.
        bundle.putString("gallery_bundle_key_from", "GalleryDragFragment");
        bundle.putSerializable("in_use_list", galleryEditModel);
        GalleryUtils.startGallerySelect(getActivity(), mActivityLauncher, bundle);
    }

    @Override
    public boolean onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // The result code is not checked; any result with extras is read.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            try {
                GalleryEditModel resultModel = (GalleryEditModel) bundle.getSerializable("drag_list");
                if (resultModel != null) {
                    // A returned model replaces the current one, but its itemList replaces
                    // galleryList only when non-null, so otherwise the old list stays shown.
                    galleryEditModel = resultModel;
                    if (resultModel.itemList != null) {
                        galleryList = resultModel.itemList;
                    }
                }
                renderErrorView(galleryList);
                adapter.setData(galleryList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Passes the result on to the base class and returns its answer unchanged.
        return super.onActivityResult(result);
    }
}
