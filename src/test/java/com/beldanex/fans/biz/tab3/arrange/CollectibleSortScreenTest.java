/*
 * Follows picked collectibles from the picker's result contract into the sort screen and back. The
 * contract builds the intent that starts CollectibleSortActivity, a click on its save button
 * passes the picks to the callback set on CollectiblePickerActivity's companion, and the sort
 * screen's result code parses to true through the same contract. The callback is static state, so
 * the test sets it before launching the screen and clears it after its checks.
 */
package com.beldanex.fans.biz.tab3.arrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.beldanex.fans.R;
import com.beldanex.fans.biz.tab3.CollectibleItem;
import com.beldanex.fans.biz.tab3.base.CollectibleCategory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picker's "next step" (PickerResultContract) opens the sort screen with the picks;
 * saving there hands them, in order, to the space's arrange callback and answers the picker "saved".
 */
@RunWith(RobolectricTestRunner.class)
public class CollectibleSortScreenTest {

    /**
     * Image items with empty text fields that differ only by id.
     */
    private static CollectibleItem item(String id) {
        return new CollectibleItem(id, CollectibleCategory.IMAGE, "", "", "", false, 0, "");
    }

    @Test
    public void savingTheSortedPicksReachesTheArrangeCallback() {
        List<CollectibleItem> got = new ArrayList<>();
        // The callback receives the items as an array; appending them in the order received means
        // the comparison with picks checks order as well as content.
        CollectiblePickerActivity.Companion.setCallback((data, activity) -> got.addAll(Arrays.asList(data)));
        ArrayList<CollectibleItem> picks = new ArrayList<>(Arrays.asList(item("a"), item("b")));
        PickerResultContract contract = new PickerResultContract();
        Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(), picks);

        Activity sort = Robolectric.buildActivity(CollectibleSortActivity.class, intent).setup().get();
        sort.findViewById(R.id.save_button).performClick();

        assertEquals(picks, got);
        int code = shadowOf(sort).getResultCode();
        // parseResult gets only the result code, with null for the intent, and must still report
        // the save.
        assertTrue(contract.parseResult(code, null));
        // Reset after the checks so the static callback does not outlive this test.
        CollectiblePickerActivity.Companion.setCallback(null);
    }
}
