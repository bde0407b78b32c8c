/*
 * Shows gallery items in a grid with a trailing footer row and lets the user pick items up to a
 * limit, numbering picks in the order they are made. setData supplies the items and those already
 * in use; in-use items are drawn with an overlay and can't be tapped, and setMaxSelect sets the
 * cap. A tap goes through renderCheckStatus, which updates selectList, the position map and each
 * pick's index. removeFromSelectList renumbers later picks and rebinds rows so their number badges
 * follow, and getSelectList returns the picks in order.
 */
package com.beldanex.fans.biz.gallery.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.ToastUtil2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GallerySelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer type is used only for the last adapter position, which getItemCount adds after
     * the items.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    public final int LOAD_SUCCESS = 0;
    public final int LOAD_FAILURE = 1;

    private int loadState = LOAD_SUCCESS;
    private Context mContext;
    private List<GalleryThemeItemModel> galleryList;
    private ItemClickListener mClickListener;
    /**
     * Maps an adapter position to its selected flag; only true is ever stored and deselecting
     * removes the entry, so presence alone marks a picked row.
     */
    private Map<Integer, Boolean> map;
    /**
     * Picks in the order made; each item's index field is its 1-based place in this list.
     */
    private List<GalleryThemeItemModel> selectList;
    private List<GalleryThemeItemModel> inUseList;
    /**
     * Lowest position picked since setData, or the list size when nothing has been picked;
     * removals rebind from here to the last item.
     */
    private int firstSelectIndex;
    /**
     * Stays 0 until setMaxSelect is called, and with 0 the limit check in renderCheckStatus
     * refuses every new pick.
     */
    private int maxSelect;
    private View.OnClickListener reloadListener;

    public GallerySelectAdapter(Context context) {
        this.mContext = context;
        if (selectList == null) {
            selectList = new LinkedList<>();
        }
        map = new HashMap<>();
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setData(List<GalleryThemeItemModel> galleryList, List<GalleryThemeItemModel> inUseList) {
        this.galleryList = galleryList;
        this.inUseList = inUseList;
        // galleryList must not be null here. The selection list and the position map are left as
        // they were.
        this.firstSelectIndex = galleryList.size();
        notifyDataSetChanged();
    }

    /**
     * Null or empty lists are ignored and the current items stay; selections and firstSelectIndex
     * are not touched.
     */
    public void refreshData(List<GalleryThemeItemModel> galleryList) {
        if (galleryList != null && galleryList.size() > 0) {
            this.galleryList = galleryList;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_select_item, parent, false);
            return new RecyclerViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (galleryList == null) {
            return;
        }

        if (holder instanceof RecyclerViewHolder) {
            RecyclerViewHolder rvholder = (RecyclerViewHolder) holder;
            GalleryThemeItemModel item = galleryList.get(position);
            rvholder.iv.setImageUrl(item.miniImageUrl);
            GalleryUtils.renderNftTypeIv(rvholder.nftTypeIv, item.nftType);

            // Items whose key matches one in inUseList get the overlay and in-use label, lose the
            // check mark and number, and have their click listener cleared so a recycled holder
            // doesn't keep an old one.
            if (isModelInList(item, inUseList)) {
                if (rvholder.checkIv != null) {
                    rvholder.checkIv.setVisibility(View.GONE);
                }
                if (rvholder.tv != null) {
                    rvholder.tv.setVisibility(View.GONE);
                }
                if (rvholder.v != null) {
                    rvholder.v.setVisibility(View.VISIBLE);
                }
                if (rvholder.inUseTv != null) {
                    rvholder.inUseTv.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(null);
                return;
            }
            // Reverses the in-use state a recycled holder may carry over from a previous bind.
            if (rvholder.inUseTv != null) {
                rvholder.inUseTv.setVisibility(View.GONE);
            }
            if (rvholder.checkIv != null) {
                rvholder.checkIv.setVisibility(View.VISIBLE);
            }

            // Selection state comes from the map, not the holder, so a recycled view shows the
            // right number for whatever position it now holds.
            if (map != null && map.containsKey(position) && map.get(position)) {
                showNumberAndV(rvholder, true);
                rvholder.tv.setText(String.valueOf(item.index));
            } else {
                showNumberAndV(rvholder, false);
            }

            // Each rebind replaces this listener, so a tap acts on the position and item of the
            // most recent bind.
            holder.itemView.setOnClickListener(view -> {
                renderCheckStatus(rvholder, item, position);
            });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder vholder = (FootViewHolder) holder;
            switch (loadState) {
                case LOAD_SUCCESS:
                    vholder.llEnd.setVisibility(View.INVISIBLE);
                    break;
                case LOAD_FAILURE:
                    vholder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Makes the footer span the full row while each item takes one cell; with three spans,
            // items fill three per row and the footer takes a row alone.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbLoading;
        TextView tvLoading;
        TextView footerTv;
        LinearLayout llEnd;

        FootViewHolder(View view) {
            super(view);
            pbLoading = view.findViewById(R.id.pb_loading);
            tvLoading = view.findViewById(R.id.tv_loading);
            footerTv = view.findViewById(R.id.footer_tv);
            llEnd = view.findViewById(R.id.ll_end);

            // Colors the first eight characters of the error text, so the string resource must be
            // at least eight characters long or setSpan throws.
            if (mContext != null && footerTv != null) {
                String oriText = mContext.getString(R.string.gallery_load_page_error);
                SpannableString spannableText = new SpannableString(oriText);
                ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.zero_point_eight_white));
                spannableText.setSpan(span, 0, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                footerTv.setText(spannableText);
            }

            // The reload listener is attached only when it was set before this holder is built and
            // footerTv is visible at that moment; a later setReloadListener call doesn't reach
            // footers already created.
            if (reloadListener != null && footerTv != null && footerTv.getVisibility() == View.VISIBLE) {
                footerTv.setOnClickListener(reloadListener);
            }
        }
    }

    /**
     * Toggles the tapped row: a picked position is deselected and the rest renumbered through
     * removeFromSelectList, otherwise a new pick is added if the cap allows it.
     */
    private void renderCheckStatus(RecyclerViewHolder holder, GalleryThemeItemModel item, int position) {
        if (map != null && map.containsKey(position) && map.get(position)) {
            showNumberAndV(holder, false);
            removeFromSelectList(item);
            map.remove(position);
        } else {
            // In-use items count toward the cap: with maxSelect 9 and three in use, the seventh
            // new pick is refused with a toast.
            if (selectList.size() + inUseList.size() >= maxSelect) {
                ToastUtil2.showToast(mContext, String.format(mContext.getString(R.string.gallery_out_of_total), maxSelect));
                return;
            }
            showNumberAndV(holder, true);
            // The new pick is numbered after the existing ones, so with two picks already made it
            // gets 3.
            item.index = selectList.size() + 1;
            selectList.add(item);
            holder.tv.setText(String.valueOf(item.index));

            if (firstSelectIndex > position) {
                firstSelectIndex = position;
            }
            map.put(position, true);

            // Tracking parameters depend on ownership: COLLECTION items report their skuId, all
            // others their itemId.
            HashMap<String, String> param = new HashMap<>();
            if (StringUtils.equals("COLLECTION", item.itemOwningType)) {
                param.put("sku_id", item.skuId);
                SpmManager.expose(mContext, "a2811.b37380.c95768.d197932", param);
                SpmManager.click(mContext, "a2811.b37380.c95768.d197932", param);
            } else {
                param.put("item_id", item.itemId);
                SpmManager.expose(mContext, "a2811.b37380.c95767.d197933", param);
                SpmManager.click(mContext, "a2811.b37380.c95767.d197933", param);
            }
        }
    }

    private void removeFromSelectList(GalleryThemeItemModel item) {
        if (item == null) {
            return;
        }

        if (selectList == null || !selectList.contains(item)) {
            return;
        }

        // Picks after the removed one move up a place and get index pos + 1; removing the first of
        // picks numbered 1, 2, 3 leaves the other two numbered 1 and 2.
        int pos = selectList.indexOf(item);
        selectList.remove(item);

        // renumber the remaining selections
        while (pos < selectList.size()) {
            selectList.get(pos).index = pos + 1;
            pos++;
        }

        // Rebinds from the lowest picked position to the last item so every shown number reflects
        // the new indexes; the footer lies outside this range.
        notifyItemRangeChanged(firstSelectIndex, galleryList.size() - firstSelectIndex);
    }

    /**
     * Finds the adapter position of the first item with the same key by a linear scan, returning
     * -1 when the list is empty or no key matches.
     */
    private int getRecyclerViewIndex(GalleryThemeItemModel item) {
        if (galleryList == null || galleryList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < galleryList.size(); i++) {
            if (StringUtils.equals(galleryList.get(i).key, item.key)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Picked rows get the checked icon, the overlay and the number; unpicked rows get the
     * unchecked icon, a hidden overlay that keeps its space, and no number.
     */
    private void showNumberAndV(RecyclerViewHolder holder, boolean isShow) {
        if (holder == null) {
            return;
        }

        if (holder.checkIv != null) {
            holder.checkIv.setImageResource(isShow ? R.drawable.gallery_select_item_checked : R.drawable.gallery_select_item_unchecked);
        }
        if (holder.v != null) {
            holder.v.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        if (holder.tv != null) {
            holder.tv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, so with four items positions 0 to 3 are items and 4 is
        // the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return galleryList == null ? 0 : galleryList.size() + 1;
    }

    /**
     * Compares by key, not by object identity, so a separately loaded copy of an in-use item still
     * matches.
     */
    private boolean isModelInList(GalleryThemeItemModel item, List<GalleryThemeItemModel> items) {
        if (item != null && items != null && items.size() > 0) {
            for (GalleryThemeItemModel i : items) {
                if (StringUtils.equals(i.key, item.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public List<GalleryThemeItemModel> getSelectList() {
        // Returns the live list, so the caller sees later picks and removals.
        return selectList == null ? new LinkedList<>() : selectList;
    }

    public void setReloadListener(View.OnClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FansImageView iv;
        ImageView nftTypeIv;
        ImageView checkIv;
        TextView tv;
        View v;
        TextView inUseTv;

        public RecyclerViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.gallery_select_item_iv);
            nftTypeIv = view.findViewById(R.id.gallery_select_item_type_iv);
            checkIv = view.findViewById(R.id.gallery_select_item_check_iv);
            tv = view.findViewById(R.id.gallery_select_item_number_tv);
            v = view.findViewById(R.id.gallery_select_item_v);
            inUseTv = view.findViewById(R.id.gallery_select_bottom_show_tv);

            // This empty listener is replaced by the one set on itemView in onBindViewHolder, or
            // cleared there for in-use items.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int selectSize);
    }
}
