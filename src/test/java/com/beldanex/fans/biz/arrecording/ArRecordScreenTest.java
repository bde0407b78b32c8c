/*
 * Opens the AR capture screen from its record link and checks the photo-only layout that mode 1
 * sets, then opens the collectible picker against a stubbed gateway and hands its single asset to
 * the screen's selection. Each test stores the activity controller in screen so closeScreen can
 * wait for the screen to finish itself and then take it down in lifecycle order.
 */
package com.beldanex.fans.biz.arrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.biz.arrecording.adapter.CollectionItemAdapter;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.NftAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.social.ArShootAssetService;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.util.ServiceLocator;

import java.util.function.BooleanSupplier;

import config.RuleConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The AR capture screen from its link, its collectible picker choosing an item.
 */
@RunWith(RobolectricTestRunner.class)
public class ArRecordScreenTest {
    /**
     * Shared prefix of the gateway operation names stubbed and checked below.
     */
    private static final String OP = "com.pelrilia.antchain.mymobileprod.";
    /**
     * Set by openCapture and read by closeScreen, so every test must open the capture screen
     * before it ends or teardown fails.
     */
    private ActivityController<ArRecordActivity> screen;

    /**
     * Polls up to 250 times, 20 ms apart, idling the main looper each round; the final assert
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void closeScreen() throws InterruptedException {
        // The engine package load fails on its own thread, queues its toast and then finishes the screen:
        // the toast shows here, and destroying the screen cancels the 10 s engine init timeout, so
        // neither reaches a later test.
        waitFor(() -> screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Pause, stop and destroy run in the order Android would, so the screen's teardown
        // callbacks see a normal shutdown.
        screen.pause().stop().destroy();
    }

    private ArRecordFragment openCapture(String link) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ArRecordActivity.class.getName(), started.getComponent().getClassName());
        // The controller, not the activity, is kept so closeScreen can drive the later lifecycle
        // steps.
        screen = Robolectric.buildActivity(ArRecordActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture screen's first fragment is the ArRecordFragment that the asserts inspect.
        return (ArRecordFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void captureLinkOpensThePhotoOnlyScreen() {
        ArRecordFragment fragment = openCapture("beldanex://page/ar/record?mode=1&previewId=p7");

        // The link's previewId ends up in the static RuleConfigStore.previewId, which stays set
        // for any later test in the same process.
        assertEquals("p7", RuleConfigStore.previewId);
        // mode 1 locks photo capture: both mode toggles hidden, the tap view captures.
        assertTrue(fragment.photoMode);
        assertEquals(View.INVISIBLE, fragment.topLeftText.getVisibility());
        assertEquals(View.INVISIBLE, fragment.topRightText.getVisibility());
        assertEquals(View.VISIBLE, fragment.recordTouchView.getVisibility());
        // No collectible in the scene yet, so capture stays off.
        assertFalse(fragment.recordCheckBox.isEnabled());
    }

    @Test
    public void pickerChoosesACollectibleForTheScene() throws Exception {
        TestGateway gateway = new TestGateway();
        try {
            gateway.reach(ServiceLocator.getInstance().getService(NftAssetService.class),
                    ServiceLocator.getInstance().getService(ArShootAssetService.class));
            // The search options reply holds one option whose code is empty.
            gateway.answers.put(OP + "service.nftasset.querySkuSearchOptions",
                    "{\"bizStatusCode\":10000,\"skuTypeList\":[{\"optionName\":\"全部\",\"optionCode\":\"\"}]}");
            // The asset search returns one IMAGE asset with hasNext false, so the picker's grid
            // should hold exactly one item.
            gateway.answers.put(OP + "common.service.facade.scope.social.searchArShootAssetList",
                    "{\"bizStatusCode\":10000,\"hasNext\":false,\"arShootAssetModelList\":["
                            + "{\"key\":\"k1\",\"skuId\":\"s1\",\"skuType\":\"IMAGE\",\"title\":\"one\",\"isAiPicture\":false}]}");
            // previewId p8 is expected to reappear in the asset search request body.
            ArRecordFragment fragment = openCapture("beldanex://page/ar/record?previewId=p8");

            fragment.selectLayout.performClick();
            // The dialog and its adapter are created after the tap and filled after the gateway
            // reply, so all three are polled together.
            waitFor(() -> fragment.collectionDialog != null && fragment.collectionDialog.assetListAdapter != null
                    && fragment.collectionDialog.assetListAdapter.getDataSize() == 1);
            // The asset search sends the link's previewId with its request.
            assertTrue(gateway.bodies.get(OP + "common.service.facade.scope.social.searchArShootAssetList").contains("p8"));

            CollectionItemAdapter grid = (CollectionItemAdapter) fragment.collectionDialog.arRecyclerView.getAdapter();
            assertNotNull(grid);
            ArShootAssetModel chosen = grid.assetModels.get(0);
            // The click listener is called directly with the model, skipping the grid's views.
            grid.assetClickListener.onAssetClick(chosen);

            // The chosen asset is held by the screen's selection, waiting for the scene to add it.
            assertEquals(Integer.valueOf(0), fragment.collectibleSelector.getAssetStates().get(chosen));
        } finally {
            gateway.close();
        }
    }
}
