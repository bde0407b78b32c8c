/*
 * Binds a list of StickerInfo records into strip rows through one layout. Each row's spinner,
 * badge and new mark are derived from the record's download, resource and selection state. Taps
 * are reported with the record (null for the trailing entry) and the row's current position. The
 * list and the listener are set from outside and take effect on the next bind.
 */
package com.netease.insightar.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.insightar.R;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

import java.util.List;

/**
 * Rows of the sticker strip: one per sticker, then the "more" entry one past the last. A row shows
 * a progress spinner while its sticker downloads or unpacks, a download (or retry after an error)
 * badge while its resource is not ready, and a "new" dot until the sticker is first chosen.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    private final Context context;
    private List<StickerInfo> data;
    private AdapterCallbacks.OnItemClickListener listener;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<StickerInfo> data) {
        this.data = data;
    }

    public void setOnItemClickListener(AdapterCallbacks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The trailing entry is added only when there is at least one sticker, so 3 stickers give
        // 4 rows and an empty or null list gives none.
        return data == null || data.isEmpty() ? 0 : data.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.insight_ar_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Any position at or past the list's end binds the trailing entry, e.g. position 3 when
        // there are 3 stickers.
        final StickerInfo sticker = position < data.size() ? data.get(position) : null;
        // Hides every state view so that a recycled sticker row does not carry its marks onto the
        // entry.
        if (sticker == null) {
            holder.icon.setImageResource(R.drawable.insight_ar_sticker_more);
            holder.badge.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.newMark.setVisibility(View.GONE);
        } else {
            if (sticker.getIconUrl() != null) {
                Glide.with(context).load(sticker.getIconUrl()).into(holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.insight_ar_sticker_placeholder);
            }
            boolean ready = sticker.isResourceReady();
            // DOWNLOAD_DONE without a ready resource means the file arrived but is not unpacked
            // yet, so the row still counts as busy.
            boolean busy = !ready && (sticker.isDownloading() || sticker.getDownloadState() == StickerInfo.DOWNLOAD_DONE);
            holder.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
            // The badge shows only when the row is neither ready nor busy. A DOWNLOAD_ERROR row
            // gets the retry image and a DOWNLOAD_NONE row gets the download image.
            holder.badge.setVisibility(ready || busy ? View.GONE : View.VISIBLE);
            holder.badge.setImageResource(sticker.getDownloadState() == StickerInfo.DOWNLOAD_ERROR
                    ? R.drawable.insight_ar_sticker_retry : R.drawable.insight_ar_sticker_download);
            holder.newMark.setVisibility(sticker.isSelected() ? View.GONE : View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The adapter position is read at tap time because rows may have shifted since
                    // this bind.
                    listener.onItemClick(v, sticker, holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView badge;
        final View progress;
        final View newMark;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.insight_sticker_icon);
            badge = itemView.findViewById(R.id.insight_sticker_badge);
            progress = itemView.findViewById(R.id.insight_sticker_progress);
            newMark = itemView.findViewById(R.id.insight_sticker_new);
        }
    }
}
