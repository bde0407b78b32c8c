/*
 * Music picker built on HUDDialog. It lists background tracks page by page from a MusicPresenter
 * and mirrors the user's choices into the shared MusicSelector. onViewCreated wires the list, its
 * adapter, the scroll-to-load listener and the background-music and original-audio toggle rows,
 * then requests page 1. The presenter answers through the MusicView callbacks: onMusicLoaded fills
 * the adapter and advances the page, onLoadProgress and onMusicSelected update and commit the
 * chosen row, and showError offers a retry for the first page. setAudioSelector must be called
 * before the view is created, or the toggles won't reflect the selector's state.
 */
package com.beldanex.fans.biz.arrecording.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import music.MusicPresenter;
import music.MusicView;

import music.MusicSelector;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.biz.arrecording.adapter.IncidentalMusicAdapter;
import com.beldanex.fans.framework.NativeResult;

import music.MusicItem;

import music.MusicPresenterImpl;

import music.ScrollListener;

import java.util.List;

import com.beldanex.fans.foundation.logger.SpmTracker;

public class MusicSelectHUDDialog extends HUDDialog<MusicView, MusicPresenter> implements MusicView {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Shared selection state, which may be null. While it is null, the toggle rows do nothing and
     * the check icons keep their layout defaults.
     */
    public MusicSelector audioSelector; 

    /**
     * 1-based index of the next page to request. It advances only on a successful load, so a
     * failed page is requested again with the same index. showError also reads it to tell a
     * first-page failure apart.
     */
    public int pageIndex = 1;
    /**
     * Taken from the latest response. It starts false, so scrolling requests nothing until the
     * first page has arrived.
     */
    public boolean hasMore;

    /**
     * Stops duplicate page requests. It is set when a request goes out and cleared by
     * onMusicLoaded or showError.
     */
    public volatile boolean loading = false;

    public IncidentalMusicAdapter musicAdapter;

    public FansRecycleView musicRecycleView;
    public ViewGroup incidentalLayout;

    public LinearLayout incidentalMusicLayout;
    public LinearLayout originalAudioLayout;
    public ImageView incidentalCheckIcon;
    public ImageView originalAudioCheckIcon;

    @Override
    public void onViewCreated(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2218", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onViewCreated(view);

        incidentalLayout = view.findViewById(R.id.ar_recording_incidental_layout);
        incidentalLayout.setVisibility(View.VISIBLE);

        musicRecycleView = view.findViewById(R.id.ar_recording_music_select_rv);

        musicAdapter = new IncidentalMusicAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        musicRecycleView.setLayoutManager(layoutManager);
        musicRecycleView.setAdapter(musicAdapter);

        musicAdapter.setListener(new IncidentalMusicAdapter.ItemActionListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onItemLoadRequested(MusicItem item, int position) {
                if (patchRedirect != null && PatchProxy.proxy(new Object[]{item, position}, this, patchRedirect, false, "2232", new Class[]{MusicItem.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The presenter reports back through onLoadProgress and onMusicSelected, keyed by
                // the same position.
                SpmTracker.track(musicRecycleView, "a2811.b48409.c117600.d243828");
                if (presenter != null) {
                    presenter.selectMusic(item, position);
                }
            }

            @Override
            public void onItemSelected(MusicItem item, int position) {
                if (patchRedirect != null && PatchProxy.proxy(new Object[]{item, position}, this, patchRedirect, false, "2233", new Class[]{MusicItem.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The cast relies on the LinearLayoutManager installed when the list was set up.
                LinearLayoutManager layoutManager = (LinearLayoutManager) musicRecycleView.getLayoutManager();
                // Nothing to do while the item is within the visible range
                if (layoutManager.findFirstVisibleItemPosition() <= position && position <= layoutManager.findLastVisibleItemPosition()) {
                    return;
                }
                // The presenter is asked to select the item only when its position lies outside
                // the range checked above.
                if (presenter != null) {
                    presenter.selectMusic(item, position);
                }
            }

            @Override
            public void onItemUnselected(MusicItem item, int position) {
                if (patchRedirect != null && PatchProxy.proxy(new Object[]{item, position}, this, patchRedirect, false, "2235", new Class[]{MusicItem.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (audioSelector != null) {
                    audioSelector.stop();
                }
            }

            @Override
            public void onItemRestored(MusicItem item, int position) {
                if (patchRedirect != null && PatchProxy.proxy(new Object[]{item, position}, this, patchRedirect, false, "2234", new Class[]{MusicItem.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (audioSelector != null) {
                    audioSelector.stop();
                }
                // Unlike onItemUnselected, restoring also unchecks the background-music icon.
                updateCheckIcon(incidentalCheckIcon, false);
            }
        });

        musicRecycleView.addOnScrollListener(new ScrollListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onLoadMore() {
                if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2236", new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // For example, with pageIndex 2, hasMore true and no load running, page 2 is
                // requested with size 16. loading is set before the call so scroll events arriving
                // in between issue nothing more.
                if (!loading && presenter != null && hasMore) {
                    loading = true;
                    presenter.loadMusic(pageIndex, 16, getSourceType());
                }
            }
        });

        incidentalMusicLayout = view.findViewById(R.id.ar_recording_select_incidental_music_ll);
        incidentalMusicLayout.setOnClickListener(this::onIncidentalMusicClick);
        incidentalCheckIcon = view.findViewById(R.id.ar_recording_select_incidental_music_iv);
        // The check icons start from the selector's current state, not from the list.
        if ((audioSelector != null)) {
            updateCheckIcon(incidentalCheckIcon, audioSelector.isIncidental());
        }

        originalAudioLayout = view.findViewById(R.id.ar_recording_select_original_audio_ll);
        originalAudioLayout.setOnClickListener(this::onOriginalAudioClick);
        originalAudioCheckIcon = view.findViewById(R.id.ar_recording_original_audio_iv);
        if ((audioSelector != null)) {
            updateCheckIcon(originalAudioCheckIcon, audioSelector.isOriginalAudio());
        }
        // The original-audio row is hidden only when a selector exists and reports no original
        // audio. With no selector the row stays visible.
        if (audioSelector != null && !audioSelector.hasOriginalAudio()) {
            originalAudioLayout.setVisibility(View.GONE);
        }

        // The first request bypasses the hasMore check, since hasMore is still false at this
        // point.
        loadMusic();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, "2217", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Re-enables cancelling, which HUDDialog turned off.
        setCancelable(true);
    }

    @NonNull
    @Override
    public MusicPresenter onCreatePresenter() {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2222", new Class[0], MusicPresenter.class);
            if (proxyResult.isSupported) {
                return (MusicPresenter) proxyResult.result;
            }
        }
        return new MusicPresenterImpl();
    }

    @Override
    public String getScene() {
        return "music";
    }

    public void setAudioSelector(MusicSelector audioSelector) {
        this.audioSelector = audioSelector;
    }

    public final String getSourceType() {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2219", new Class[0], String.class);
            if (proxyResult.isSupported) {
                return (String) proxyResult.result;
            }
        }
        // An empty or null source type on the selector counts as absent, and "AR_SHOOT" is used
        // instead.
        if (audioSelector != null && (!TextUtils.isEmpty(audioSelector.getSourceType()))) {
            return audioSelector.getSourceType();
        }

        return "AR_SHOOT";
    }

    public final void loadMusic() {
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect, false, "2221", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (presenter != null) {
            presenter.loadMusic(pageIndex, 16, getSourceType());
            // Unlike onLoadMore, this checks neither loading nor hasMore, and it sets the flag
            // only after the call.
            loading = true;
        }
    }

    public final void updateCheckIcon(ImageView imageView, boolean checked) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{imageView, new Boolean(checked)}, this, patchRedirect, false, "2220", new Class[]{ImageView.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (checked) {
            imageView.setImageResource(R.drawable.ar_recording_select_music_checked);
        } else {
            imageView.setImageResource(R.drawable.ar_recording_select_music_unchecked);
        }
    }

    private void onIncidentalMusicClick(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2231", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        SpmTracker.track(incidentalMusicLayout, "a2811.b48409.c117600.d243830");
        // When background music is on, this turns it off completely: the selector's item is
        // cleared, the icon is unchecked and the list selection is dropped. When it is off, only
        // the adapter is asked to select its first row. The icon is checked later, in
        // onMusicSelected, once that track commits.
        if (audioSelector != null && audioSelector.isIncidental()) {
            audioSelector.setIncidental(false);
            audioSelector.setSelectedItem(null);
            updateCheckIcon(incidentalCheckIcon, false);
            musicAdapter.clearSelection();
        } else if (audioSelector != null && !audioSelector.isIncidental()) {
            musicAdapter.selectFirst();
        }
    }

    private void onOriginalAudioClick(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2230", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        SpmTracker.track(originalAudioLayout, "a2811.b48409.c117600.d243831");
        if (audioSelector == null) {
            return;
        }
        // Flips the flag and then redraws the icon from the selector's new value, so the icon and
        // the selector can't drift apart.
        audioSelector.setOriginalAudio(!audioSelector.isOriginalAudio());
        updateCheckIcon(originalAudioCheckIcon, audioSelector.isOriginalAudio());
    }

    @Override
    public MusicView getBaseView() {
        return this;
    }

    @Override
    public void onLoadProgress(int index, int progress) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{index, progress}, this, patchRedirect, false, "2226", new Class[]{int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        // Progress for a row that is no longer selected is dropped. For example, a track that
        // keeps loading after the user picked another row won't move the new row's indicator.
        if (index != musicAdapter.getSelectedPosition()) {
            return;
        }
        musicAdapter.onLoadProgress(index, progress);
    }

    @Override
    public void onLoadError(int position) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, "2227", new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Errors are passed through for any position, without the selection check used for
        // progress.
        musicAdapter.onLoadError(position);
    }

    @Override
    public void onMusicSelected(MusicItem item, int position) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{item, position}, this, patchRedirect, false, "2225", new Class[]{MusicItem.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Stale results are discarded. Otherwise progress is forced to 100, then the item is
        // committed and the background-music icon is checked.
        if (position != musicAdapter.getSelectedPosition()) {
            return;
        }
        musicAdapter.onLoadProgress(position, 100);

        if (audioSelector != null) {
            audioSelector.selectItem(item);

            updateCheckIcon(incidentalCheckIcon, true);
        }
    }

    @Override
    public void onMusicLoaded(List<MusicItem> items, boolean hasMore) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{items, new Boolean(hasMore)}, this, patchRedirect, false, "2223", new Class[]{List.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        errorView.setVisibility(View.GONE);
        // The selector's own item is preferred. Failing that, the page is searched by name, and
        // since the loop never breaks, the last matching item wins.
        MusicItem selected = audioSelector == null ? null : audioSelector.getSelectedItem();
        if (selected == null && audioSelector != null) {
            for (MusicItem item : items) {
                if (item != null && TextUtils.equals(item.getName(), audioSelector.getSelectedName())) {
                    selected = item;
                }
            }
        }
        musicAdapter.setItems(items, selected);
        this.hasMore = hasMore;
        // The page advances only after a successful load, and loading is cleared last, which lets
        // the next scroll request the following page.
        pageIndex++;
        loading = false;
    }

    @Override
    public void showError(NativeResult error) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{error}, this, patchRedirect, false, "2224", new Class[]{NativeResult.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only a first-page failure shows the error view. Later failures just clear loading, so
        // the next scroll retries the same page.
        if (pageIndex == 1) {
            errorView.setStyle(error);
            errorView.showButton(true);
            errorView.setButtonClickListener(this::onRetryClick);
            errorView.setVisibility(View.VISIBLE);
        }
        loading = false;
    }

    private void onRetryClick(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, "2229", new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Retries the current page, which is still 1 because a failure never advances it. This
        // path doesn't touch the loading flag.
        presenter.loadMusic(pageIndex, 16, getSourceType());
    }
}
