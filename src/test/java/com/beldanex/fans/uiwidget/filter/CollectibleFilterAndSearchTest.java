/*
 * Builds a CategoryFilter and a search header by hand inside one root, wraps the root in
 * CollectibleFilterAndSearch, and gives it one category group, time. The group holds "全部" with an
 * empty code as the default, and "2023年" with code 2023. Tapping the group's header opens the
 * dropdown; after a full layout the second item is tapped. The test then checks the reported
 * values, the stored result, the header title and the hidden dropdown.
 */
package com.beldanex.fans.uiwidget.filter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * A picker page's filter row opens a group's dropdown on a header tap; choosing an item
 * reports the category values, shows the item on the header (cut to three characters and an
 * ellipsis when longer than four) and closes the dropdown.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectibleFilterAndSearchTest {

    /**
     * Sets the id and returns the same view, so it can be added inline.
     */
    private static View view(int id, View v) {
        v.setId(id);
        return v;
    }

    @Test
    public void choosingAnItemReportsItAndRetitlesTheHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        CategoryFilter filter = new CategoryFilter(activity);
        root.addView(filter);
        LinearLayout header = new LinearLayout(activity);
        // The header, its input and its clear button sit beside the filter under the same root
        // that CollectibleFilterAndSearch receives.
        header.setId(R.id.view_search_header);
        header.addView(view(R.id.et_search_info, new EditText(activity)));
        header.addView(view(R.id.iv_input_clear, new View(activity)));
        root.addView(header);
        activity.setContentView(root);

        CollectibleFilterAndSearch filterAndSearch = new CollectibleFilterAndSearch(root);
        Map<String, String> reported = new HashMap<>();
        filterAndSearch.bindFilterEvent(values -> {
            reported.putAll(values);
            // Kotlin function types return Unit, so the Java lambda returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        CategoryGroup group = new CategoryGroup();
        group.setGroupName("时间");
        group.setCategory("time");
        for (String[] option : new String[][]{{"全部", ""}, {"2023年", "2023"}}) {
            CategoryItem item = new CategoryItem();
            item.setName(option[0]);
            item.setCode(option[1]);
            group.getItems().add(item);
        }
        group.setDefaultItem(group.getItems().get(0));
        filterAndSearch.setCategoryData(Collections.singletonList(group));

        View groupHeader = ((ViewGroup) filter.findViewById(R.id.ll_groups)).getChildAt(0);
        groupHeader.performClick();
        RecyclerView dropdown = filter.getDropRecyclerView();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        // The dropdown's RecyclerView has no view holders until it is measured and laid out; an
        // exact 1080 by 1920 layout followed by idling lets position 1 be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        dropdown.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("2023", reported.get("time"));
        assertEquals("2023", filterAndSearch.getFilterResult("time"));
        // "2023年" has five characters, more than four, so the header shows its first three and an
        // ellipsis: "202…".
        assertEquals("202…", ((TextView) groupHeader.findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals(View.GONE, dropdown.getVisibility());
    }
}
