/*
 * Two loadScene calls are queued on the main thread before the looper runs. After idling, both
 * callbacks have answered in call order with a null id and RENDERER_UNAVAILABLE, and neither name
 * is found any more. The second test calls loadScene from a plain thread, catches what it throws
 * and rethrows it on the test thread, where @Test(expected) requires an IllegalStateException.
 */
package com.beldanex.fans.uiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Scenes load one after another; with no Mars renderer shipped each load answers
 * its failure to the page's callback and the composition is dropped, so later calls by its name
 * find nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MarsPlayerViewGroupTest {

    @Test
    public void queuedLoadsAnswerInOrderAndFailedScenesAreDropped() {
        MarsPlayerViewGroup player = new MarsPlayerViewGroup(RuntimeEnvironment.getApplication(), null, 0, 0);
        List<String> answers = new ArrayList<>();
        player.loadScene(new SceneLoadParams("https://cdn.example/a.json", "a"), (id, msg) -> {
            answers.add("a " + id + " " + msg);
            return Unit.INSTANCE;
        });
        player.loadScene(new SceneLoadParams("https://cdn.example/b.json", "b"), (id, msg) -> {
            answers.add("b " + id + " " + msg);
            return Unit.INSTANCE;
        });
        // The callbacks run only once the queued main-thread work is idled, so the answers are
        // read after this call.
        ShadowLooper.idleMainLooper();

        assertEquals(2, answers.size());
        assertEquals("a null " + MarsComposition.RENDERER_UNAVAILABLE, answers.get(0));
        assertEquals("b null " + MarsComposition.RENDERER_UNAVAILABLE, answers.get(1));
        assertNull(player.findCompositionById("a"));
        assertNull(player.findCompositionById("b"));
    }

    @Test(expected = IllegalStateException.class)
    public void loadSceneOffTheMainThreadIsRefused() throws Throwable {
        MarsPlayerViewGroup player = new MarsPlayerViewGroup(RuntimeEnvironment.getApplication(), null, 0, 0);
        // The array carries the throwable out of the worker thread, and join() makes it visible
        // here. If nothing was thrown, throwing null raises a NullPointerException, which fails
        // the expected-exception check.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                player.loadScene(new SceneLoadParams("u", "n"), (id, msg) -> Unit.INSTANCE);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        throw thrown[0];
    }
}
