/*
 * These Robolectric tests open the decoration panel's floor and ornament tabs against canned
 * back-end replies and check the cells the grids show. They also cover the operate dialog's
 * reclaim and a recycled grid cell. The panel is built from a MetaGalleryDecorator over a
 * DataProvider whose gallery already holds the assets in use. Its tab view is set as the
 * activity's content and one tab is selected. The grid cells are then found by walking the tab's
 * view tree while the main looper is idled.
 */
package com.beldanex.fans.biz.tab3

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.framework.service.network.TestGateway
import com.beldanex.fans.util.ServiceLocator
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.EquipService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentTypeModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The decoration panel's tabs load the user's decorations from the back end
 * into their grids, one cell per asset with its name, and what the gallery has on shows so.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryGridViewTest {

    /**
     * The floor grid lists both floors from the reply in their order, and marks only the floor
     * that the store's gallery already holds.
     */
    @Test
    fun floorTabShowsTheFloorsWithTheOneInUseChecked() {
        // The app context must be set before the decorator or any cell view is built.
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val gateway = TestGateway()
        try {
            // The EquipService instance is handed to the test gateway, so its decoration queries
            // get the replies placed in answers, keyed by operation type.
            gateway.reach(ServiceLocator.getInstance().getService(EquipService::class.java))
            gateway.answers["com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryUserDecorationList"] =
                "{\"bizStatusCode\":10000,\"tabDecorationInfoList\":[{\"decorationType\":\"FLOOR\",\"decorationPageInfo\":{\"hasNext\":false," +
                    "\"decorationInfoList\":[{\"decorationModel\":{\"decorationUniqueId\":\"f0\",\"decorationName\":\"Oak\"}}," +
                    "{\"decorationModel\":{\"decorationUniqueId\":\"f1\",\"decorationName\":\"Marble\"}}]}}]}"
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val inUse = AssetResource("f0", "http://127.0.0.1:9/f0.glb", "")
            // Writes a file at the in-use resource's path so that the floor in use has content on
            // disk when the grid binds it.
            File(inUse.path).apply { parentFile!!.mkdirs(); writeText("glb") }
            val store = DataProvider()
            store.gallery = MetaGallery("r1").apply {
                floor = GalleryAsset("f0", GalleryAssetKind.FLOOR, "Oak", "", inUse, "")
            }
            val decorator = MetaGalleryDecorator(activity, store)
            decorator.initialize()
            activity.setContentView(decorator.getTabView())
            // Index 1 is the floor tab; selecting it starts the tab's load.
            decorator.getTabView().select(1)

            val cells = waitForCells(decorator.getTabView().tabs[1].view!!)
            assertEquals(listOf("Oak", "Marble"), cells.map { it.findViewById<TextView>(R.id.title).text.toString() })
            // The in-use marker is shown for "f0" only, because that is the floor set on
            // store.gallery.
            assertEquals(View.VISIBLE, cells[0].findViewById<View>(R.id.selected).visibility)
            assertEquals(View.GONE, cells[1].findViewById<View>(R.id.selected).visibility)
        } finally {
            gateway.close()
        }
    }

    /**
     * The ornament tab gets a chip per ornament type with its count and the placed ornament shows
     * in use; tapping it opens the operate dialog, whose reclaim takes it out of the scene.
     */
    @Test
    fun ornamentTabShowsThePlacedOrnamentInUseAndReclaimsIt() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The ornament type "WALL" is registered with the shared mapper so the reply's ornament
        // type can be resolved; the finally block resets it.
        DecorationTypeMapper.update(listOf(MobileOrnamentTypeModel().apply { type = "WALL"; decorationType = "WALL_ORNAMENT" }), 5)
        val gateway = TestGateway()
        try {
            gateway.reach(ServiceLocator.getInstance().getService(EquipService::class.java))
            gateway.answers["com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.batchPageQueryUserOrnamentList"] =
                "{\"bizStatusCode\":10000,\"ornamentQuantityList\":[{\"ornamentType\":\"WALL\",\"ornamentTypeName\":\"Wall\",\"ornamentQuantity\":2}]," +
                    "\"ornamentInfoMap\":{\"WALL\":{\"hasNext\":false,\"ornamentInfoList\":[" +
                    "{\"decorationBaseInfo\":{\"decorationUniqueId\":\"o1\",\"decorationName\":\"Lamp\"}}," +
                    "{\"decorationBaseInfo\":{\"decorationUniqueId\":\"o2\",\"decorationName\":\"Vase\"}}]}}}"
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val store = DataProvider()
            store.gallery = MetaGallery("r1").apply {
                ornaments.add(GalleryAsset("o1", GalleryAssetKind.ORNAMENT, "Lamp", "", AssetResource("", "", ""), ""))
            }
            val decorator = MetaGalleryDecorator(activity, store)
            val sent = ArrayList<String>()
            // Records each method name the decorator sends to the scene for ornaments, so the
            // reclaim can be checked.
            decorator.setLuaOrnamentInvocation { _, method, _ -> sent.add(method) }
            decorator.initialize()
            activity.setContentView(decorator.getTabView())
            // Index 4 is the ornament tab.
            decorator.getTabView().select(4)

            val tab = decorator.getTabView().tabs[4].view!!
            val cells = waitFor(tab, GalleryOrnamentCellView::class.java)
            // The chip row's first child is a TextView that joins the type name and the quantity
            // from ornamentQuantityList, giving "Wall 2".
            assertEquals("Wall 2", tab.findViewById<RecyclerView>(R.id.gallery_ornament_grid_view_rv).getChildAt(0).let { (it as TextView).text.toString() })
            assertEquals(listOf("Lamp", "Vase"), cells.map { it.titleView!!.text.toString() })
            // The placed ornament "o1" gets a different status text from "o2", which is not in
            // store.gallery.ornaments.
            assertEquals(listOf("使用中>", "添加"), cells.map { it.statueView!!.text.toString() })

            cells[0].performClick()
            // The click shows the dialog through the fragment manager, so the looper must run
            // before the fragment can be found by its tag.
            shadowOf(Looper.getMainLooper()).idle()
            val operate = activity.supportFragmentManager.findFragmentByTag("OperateOrnamentDialog")!!.view!!
            assertEquals("Lamp正在使用中", operate.findViewById<TextView>(R.id.gallery_ornament_popup_info_tv).text.toString())
            operate.findViewById<View>(R.id.gallery_ornament_popup_reclaim_ll).performClick()
            // Reclaim sends "UnloadObj" to the scene and removes the ornament from the store's
            // gallery.
            assertEquals("UnloadObj", sent.last())
            assertTrue(store.gallery!!.ornaments.isEmpty())
        } finally {
            gateway.close()
            // The mapper's state outlives this test, so it is cleared with nulls.
            DecorationTypeMapper.update(null, null)
        }
    }

    /**
     * A holder that is rebound to another asset must ignore load progress that the earlier asset
     * reports afterwards.
     */
    @Test
    fun aCellBoundToAnotherAssetNoLongerShowsTheDownloadOfTheAssetBefore() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val cell = GalleryCellView(RuntimeEnvironment.getApplication())
        val holder = GalleryViewHolder(cell, GalleryAssetKind.FLOOR, DataProvider())
        val before = GalleryAsset("f0", GalleryAssetKind.FLOOR, "Oak", "", AssetResource("f0", "", ""), "")
        holder.bind(before, -1, 0)
        holder.bind(GalleryAsset("f1", GalleryAssetKind.FLOOR, "Marble", "", AssetResource("f1", "", ""), ""), -1, 1)
        // The old asset's load runs on its own thread, and runCatching drops any exception it
        // throws; only what reaches the cell afterwards matters here.
        Thread { runCatching { before.load() } }.apply { start(); join() }
        // Runs whatever the load posted to the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GalleryState.NORMAL, cell.downLoadState)
    }

    private fun waitForCells(tab: View): List<GalleryCellView> = waitFor(tab, GalleryCellView::class.java)

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 50 ms, then collects the
     * cells. The 25 ms real sleep lets background network threads deliver. Two cells are the least
     * count both tab tests expect, so a smaller count keeps the loop going. After the last round
     * it fails.
     */
    private fun <T : View> waitFor(tab: View, type: Class<T>): List<T> {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val cells = ArrayList<T>().also { collect(tab, type, it) }
            if (cells.size >= 2) return cells
            Thread.sleep(25)
        }
        throw AssertionError("the grid showed no assets")
    }

    /**
     * Depth-first search in child order, so cells come out in layout order for the index-based
     * checks; a view that matches is not searched inside.
     */
    private fun <T : View> collect(view: View, type: Class<T>, into: MutableList<T>) {
        if (type.isInstance(view)) {
            into.add(type.cast(view)!!)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i), type, into)
        }
    }
}
