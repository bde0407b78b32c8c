/*
 * Drives a RecyclerView list of music items in which at most one row is selected, and that row
 * must go through a load cycle before it shows as chosen. Clicks, selectFirst and clearSelection
 * move the selection into selectedPosition and the old one into previousPosition, then rebind
 * every row. onBindViewHolder reads those two positions and the per-row statuses map to pick each
 * row's look, and it fires ItemActionListener callbacks as it goes. The host reports download
 * progress or failure through onLoadProgress and onLoadError. Those methods update the selected
 * row's status and redraw only that row.
 */
package com.beldanex.fans.biz.arrecording.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.R;
import com.beldanex.fans.biz.arrecording.ui.ProgressPieView;

import music.MusicItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncidentalMusicAdapter extends RecyclerView.Adapter<IncidentalMusicAdapter.ViewHolder> {
    // Hot-patch hook: when set, a patched implementation may take over the methods below.
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Load state for the selected row; every other row is reset to INIT whenever it is bound.
     */
    public enum SelectStatus {
        INIT,//初始状态，即未选中
        LOADING,//加载中
        LOAD_ERROR,//加载失败
        LOAD_SUCCESS;//加载成功

        public static ChangeQuickRedirect changeQuickRedirect;
    }

    /**
     * The first setItems call keeps the caller's list by reference, so later calls append to that
     * same list object.
     */
    public List<MusicItem> items;
    /**
     * -1 means there is no earlier selection; a row at this index is drawn unselected on its next
     * bind.
     */
    public int previousPosition = -1;//上一次保存的位置
    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;//当前选中的位置
    /**
     * Progress of the one loading row, shared because only selectedPosition ever loads; a value of
     * 100 or more marks success.
     */
    public int loadProgress = 0;
    /**
     * Keyed by adapter position rather than by item, and rewritten on bind for every row except
     * the selected one.
     */
    public Map<Integer, SelectStatus> statuses = new HashMap<>();
    public ItemActionListener listener;

    public int getItemCount() {
        if (changeQuickRedirect != null) {
            // When the proxy reports the call as supported, its boxed result is unboxed and
            // returned and the body below is skipped; the other methods follow the same pattern.
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2016", new Class[0], Integer.TYPE);
            if (proxyResult.isSupported) {
                return ((Integer) proxyResult.result).intValue();
            }
        }
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public void setItems(List<MusicItem> items, MusicItem defSelect) {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{items, defSelect}, this, changeQuickRedirect, false, "2017", new Class[]{List.class, MusicItem.class}, Void.TYPE).isSupported) {
            // The first call adopts the given list; later calls append to it, so existing rows
            // keep their positions.
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            // Without defSelect, the selection and the statuses are left as they were.
            if (defSelect != null) {
                // The loop has no break, so with duplicate ids the last match wins: ids [a, b, a]
                // with defSelect a select position 2. Every status is reset to INIT along the way,
                // so the selected row requests its load on its next bind.
                for (int i = 0; i < this.items.size(); ++i) {
                    if (this.items.get(i).getId().equals(defSelect.getId())) {
                        selectedPosition = i;
                    }
                    statuses.put(i, SelectStatus.INIT);
                }
            }
            // A full rebind, which is where the listener learns of the default selection through
            // onItemLoadRequested.
            notifyDataSetChanged();
        }
    }

    public IncidentalMusicAdapter() {
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{holder, Integer.valueOf(position)}, this, changeQuickRedirect, false, "2015", new Class[]{ViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            // A position past the end, or an empty list, leaves the holder untouched.
            if (this.items != null && position < this.items.size()) {
                holder.bind(this.items.get(position));
                // Clicks go to onItemClicked, which also receives the position from this bind.
                holder.itemView.setOnClickListener((v) -> {
                    this.onItemClicked(holder, position, v);
                });
                // previousPosition is checked before selectedPosition, so the row that lost the
                // selection is always drawn unselected and its status cleared, even if it was
                // mid-load.
                if (position == this.previousPosition) {
                    this.statuses.put(position, SelectStatus.INIT);
                    holder.setSelectedState(false);
                    // Fires only when the deselection left nothing selected, as after a second tap
                    // on the selected row or after clearSelection. It fires again on every rebind
                    // of this row while that holds.
                    if (this.selectedPosition == -1 && this.listener != null) {
                        this.listener.onItemRestored(this.items.get(this.previousPosition), this.previousPosition);
                    }
                } else if (position == this.selectedPosition) {
                    // The selected row's look follows its status; statuses leave INIT only through
                    // onLoadProgress and onLoadError, and a row with no status yet counts as INIT.
                    SelectStatus status = this.statuses.get(position);
                    switch (status != null ? status : SelectStatus.INIT) {
                        case LOAD_ERROR:
                            holder.showLoadError();
                            break;
                        case LOAD_SUCCESS:
                            holder.setSelectedState(true);
                            break;
                        case LOADING:
                            holder.showLoading(this.loadProgress);
                            break;
                        // INIT means no load has started yet. The listener hears about the old
                        // selection first and is then asked to load this row, which keeps its
                        // current look until progress arrives. Example: with row 0 loaded, a tap
                        // on row 2 sends onItemUnselected(item0, 0), then
                        // onItemLoadRequested(item2, 2).
                        case INIT:
                            if (this.listener != null) {
                                if (this.previousPosition >= 0) {
                                    this.listener.onItemUnselected(this.items.get(this.previousPosition), this.previousPosition);
                                }
                                this.listener.onItemLoadRequested(this.items.get(position), position);
                            }
                    }
                } else {
                    // Resetting every other row discards any status left over from an earlier
                    // selection.
                    this.statuses.put(position, SelectStatus.INIT);
                    holder.setSelectedState(false);
                }

            }
        }
    }

    public IncidentalMusicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parent, viewType}, this, changeQuickRedirect, false, "2014", new Class[]{ViewGroup.class, Integer.TYPE}, IncidentalMusicAdapter.ViewHolder.class);
            if (proxyResult.isSupported) {
                return (IncidentalMusicAdapter.ViewHolder) proxyResult.result;
            }
        }
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_recording_incidental_music_item, parent, false);
        return new IncidentalMusicAdapter.ViewHolder(view);
    }

    private void onItemClicked(IncidentalMusicAdapter.ViewHolder holder, int position, View view) {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{holder, Integer.valueOf(position), view}, this, changeQuickRedirect, false, "2022", new Class[]{IncidentalMusicAdapter.ViewHolder.class, Integer.TYPE, View.class}, Void.TYPE).isSupported) {
            // The position is read again from the holder, since that value reflects changes made
            // after the bind.
            int position1 = holder.getAbsoluteAdapterPosition();
            // A tap on the selected row retries the load if it failed. Otherwise it deselects the
            // row and moves it into previousPosition, so its next bind restores the unselected
            // look and reports onItemRestored.
            if (position1 == this.selectedPosition) {
                if (SelectStatus.LOAD_ERROR.equals(this.statuses.get(this.selectedPosition))) {
                    if (this.listener != null) {
                        this.listener.onItemLoadRequested(this.items.get(position), position);
                    }
                } else {
                    this.previousPosition = this.selectedPosition;
                    this.selectedPosition = -1;
                }
            } else {
                // A tap on another row makes the old selection the previous one. The new row's
                // status is INIT from earlier binds, so its bind requests a load.
                this.previousPosition = this.selectedPosition;
                this.selectedPosition = holder.getAbsoluteAdapterPosition();
            }
            // A full rebind is needed because both the old row and the new row change.
            this.notifyDataSetChanged();
        }
    }

    public void onLoadError(int selectedPosition) {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{selectedPosition}, this, changeQuickRedirect, false, "2020", new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            // Reports for a position that is no longer selected are dropped, so a late error from
            // an abandoned load cannot mark the newly selected row.
            if (selectedPosition == this.selectedPosition) {
                this.statuses.put(selectedPosition, SelectStatus.LOAD_ERROR);
                this.notifyItemChanged(this.selectedPosition);
            }
        }
    }

    public void onLoadProgress(int selectedPosition, int progress) {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{selectedPosition, progress}, this, changeQuickRedirect, false, "2021", new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            if (selectedPosition == this.selectedPosition) {
                this.loadProgress = progress;
                // Example: onLoadProgress(2, 40) while row 2 is selected sets LOADING and draws
                // the pie at 40; onLoadProgress(2, 100) then switches to LOAD_SUCCESS and the
                // selected look.
                if (progress >= 100) {
                    this.statuses.put(selectedPosition, SelectStatus.LOAD_SUCCESS);
                } else {
                    this.statuses.put(selectedPosition, SelectStatus.LOADING);
                }
                this.notifyItemChanged(this.selectedPosition);
            }
        }
    }

    /**
     * Selects position 0 and forgets the earlier selection, so no row is drawn as previous and no
     * onItemUnselected is sent for it. Before any item has arrived the listener is not told, and
     * the first item is selected once it comes.
     */
    public void selectFirst() {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2019", new Class[0], Void.TYPE).isSupported) {
            this.selectedPosition = 0;
            this.previousPosition = -1;
            this.notifyDataSetChanged();
            if (this.listener != null && getItemCount() > 0) {
                this.listener.onItemSelected(this.items.get(this.selectedPosition), this.selectedPosition);
            }
        }
    }

    /**
     * Deselects without choosing another row; the old row is rebound as previous and, since
     * nothing is selected, it reports onItemRestored.
     */
    public void clearSelection() {
        if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2018", new Class[0], Void.TYPE).isSupported) {
            this.previousPosition = this.selectedPosition;
            this.selectedPosition = -1;
            this.notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setListener(IncidentalMusicAdapter.ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only selectFirst sends onItemSelected; the other callbacks come from binding and can repeat
     * when rows are rebound.
     */
    public interface ItemActionListener {
        void onItemSelected(MusicItem item, int position);

        void onItemUnselected(MusicItem item, int position);

        void onItemRestored(MusicItem item, int position);

        void onItemLoadRequested(MusicItem item, int position);
    }

    /**
     * Looks up the row's child views once per holder; the show and set methods below only change
     * visibility, images and colors.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        public ImageView logoView;
        public TextView titleView;
        public TextView durationView;
        public ImageView tickView;
        public ProgressPieView progressView;
        public ImageView errorView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.logoView = itemView.findViewById(R.id.ar_recording_incidental_music_logo_iv);
            this.titleView = itemView.findViewById(R.id.ar_recording_incidental_music_title_tv);
            this.durationView = itemView.findViewById(R.id.ar_recording_incidental_music_duration_tv);
            this.tickView = itemView.findViewById(R.id.ar_recording_incidental_music_tick_iv);
            this.progressView = itemView.findViewById(R.id.incidental_music_load_spv);
            this.errorView = itemView.findViewById(R.id.ar_recording_incidental_music_load_error_iv);
        }

        public void showLoadError() {
            if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2028", new Class[0], Void.TYPE).isSupported) {
                this.progressView.setVisibility(View.GONE);
                // INVISIBLE keeps the logo's layout space while the error icon is shown.
                this.logoView.setVisibility(View.INVISIBLE);
                this.errorView.setVisibility(View.VISIBLE);
            }
        }

        public void bind(MusicItem item) {
            if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, "2025", new Class[]{MusicItem.class}, Void.TYPE).isSupported) {
                // A null item returns without changing the text, so the holder keeps what it
                // showed before.
                if (item == null) {
                    return;
                }

                this.titleView.setText(item.getTitle());
                this.durationView.setText(item.getDuration());
            }
        }

        public void showLoading(int progress) {
            if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{progress}, this, changeQuickRedirect, false, "2027", new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                // Resets to the unselected look first, which also hides the error icon, and then
                // shows the pie.
                this.setSelectedState(false);
                this.progressView.setVisibility(View.VISIBLE);
                this.progressView.setProgress(progress);
            }
        }

        public void setSelectedState(boolean selected) {
            if (changeQuickRedirect == null || !PatchProxy.proxy(new Object[]{selected}, this, changeQuickRedirect, false, "2026", new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
                // Both branches hide the progress and error views, so this call returns a row from
                // the loading or error look to a plain row.
                this.progressView.setVisibility(View.GONE);
                this.errorView.setVisibility(View.GONE);
                this.logoView.setVisibility(View.VISIBLE);
                if (selected) {
                    this.logoView.setImageResource(R.drawable.ar_recording_incidental_music_logo_selected);
                    this.titleView.setTextColor(-794436);
                    this.durationView.setTextColor(-794436);
                    this.tickView.setVisibility(View.VISIBLE);
                } else {
                    this.logoView.setImageResource(R.drawable.ar_recording_incidental_music_logo_unselected);
                    this.titleView.setTextColor(-1);
                    this.durationView.setTextColor(-1);
                    this.tickView.setVisibility(View.GONE);
                }

            }
        }
    }
}
