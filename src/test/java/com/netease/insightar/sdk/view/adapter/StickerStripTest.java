package com.netease.insightar.sdk.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.netease.insightar.R;
import com.netease.insightar.commonbase.widgets.customview.StickerSelectView;
import com.netease.insightar.sdk.data.model.sticker.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker screen's strip as BaseStickerFragment wires it: rows show each sticker's download
 * state, the "more" entry follows the last sticker, and choosing goes through the strip's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStripTest {
    @Test
    public void rowsShowDownloadStateAndTheMoreEntryIsChosenThroughTheStrip() {
        StickerInfo ready = new StickerInfo("a", "A");
        ready.setLocalPath("/data/a");
        ready.setResourceState(StickerInfo.RESOURCE_READY);
        ready.markSelected();
        StickerInfo loading = new StickerInfo("b", "B");
        loading.setDownloadState(StickerInfo.DOWNLOADING);
        StickerInfo failed = new StickerInfo("c", "C");
        failed.setDownloadState(StickerInfo.DOWNLOAD_ERROR);

        StickerSelectView strip = new StickerSelectView(RuntimeEnvironment.getApplication());
        StickerAdapter adapter = new StickerAdapter(RuntimeEnvironment.getApplication());
        List<Integer> chosen = new ArrayList<>();
        List<Object> clicked = new ArrayList<>();
        strip.setAdapter(adapter);
        strip.setOnItemSelectedListener((view, position) -> chosen.add(position));
        adapter.setOnItemClickListener((view, object, position) -> {
            clicked.add(object);
            strip.selectPosition(position);
        });
        adapter.setData(Arrays.asList(ready, loading, failed));
        adapter.notifyDataSetChanged();
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 200);
        strip.selectPosition(0);

        assertEquals(4, adapter.getItemCount());
        View readyRow = strip.findViewHolderForAdapterPosition(0).itemView;
        View loadingRow = strip.findViewHolderForAdapterPosition(1).itemView;
        View failedRow = strip.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.GONE, readyRow.findViewById(R.id.insight_sticker_badge).getVisibility());
        assertEquals(View.GONE, readyRow.findViewById(R.id.insight_sticker_new).getVisibility());
        assertEquals(View.VISIBLE, loadingRow.findViewById(R.id.insight_sticker_progress).getVisibility());
        assertEquals(View.GONE, loadingRow.findViewById(R.id.insight_sticker_badge).getVisibility());
        assertEquals(View.VISIBLE, failedRow.findViewById(R.id.insight_sticker_badge).getVisibility());
        assertEquals(View.VISIBLE, failedRow.findViewById(R.id.insight_sticker_new).getVisibility());

        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList(0, 3), chosen);
        assertNull(clicked.get(0));
        assertEquals(3, strip.getSelectedPosition());
    }
}
