/*
 * Drives MetaGalleryDecorator's replace flow against a canned back end. openFor seeds a gallery,
 * records every call the decorator makes toward the scene, asks it to replace ornament o1, waits
 * for the dialog's list to fill and hands everything to a test's checks. The first test picks a
 * free ornament and sees the gallery change only after the scene confirms the swap. The second
 * picks one already placed, which is unloaded at once, and then dismisses the dialog.
 */
package com.beldanex.fans.uiwidget.dialog

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.tab3.AssetResource
import com.beldanex.fans.biz.tab3.DataProvider
import com.beldanex.fans.biz.tab3.GalleryAsset
import com.beldanex.fans.biz.tab3.GalleryAssetKind
import com.beldanex.fans.biz.tab3.GalleryOrnamentCellView
import com.beldanex.fans.biz.tab3.MetaGallery
import com.beldanex.fans.biz.tab3.MetaGalleryDecorator
import com.beldanex.fans.framework.service.network.TestGateway
import com.beldanex.fans.util.ServiceLocator
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.EquipService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The scene asks to replace a placed ornament (GalleryScene "ReplaceOrnament", which the
 * space hands to the decorator); the dialog lists that type's ornaments from the back end, and
 * the one chosen goes to the scene and, once the scene has swapped it in, into the gallery.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryReplaceOrnamentDialogTest {

    /**
     * Each decorator call toward the scene, as its method name and JSON argument, in call order;
     * the tests read the last entry. JUnit builds a new instance per test, so entries never carry
     * over between tests.
     */
    private val sent = ArrayList<Pair<String, JSONObject>>()

    /** Opens the dialog for placed ornament o1 over the back end's Lamp (o1) and Vase (o2); placed: the ornaments the gallery holds. */
    private fun openFor(placed: List<String>, check: (DataProvider, MetaGalleryDecorator, GalleryReplaceOrnamentDialog, List<GalleryOrnamentCellView>) -> Unit) {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val gateway = TestGateway()
        try {
            gateway.reach(ServiceLocator.getInstance().getService(EquipService::class.java))
            // Canned answer for the batch ornament-list call: one WALL_ORNAMENT page with hasNext
            // false holding o1 named Lamp and o2 named Vase, so the list should show exactly these
            // two in that order.
            gateway.answers["com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.batchPageQueryUserOrnamentList"] =
                "{\"bizStatusCode\":10000,\"ornamentInfoMap\":{\"WALL_ORNAMENT\":{\"hasNext\":false,\"ornamentInfoList\":[" +
                    "{\"decorationBaseInfo\":{\"decorationUniqueId\":\"o1\",\"decorationName\":\"Lamp\",\"decorationType\":\"WALL_ORNAMENT\"}}," +
                    "{\"decorationBaseInfo\":{\"decorationUniqueId\":\"o2\",\"decorationName\":\"Vase\",\"decorationType\":\"WALL_ORNAMENT\"}}]}}}"
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val store = DataProvider()
            store.gallery = MetaGallery("r1").apply {
                placed.forEach {
                    // Each placed id becomes an ornament asset whose JSON carries the same id as
                    // decorationUniqueId.
                    ornaments.add(GalleryAsset(it, GalleryAssetKind.ORNAMENT, it, "", AssetResource("", "", ""), "{\"decorationUniqueId\":\"$it\"}"))
                }
            }
            val decorator = MetaGalleryDecorator(activity, store)
            // Records each call into the scene instead of sending it anywhere, so the tests can
            // see what the dialog would have sent.
            decorator.setLuaOrnamentInvocation { _, method, json -> sent.add(method to json) }

            // Asks, as the scene would, to replace the WALL_ORNAMENT o1; idling then commits the
            // dialog fragment under the tag looked up next.
            decorator.onReplaceOrnament("{\"decorationType\":\"WALL_ORNAMENT\",\"decorationUniqueId\":\"o1\"}")
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("ReplaceOrnamentDialog") as GalleryReplaceOrnamentDialog
            check(store, decorator, dialog, waitForCells(dialog))
        } finally {
            // Runs in finally, so the canned answers are dropped even when a check fails.
            gateway.close()
        }
    }

    @Test
    fun chosenOrnamentReplacesThePlacedOne() = openFor(listOf("o1")) { store, decorator, _, cells ->
        assertEquals(listOf("Lamp", "Vase"), cells.map { it.titleView!!.text.toString() })
        // o1 is the ornament being replaced, so its cell reads "使用中", while o2, which is not
        // placed, reads "替换".
        assertEquals("使用中", cells[0].statueView!!.text.toString())
        assertEquals("替换", cells[1].statueView!!.text.toString())

        cells[1].performClick()
        assertEquals("AddOrReplaceOrnament", sent.last().first)
        assertEquals("o2", sent.last().second.getString("decorationUniqueId"))
        assertEquals(false, sent.last().second["isAdd"])
        // The gallery keeps o1 until onOrnamentUpdated reports that the scene finished the swap;
        // after that, o2 has taken its place.
        assertEquals(listOf("o1"), store.gallery!!.ornaments.map { it.id })

        decorator.onOrnamentUpdated()
        assertEquals(listOf("o2"), store.gallery!!.ornaments.map { it.id })
    }

    /** An ornament placed elsewhere is taken out of the scene and the gallery; closing restarts the editor. */
    @Test
    fun placedOrnamentIsUnloadedAndClosingEndsTheReplace() = openFor(listOf("o1", "o2")) { store, _, dialog, cells ->
        assertEquals("使用中>", cells[1].statueView!!.text.toString())
        cells[1].performClick()
        assertEquals("UnloadObj", sent.last().first)
        assertEquals("o2", sent.last().second.getString("decorationUniqueId"))
        assertEquals(listOf("o1"), store.gallery!!.ornaments.map { it.id })

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("StartEditor", sent.last().first)
    }

    /**
     * Polls up to 200 rounds; each round idles 50 ms of looper time and then sleeps 25 ms of real
     * time, so work off the main thread can progress, about 5 s of real time at most. Returns as
     * soon as the first RecyclerView under the dialog has at least two children, giving them as
     * cells in child order.
     */
    private fun waitForCells(dialog: GalleryReplaceOrnamentDialog): List<GalleryOrnamentCellView> {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val list = dialog.view?.let { find(it) }
            if (list != null && list.childCount >= 2) {
                return (0 until list.childCount).map { list.getChildAt(it) as GalleryOrnamentCellView }
            }
            Thread.sleep(25)
        }
        throw AssertionError("the dialog showed no ornaments")
    }

    /**
     * Depth-first search that returns the view itself or the first RecyclerView among its
     * descendants, or null when there is none.
     */
    private fun find(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
