/*
 * Plays the engine process with one main-looper Handler bound under all three engine service
 * classes, so whichever one the manager binds reaches it. The what 0 message yields the reply
 * Messenger, and each what 4 Bundle is copied into toEngine. The manager is built with lambdas for
 * the package lookup and the download, and the download writes a real zip to the given path. The
 * test waits for the resource-load state, checks the installed file, sends the ready event back
 * and reads the last message sent to the engine.
 */
package com.beldanex.siref.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.fastjson.JSON;
import com.beldanex.siref.EngineLoadState;
import com.beldanex.siref.ModuleRegistry;
import com.beldanex.siref.RemoteServiceFactoryProduct;
import com.beldanex.siref.internal.EngineAIDLService;
import com.beldanex.siref.internal.EngineAIDLService2;
import com.beldanex.siref.internal.EngineAIDLService3;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A v2 session (as AR recording builds it): setPid fetches the package info, downloads and
 * installs the package, and once the engine reports ready, Lua is initialised with the installed
 * package's script folder; the load states arrive in order.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionV2Test {
    private final List<Bundle> toEngine = new CopyOnWriteArrayList<>();
    private final List<EngineLoadState> states = new CopyOnWriteArrayList<>();
    private Messenger replyTo;

    /**
     * Drains the main looper and sleeps 20 ms per round for up to 250 rounds, about five seconds,
     * then asserts the condition.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void installsThePackageAndInitialisesLua() throws Exception {
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) replyTo = msg.replyTo;
                // Copies the Bundle so the later assertions read each message's data as it was
                // when received.
                if (msg.what == 4) toEngine.add(new Bundle(msg.getData()));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{EngineAIDLService.class, EngineAIDLService2.class, EngineAIDLService3.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), new Messenger(engine).getBinder());
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EngineCallback callback = new EngineCallback() {
            @Override
            public void onEngineLoadStateChanged(@NonNull EngineLoadState state, String msg) {
                // DOWNLOADING is left out; the other states keep their arrival order for the index
                // checks at the end.
                if (state != EngineLoadState.DOWNLOADING) states.add(state);
            }

            @Override
            public void registerModules(@NonNull ModuleRegistry registry) {
            }
        };
        EngineManager2 manager = new EngineManager2.Builder(activity)
                .setDelegate(callback)
                .setRemoteServiceFactory(() -> pid -> new RemoteServiceFactoryProduct.RemotePackage("7", "cloud-" + pid, "{\"signature\":false}"))
                .setFileDownloaderFactory(() -> (url, path, progress) -> {
                    // Writes a zip holding Scripts/main.lua straight to the requested path and
                    // then reports progress 100; any write error is rethrown as a
                    // RuntimeException.
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
                        zip.putNextEntry(new ZipEntry("Scripts/main.lua"));
                        zip.write("-- lua".getBytes());
                        zip.closeEntry();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    progress.invoke(100);
                })
                .build();
        manager.setPid("p1");
        waitFor(() -> replyTo != null && states.contains(EngineLoadState.LOAD_RESOURCE_FINISHED));
        // The p1 package is unpacked under filesDir/siref/p1 and keeps the zip's Scripts folder.
        File installed = new File(app.getFilesDir(), "siref/p1/Scripts/main.lua");
        assertTrue(installed.exists());

        Message ready = Message.obtain(null, 4);
        Bundle b = new Bundle();
        b.putString("type", "Engine");
        b.putString("method", "onUnityReady");
        b.putString("data", "");
        ready.setData(b);
        replyTo.send(ready);
        waitFor(() -> states.contains(EngineLoadState.LUA_INIT));

        // After the ready event, the last Bundle sent to the engine must be Init, whose JSON data
        // holds the absolute script folder, for example <filesDir>/siref/p1/Scripts.
        Bundle init = toEngine.get(toEngine.size() - 1);
        assertEquals("Init", init.getString("method"));
        assertEquals(new File(app.getFilesDir(), "siref").getAbsolutePath() + "/p1/Scripts",
                JSON.parseObject(init.getString("data")).getString("path"));
        assertEquals(EngineLoadState.LOAD_PACKAGE_START, states.get(0));
        // indexOf compares the first occurrence of each state in arrival order.
        assertTrue(states.indexOf(EngineLoadState.DOWNLOAD_START) < states.indexOf(EngineLoadState.INSTALL_FINISHED));
    }
}
