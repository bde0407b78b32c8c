package com.beldanex.fans.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.TextureView;
import android.view.ViewGroup;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.siref.PermanentEngineManager;
import com.beldanex.siref.internal.EngineAIDLService;
import com.beldanex.siref.internal.EngineAIDLService2;
import com.beldanex.siref.internal.EngineAIDLService3;
import com.beldanex.siref.internal.KeepAliveEngineService;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's own engine services (no fake) get ready once the Unity stand-in
 * has a surface, and the scene of the engine link is started with Lua Init: first in the page's
 * engine, then in the keep-alive engine that PermanentEngineUtil warms up. NATIVE graphics gives
 * the class a sandbox of its own, as the keep-alive manager starts once per process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineServiceReadyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> toEngine = new ArrayList<>();

    @After
    public void restoreConfig() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService());
    }

    /** Binds the service as Android would, noting each script call (method@service) on its way. */
    private void bind(Class<? extends Service> c) {
        Messenger service = new Messenger(Robolectric.buildService(c).create().get().onBind(null));
        Handler tap = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) toEngine.add(msg.getData().getString("method") + "@" + c.getSimpleName());
                try {
                    service.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, c), new ComponentName(app, c), new Messenger(tap).getBinder());
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(toEngine.toString(), condition.getAsBoolean());
    }

    /** The launcher opens the engine link; the display hands the screen's view its surface. */
    private void openEngineLink() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("beldanex://page/engine?scenarioId=sc-9&loadingSceneType=GALLERY&orientation=portrait"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        while (!EngineContainerActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(app).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(EngineContainerActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = screen.findViewById(com.beldanex.fans.R.id.engineContainer);
        TextureView view = (TextureView) container.getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
    }

    @Test
    public void appEngineServiceGetsReadyAndStartsTheScene() throws Exception {
        for (Class<? extends Service> c : List.of(EngineAIDLService.class, EngineAIDLService2.class,
                EngineAIDLService3.class, KeepAliveEngineService.class)) {
            bind(c);
        }
        openEngineLink();
        waitFor(() -> toEngine.contains("Init@EngineAIDLService"));

        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService() {
                    @Override
                    public String getConfig(String key) {
                        return "unity_keep_alive".equals(key) ? "true" : null;
                    }
                });
        PermanentEngineUtil.INSTANCE.init();
        // The app's engine process answers the bind long after the manager has stored the bridge that
        // asked; Robolectric answers at once, so the main looper, which takes the answer, waits for it.
        for (int i = 0; i < 200 && getStaticField(PermanentEngineManager.class, "engineBridge") == null; i++) {
            Thread.sleep(20);
        }
        waitFor(PermanentEngineManager.INSTANCE::isUnityReady);
        openEngineLink();
        waitFor(() -> toEngine.contains("Init@KeepAliveEngineService"));
    }
}
