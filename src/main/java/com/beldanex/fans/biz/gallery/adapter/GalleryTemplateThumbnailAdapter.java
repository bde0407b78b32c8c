/*
 * Shows theme skin thumbnails with a lock icon for locked skins, a badge for newly earned ones and
 * a border on the selected one. setData picks the starting selection by skin id. A tap on an
 * unlocked skin moves the selection and rebinds every row, and the bind of the selected row clears
 * its new badge, reports the visit to GalleryManager and calls OnItemSelectListener. Taps on
 * locked skins only show their unlock requirement.
 */
package com.beldanex.fans.biz.gallery.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeSkinModel;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.FansToastUtil;

import java.util.List;

public class GalleryTemplateThumbnailAdapter extends RecyclerView.Adapter<GalleryTemplateThumbnailAdapter.ViewHolder> {
    private static final String TAG = "TemplateThumbnail";

    private List<GalleryThemeSkinModel> data;
    /**
     * Position that was selected before the last click.
     */
    private int lastSelectPosition = -1;
    /**
     * Starts at 0, so the first skin is selected until setData resolves an id.
     */
    private int currentSelectPosition = getDefaultPosition();
    private OnItemSelectListener onItemSelectListener;

    public void setData(List<GalleryThemeSkinModel> data, String selectedSkinId) {
        // A null list is ignored, and the previous data and selection stay.
        if (data == null) return;
        this.data = data;
        // Runs after data is assigned because getPositionById scans the new list.
        this.currentSelectPosition = getPositionById(selectedSkinId);
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_template_thumbnail_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data == null) {
            Log.e(TAG, "onBindViewHolder, skin list is null");
            return;
        }

        if (position >= data.size()) {
            Log.e(TAG, "onBindViewHolder, position is out of bounds");
            return;
        }

        GalleryThemeSkinModel item = data.get(position);
        if (item == null) {
            Log.e(TAG, "onBindViewHolder, skin model is null");
            return;
        }

        holder.getThumbnailIv().setImageUrl(item.thumbnailImgUrl);
        // Lock and new-achievement icons are shown or hidden on every bind to match the model.
        if (!NativeResult.getValue(item.isUnlock)) {
            holder.getLockIv().setVisibility(View.VISIBLE);
        } else {
            holder.getLockIv().setVisibility(View.INVISIBLE);
        }
        if (NativeResult.getValue(item.recentAchieve)) {
            holder.getNewAchievedIconIv().setVisibility(View.VISIBLE);
        } else {
            holder.getNewAchievedIconIv().setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (!NativeResult.getValue(item.isUnlock)) {
                FansToastUtil.showTips(item.unlockDemand);
                return;
            }
            // The adapter position is read at tap time rather than captured from this bind, so the
            // stored selection matches the row as it is now.
            lastSelectPosition = currentSelectPosition;
            currentSelectPosition = holder.getAdapterPosition();
            // A full refresh is used so both the old and the new row redraw their borders.
            notifyDataSetChanged();
        });

        // A locked skin can still be the current position if setData named it; it then shows a
        // failure message and gets no border.
        if (position == currentSelectPosition) {
            if (!NativeResult.getValue(item.isUnlock)) {
                FansToastUtil.showBizFailed(item.unlockDemand);
                holder.setSelect(false);
                return;
            }
            // Clearing recentAchieve on the model after reporting means later rebinds of this row
            // don't report the visit again.
            if (NativeResult.getValue(item.recentAchieve)) {
                holder.getNewAchievedIconIv().setVisibility(View.INVISIBLE);
                GalleryManager.getInstance().updateGalleryThemeSkinVisitStatus(item.skinId, item.skinType, null);
                item.recentAchieve = false;
            }
            holder.setSelect(true);
            // The listener runs on every bind of the selected row, including rebinds from
            // scrolling or refreshes, not only after a tap.
            if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect(holder, position);
            }
        } else {
            // Every position other than the current selection has its border reset.
            holder.setSelect(false);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public int getCurrentSelectPosition() {
        // A negative position, such as RecyclerView.NO_POSITION read during a tap, is reported as
        // 0.
        return currentSelectPosition < 0 ? getDefaultPosition() : currentSelectPosition;
    }

    private int getDefaultPosition() {
        return 0;
    }

    /**
     * An empty id, or one that matches no skin, selects position 0; otherwise the first skin with
     * an equal skinId wins.
     */
    private int getPositionById(String selectedSkinId) {
        if (TextUtils.isEmpty(selectedSkinId)) {
            return getDefaultPosition();
        }
        for (int i = 0; i < data.size(); ++i) {
            GalleryThemeSkinModel skin = data.get(i);
            if (selectedSkinId.equals(skin.skinId)) {
                return i;
            }
        }
        return getDefaultPosition();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private FansImageView thumbnailIv;
        private ImageView newAchievedIconIv;
        private FansImageView lockIv;
        private FrameLayout borderFl;

        public ViewHolder(View view) {
            super(view);
            thumbnailIv = view.findViewById(R.id.gallery_template_thumbnail);
            newAchievedIconIv = view.findViewById(R.id.gallery_template_new_icon);
            lockIv = view.findViewById(R.id.gallery_template_lock_icon);
            borderFl = view.findViewById(R.id.gallery_template_thumbnail_border_fl);
        }

        public FansImageView getThumbnailIv() {
            return thumbnailIv;
        }

        public ImageView getNewAchievedIconIv() {
            return newAchievedIconIv;
        }

        public FansImageView getLockIv() {
            return lockIv;
        }

        /**
         * INVISIBLE rather than GONE keeps the border frame's layout space whether or not the row
         * is selected.
         */
        public void setSelect(boolean select) {
            if (select) {
                borderFl.setVisibility(View.VISIBLE);
            } else {
                borderFl.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(ViewHolder holder, int position);
    }
}
