/*
 * These tests drive MetaGalleryDecorator's entry points against a DataProvider filled from an
 * engine space detail. The scene's replies are fed in directly, and the lua calls the decorator
 * sends are captured in sent. Paging and reload tests also route EquipService through a
 * TestGateway and read the request bodies it records. waitFor advances the looper until a grid or
 * skeleton settles, and findGrid locates the grid under a tab.
 */
package com.beldanex.fans.biz.tab3

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.commonerror.FansErrorView
import com.beldanex.fans.framework.service.network.TestGateway
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.ServiceLocator
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.Skeleton
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.EquipService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The decoration panel's rules, through the decorator's own entry points: the engine's
 * space detail fills the gallery store, the scene's replies write into it, and a grid's load-more
 * pages the user's decorations from the back end; a refused reload shows its error without a
 * button, and selecting its tab again reloads it.
 */
@RunWith(RobolectricTestRunner::class)
class MetaGalleryDecoratorTest {
    private lateinit var activity: FragmentActivity
    private lateinit var store: DataProvider
    private lateinit var decorator: MetaGalleryDecorator
    /**
     * Each entry is the method name and the JSON payload that the decorator sent to the scene.
     */
    private val sent = ArrayList<Pair<String, JSONObject>>()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        store = DataProvider()
        // The space detail seeds gallery r1 with floor f0, medal m1 and one placed floor ornament
        // o1; fastjson accepts the unquoted keys and single-quoted strings.
        store.handleMessage(
            JSON.parseObject(
                "{galleryRoomModel:{roomId:'r1',title:'Mine'},maxSpaceOrnamentSize:5," +
                    "ornamentTypeList:[{type:'FLOOR',decorationType:'FLOOR_ORNAMENT'}]," +
                    "decorationModel:{floor:{decorationUniqueId:'f0'},poapList:[{decorationUniqueId:'m1'}]," +
                    "ornamentList:[{decorationUniqueId:'o1',decorationType:'FLOOR_ORNAMENT',position:[0,0,0],scale:[1,1,1],rotation:[0,0,0]}]}}"
            )
        )
        decorator = MetaGalleryDecorator(activity, store)
        decorator.setLuaInvocation { _, method, json -> sent.add(method to json) }
    }

    /**
     * Builds an asset with an empty resource, using the id as its name.
     */
    private fun asset(id: String, kind: GalleryAssetKind) =
        GalleryAsset(id, kind, id, "", AssetResource("", "", ""), "")

    @Test
    fun sceneLoadResultWritesTheSlotAndUndoesAFailedMedal() {
        val gallery = store.gallery!!
        val medal = asset("m2", GalleryAssetKind.MEDAL)
        gallery.medals.add(medal)
        decorator.selectedAsset = medal
        // A medal that loads successfully is sent to the scene as OnLoadGallery. Its medals array
        // has 2 entries: m1 from the detail plus m2.
        decorator.notifyAssetLoad(GalleryAssetKind.MEDAL, true, medal)
        assertEquals("OnLoadGallery", sent.last().first)
        assertEquals(2, sent.last().second.getJSONArray("medals").size)

        // A failed scene load with a medal selected removes that medal again, leaving only m1.
        decorator.luaGalleryLoad(false, null)
        assertEquals(listOf("m1"), gallery.medals.map { it.id })

        val floor = asset("f1", GalleryAssetKind.FLOOR)
        decorator.selectedAsset = floor
        // A successful load with a floor selected writes it into the gallery's floor slot.
        decorator.luaGalleryLoad(true, null)
        assertEquals("f1", gallery.floor!!.id)
    }

    @Test
    fun sceneOrnamentRepliesUpdateAndRemoveThePlacedOrnament() {
        // The list reply is given first so the store's ornament o1 matches the scene's copy before
        // the transform.
        decorator.onOrnamentListUpdated("[{decorationUniqueId:'o1',decorationType:'FLOOR_ORNAMENT'}]")
        decorator.onOrnamentUpdated("{decorationUniqueId:'o1',decorationType:'FLOOR_ORNAMENT',position:[1,2,3],scale:[1,1,1],rotation:[0,90,0]}")
        assertEquals(listOf(1f, 2f, 3f), store.gallery!!.ornaments.single().position)
        // a transform without scale is refused
        decorator.onOrnamentUpdated("{decorationUniqueId:'o1',decorationType:'FLOOR_ORNAMENT',position:[9,9,9],rotation:[0,0,0]}")
        assertEquals(listOf(1f, 2f, 3f), store.gallery!!.ornaments.single().position)

        // Deleting removes the ornament from the store and from the JSON export's
        // decoratedOrnamentList.
        decorator.onDeleteOrnament("{decorationUniqueId:'o1',decorationType:'FLOOR_ORNAMENT'}")
        assertTrue(store.gallery!!.ornaments.isEmpty())
        assertTrue(Utils.GalleryConverter.toJson(store.gallery!!).getJSONArray("decoratedOrnamentList").isEmpty())
    }

    @Test
    fun loadMorePagesTheKindUntilTheBackEndHasNoMore() {
        val gateway = TestGateway()
        try {
            gateway.reach(ServiceLocator.getInstance().getService(EquipService::class.java))
            decorator.initialize()
            // the space tab's first reload (no answer yet) settles before paging starts
            waitFor { (decorator.getTabView().tabs[0].view as Skeleton).status != Skeleton.Status.LOADING }
            val grid = findGrid(decorator.getTabView().tabs[0].view!!)
            val spaces = store.getCollection(GalleryAssetKind.SPACE)

            // The first page says hasNext true, so a further load-more is allowed.
            gateway.answers[OP] = page("s1", true)
            grid.loadMore()
            waitFor { spaces.assets.size == 1 && grid.footerLoadingView?.loadingStatus != BaseRecyclerView.DragLoadingState.LOADING }
            // The request body is a JSON array; the first page request asks for the SPACE kind at
            // page 1.
            val first = JSON.parseArray(gateway.bodies[OP]).getJSONObject(0).getJSONArray("decorationPageRequest").getJSONObject(0)
            assertEquals("SPACE", first.getString("decorationType"))
            assertEquals(1, first.getIntValue("pageNum"))

            gateway.answers[OP] = page("s2", false)
            grid.loadMore()
            waitFor { spaces.assets.size == 2 && grid.footerLoadingView?.loadingStatus != BaseRecyclerView.DragLoadingState.LOADING }
            // The second load asks for page 2, and the reply's hasNext false leaves the collection
            // with no more pages.
            assertEquals(2, JSON.parseArray(gateway.bodies[OP]).getJSONObject(0).getJSONArray("decorationPageRequest").getJSONObject(0).getIntValue("pageNum"))
            assertFalse(spaces.hasMore())
            // The isNew flag from the reply is kept on the asset.
            assertTrue(spaces.assets[0].isNew())
        } finally {
            gateway.close()
        }
    }

    @Test
    fun refusedReloadFromTheSpaceLinkShowsTheErrorAndSelectingTheTabAgainFillsTheGrid() {
        val gateway = TestGateway()
        try {
            gateway.reach(ServiceLocator.getInstance().getService(EquipService::class.java))
            // A bizStatusCode of 2001 is treated as refused by the back end.
            gateway.answers[OP] = "{\"bizStatusCode\":2001,\"bizStatusMessage\":\"refused\"}"
            // The link opens HomeActivity, which starts the space activity that is then built from
            // that intent.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("beldanex://page/space?galleryId=G1&previewId=P7"))
            val home = Robolectric.buildActivity(HomeActivity::class.java, link).setup().get()
            val space = Robolectric.buildActivity(FansEngineActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = space.supportFragmentManager.fragments.filterIsInstance<FansEngineFragment>().single()
            // The decorate menu must be opened through the fragment before the decorator's tabs
            // exist.
            fragment.menuClickHandler("mnDecorate")
            val tabs = fragment.metaGalleryDecorator.getTabView()
            // Tab 3 holds the pedestal grid; the reply's SHOWCASE type fills the PEDESTAL
            // collection.
            tabs.select(3)
            val skeleton = tabs.tabs[3].view as Skeleton
            waitFor { skeleton.status == Skeleton.Status.SYSTEM_ERROR }
            // Exactly one FansErrorView must be visible, and the refused error shows no refresh
            // button.
            val error = (0 until skeleton.childCount).map { skeleton.getChildAt(it) }
                .single { it is FansErrorView && it.visibility == View.VISIBLE }
            assertEquals(View.GONE, error.findViewById<View>(R.id.common_error_refresh_tv).visibility)

            gateway.answers[OP] = page("p1", false, "SHOWCASE")
            // Selecting the same tab again reloads it, this time with a successful answer.
            tabs.select(3)
            waitFor { skeleton.status == Skeleton.Status.OK }
            assertEquals(listOf("p1"), fragment.galleryStore.getCollection(GalleryAssetKind.PEDESTAL).assets.map { it.id })
            assertEquals(View.VISIBLE, findGrid(skeleton).visibility)
        } finally {
            gateway.close()
        }
    }

    /**
     * Builds a one-item decoration page reply for the given type, with isNew set.
     */
    private fun page(id: String, hasNext: Boolean, type: String = "SPACE") =
        "{\"bizStatusCode\":10000,\"tabDecorationInfoList\":[{\"decorationType\":\"$type\",\"decorationPageInfo\":{\"hasNext\":$hasNext," +
            "\"decorationInfoList\":[{\"isNew\":true,\"decorationModel\":{\"decorationUniqueId\":\"$id\",\"decorationName\":\"Hall\"}}]}}]}"

    private companion object {
        const val OP = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryUserDecorationList"
    }

    /**
     * Depth-first search. runCatching drops the failure from a child subtree that has no grid and
     * moves on to the next sibling, so the exception escapes only when nothing under the view
     * matches.
     */
    private fun findGrid(view: View): GalleryGridView {
        if (view is GalleryGridView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                runCatching { return findGrid(view.getChildAt(i)) }
            }
        }
        throw NoSuchElementException("no grid under $view")
    }

    /**
     * Checks, sleeps 25 ms and idles the looper, for up to 200 rounds. The final assertTrue turns
     * a timeout into a failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }
}
