/*
 * Holds a list of NetworkSticker records handed in from outside, inflates one cell per record and
 * fills it with the record's icon and event name. Taps on a cell go to a single listener together
 * with the record and its current position. The list and the listener can be swapped at any time,
 * and new cell contents appear on the next bind.
 */
package com.netease.insightar.sdk.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.insightar.R;
import com.netease.insightar.sdk.data.model.sticker.NetworkSticker;

import java.util.List;

/**
 * Grid of the stickers offered in the InsightAR app: preview and name per cell.
 */
public class MoreStickerAdapter extends RecyclerView.Adapter<MoreStickerAdapter.Holder> {
    private List<NetworkSticker> data;
    private AdapterCallbacks.OnItemClickListener listener;

    /**
     * Kept by reference and without a notify call, so the caller refreshes the adapter after
     * replacing the list.
     */
    public void setData(List<NetworkSticker> data) {
        this.data = data;
    }

    public void setOnItemClickListener(AdapterCallbacks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can be shown before data arrives.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.insight_ar_more_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final NetworkSticker sticker = data.get(position);
        // Without an icon URL the cell gets the placeholder, which also replaces any image left
        // over from a recycled cell.
        if (sticker.getIconUrl() != null) {
            Glide.with(holder.icon).load(sticker.getIconUrl()).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.insight_ar_sticker_placeholder);
        }
        holder.name.setText(sticker.getEventName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, since the cell may have moved after it was
                    // bound.
                    listener.onItemClick(v, sticker, holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.insight_more_sticker_icon);
            name = itemView.findViewById(R.id.insight_more_sticker_name);
        }
    }
}
