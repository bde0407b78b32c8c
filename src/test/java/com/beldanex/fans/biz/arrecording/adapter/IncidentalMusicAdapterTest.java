/*
 * Checks that IncidentalMusicAdapter.selectFirst asks its listener to load the first track exactly
 * once, whether it is called after setItems but before layout, or before any items exist.
 * shownAdapter places the adapter in a RecyclerView that is the content of a live activity and
 * records each load request in requested; idling the main looper lets layout and posted work run
 * before the count is checked.
 */
package com.beldanex.fans.biz.arrecording.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import music.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Background music switched on before the track rows are drawn selects the first track and asks to load it. */
@RunWith(RobolectricTestRunner.class)
public class IncidentalMusicAdapterTest {
    /**
     * JUnit makes a new test instance per test method, so the count starts at zero in each test.
     */
    private final List<MusicItem> requested = new ArrayList<>();

    private IncidentalMusicAdapter shownAdapter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        IncidentalMusicAdapter adapter = new IncidentalMusicAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Only load requests are recorded; the other callbacks are left empty because the asserts
        // count loads alone.
        adapter.setListener(new IncidentalMusicAdapter.ItemActionListener() {
            public void onItemSelected(MusicItem item, int position) {}
            public void onItemUnselected(MusicItem item, int position) {}
            public void onItemRestored(MusicItem item, int position) {}
            public void onItemLoadRequested(MusicItem item, int position) { requested.add(item); }
        });
        return adapter;
    }

    /**
     * A single track with id m1 is enough to make it the first and only row.
     */
    private static List<MusicItem> oneTrack() {
        MusicItem sea = new MusicItem();
        sea.setId("m1");
        List<MusicItem> items = new ArrayList<>();
        items.add(sea);
        return items;
    }

    @Test
    public void selectFirstBeforeTheRowsAreDrawnRequestsTheFirstTrack() {
        IncidentalMusicAdapter adapter = shownAdapter();
        adapter.setItems(oneTrack(), null);
        adapter.selectFirst();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one request: neither a missed load nor a duplicate from both selectFirst and the
        // row binding.
        assertEquals(1, requested.size());
    }

    @Test
    public void selectFirstBeforeTheTracksArriveRequestsTheFirstTrackWhenTheyDo() {
        IncidentalMusicAdapter adapter = shownAdapter();
        adapter.selectFirst();
        // Here the order is reversed: the selection is asked for before the list has any tracks.
        adapter.setItems(oneTrack(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, requested.size());
    }
}
