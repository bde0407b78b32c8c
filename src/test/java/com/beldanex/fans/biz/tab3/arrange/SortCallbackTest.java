/*
 * Calls SortCallback's move directly on a four-item list, with a range callback that records the
 * start and end it is given and a second callback that does nothing. The callback changes the same
 * list the test holds, so the order is asserted on that list after each move.
 */
package com.beldanex.fans.biz.tab3.arrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanex.fans.biz.tab3.CollectibleItem;
import com.beldanex.fans.biz.tab3.base.CollectibleCategory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dragging a chosen collectible moves it through the order and renumbers the cells in between. */
@RunWith(RobolectricTestRunner.class)
public class SortCallbackTest {

    private static CollectibleItem item(String id) {
        return new CollectibleItem(id, CollectibleCategory.IMAGE, "", "", "", false, 0, "");
    }

    @Test
    public void dragMovesItemAndRenumbersTheRange() {
        List<CollectibleItem> order = new ArrayList<>(Arrays.asList(item("a"), item("b"), item("c"), item("d")));
        int[] range = new int[2];
        // The two-argument lambda stores the first and last changed positions into range; the
        // no-argument lambda is unused here.
        SortCallback callback = new SortCallback(order, (start, end) -> {
            range[0] = start;
            range[1] = end;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);

        // Moving position 3 to 1 turns a,b,c,d into a,d,b,c; positions 1 to 3 all hold different
        // items afterwards, so the recorded range is 1 to 3.
        assertTrue(callback.move(null, 3, 1));
        assertEquals(Arrays.asList(item("a"), item("d"), item("b"), item("c")), order);
        assertEquals(1, range[0]);
        assertEquals(3, range[1]);

        // A target outside the list (a header or footer cell) leaves the order alone.
        assertFalse(callback.move(null, 0, 4));
        // Position 4 is one past the last index of four items, so move returns false and the order
        // stays a,d,b,c.
        assertEquals(Arrays.asList(item("a"), item("d"), item("b"), item("c")), order);
    }
}
