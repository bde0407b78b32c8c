/*
 * Both tests open the sort screen through openSortScreen and then inspect the views it built. The
 * first test measures and lays out the grid at a fixed 1080 by 1920 so the RecyclerView creates
 * its child views. The second opens the screen twice to show that closing the tip is remembered
 * beyond the first activity.
 */
package com.beldanex.kui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.R;
import com.beldanex.fans.biz.tab3.CollectibleItem;
import com.beldanex.fans.biz.tab3.arrange.CollectibleSortActivity;
import com.beldanex.fans.biz.tab3.arrange.PickerResultContract;
import com.beldanex.fans.biz.tab3.base.CollectibleCategory;
import com.beldanex.fans.uiwidget.ArrowDrawable;
import com.beldanex.fans.uiwidget.popup.IconTextTipsPopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The sort screen the collectible picker opens: its load-more grid and the first-open guide bubble. */
@RunWith(RobolectricTestRunner.class)
public class SortScreenWidgetsTest {

    /**
     * Builds the launch intent from the picker's result contract with three image picks, a, b and
     * c, then sets the activity up and drains the main looper so the work queued during setup has
     * run.
     */
    private static Activity openSortScreen() {
        ArrayList<CollectibleItem> picks = new ArrayList<>(Arrays.asList(
                new CollectibleItem("a", CollectibleCategory.IMAGE, "", "", "", false, 0, ""),
                new CollectibleItem("b", CollectibleCategory.IMAGE, "", "", "", false, 0, ""),
                new CollectibleItem("c", CollectibleCategory.IMAGE, "", "", "", false, 0, "")));
        Intent intent = new PickerResultContract().createIntent(RuntimeEnvironment.getApplication(), picks);
        Activity sort = Robolectric.buildActivity(CollectibleSortActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return sort;
    }

    /** The grid the screen builds binds one cell per pick, then its loading footer. */
    @Test
    public void gridBindsEveryPick() {
        Activity sort = openSortScreen();
        ViewGroup container = sort.findViewById(R.id.grid_container);
        RecyclerView grid = (RecyclerView) container.getChildAt(0);
        assertTrue(grid instanceof GridView);
        // The adapter counts only the three picks, yet layout below yields four children, the last
        // being the loading footer.
        assertEquals(3, grid.getAdapter().getItemCount());
        // A RecyclerView holds no item views before measure and layout, so exact specs give it a
        // definite size to fill.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(4, grid.getChildCount());
        assertTrue(grid.getChildAt(3) instanceof FooterLoadingView);
    }

    /** The first open shows the auto-share tip in an arrow bubble; its close hides it, and the next open shows none. */
    @Test
    public void autoShareTipOnlyOnFirstOpen() {
        Activity first = openSortScreen();
        ViewGroup tipsBar = first.findViewById(R.id.auto_share_tips);
        assertEquals(View.VISIBLE, tipsBar.getVisibility());
        // The tip view is taken as the bar's last child.
        IconTextTipsPopupView tips = (IconTextTipsPopupView) tipsBar.getChildAt(tipsBar.getChildCount() - 1);
        assertTrue(tips.getBackground() instanceof ArrowDrawable);
        // The exact tip text is compared character for character, so any change in its wording
        // breaks this check.
        assertEquals("点保存，会提取前后2次的差量信息至关注动态", ((TextView) tips.findViewById(R.id.tips)).getText().toString());
        tips.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, tipsBar.getVisibility());

        // A separate, second activity whose tip bar starts GONE, so the close in the first
        // activity outlived that activity.
        Activity second = openSortScreen();
        assertEquals(View.GONE, second.findViewById(R.id.auto_share_tips).getVisibility());
    }
}
