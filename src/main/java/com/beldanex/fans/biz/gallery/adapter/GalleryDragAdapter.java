/*
 * Binds a list of gallery item models to thumbnail rows, each with its image, an item-type badge
 * drawn by GalleryUtils and a delete button. setData keeps the caller's list by reference, so a
 * delete click removes the item from that same list object. The click then updates the rows in
 * place and passes the remaining count to an optional ItemDeleteListener. getData hands back that
 * list with deletions applied, or a new empty list when none was set.
 */
package com.beldanex.fans.biz.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.uiwidget.FansImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryDragAdapter extends RecyclerView.Adapter<GalleryDragAdapter.ViewHolder> {

    /**
     * Shared with the caller: deletions in onBindViewHolder change this same object, and null
     * means there are no rows.
     */
    private List<GalleryThemeItemModel> galleryList;
    private Context mContext;
    private ItemDeleteListener itemDeleteListener;
    public GalleryDragAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<GalleryThemeItemModel> galleryList) {
        this.galleryList = galleryList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 先定义好每个 Item 容器的布局，然后再使用 LayoutInflater 去映射到控件。
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_drag_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GalleryThemeItemModel item = galleryList.get(position);
        holder.iv.setImageUrl(item.miniImageUrl);

        GalleryUtils.renderNftTypeIv(holder.nftTypeIv, item.nftType);
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpmManager.expose(mContext, "a2811.b37379.c95772.d197941");
                SpmManager.click(mContext, "a2811.b37379.c95772.d197941");
                // Removes by object equality rather than by index, so the model captured at bind
                // time is the one taken out.
                galleryList.remove(item);
                notifyItemRemoved(position);
                // Rebinds every row after the removed one so each gets a new click handler holding
                // its shifted position; with five items and position 1 deleted, this refreshes
                // positions 1 to 3 of the remaining four.
                notifyItemRangeChanged(position, galleryList.size() - position);
                if (itemDeleteListener != null) {
                    itemDeleteListener.onItemDelete(galleryList == null ? 0 : galleryList.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList == null ? 0 : galleryList.size();
    }

    public List<GalleryThemeItemModel> getData() {
        return galleryList == null ? new ArrayList<>() : galleryList;
    }

    public void setItemDeleteListener(ItemDeleteListener listener) {
        this.itemDeleteListener = listener;
    }

    public interface ItemDeleteListener {
        void onItemDelete(int size);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FansImageView iv;
        ImageView deleteIv;
        ImageView nftTypeIv;

        public ViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.gallery_drag_item_iv);
            nftTypeIv = view.findViewById(R.id.gallery_drag_item_type_iv);
            deleteIv = view.findViewById(R.id.gallery_drag_item_delete_iv);
        }
    }
}
