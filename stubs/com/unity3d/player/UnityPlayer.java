// Stand-in for Unity's UnityPlayer (the native engine, not rebuilt): it takes the surface, touch
// input and script messages, but loads no scene, so engine scripts never answer. Once it has a
// surface the engine counts as started and reports ready the way its scripts do, by calling
// onReady() on the object the app handed it (Unity's scripts call a Java object's methods by
// name); after unload() the next surface reports ready again. unload() and quit() report back
// through the lifecycle callbacks as Unity does.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private final IUnityPlayerLifecycleEvents events;
    private Surface surface;
    private boolean started;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
    }

    /** Messages to engine scripts: no scene is loaded, so nothing receives them. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
    }

    public boolean displayChanged(int index, Surface surface) {
        this.surface = surface;
        if (surface != null && !started && events != null) {
            started = true;
            try {
                events.getClass().getMethod("onReady").invoke(events);
            } catch (ReflectiveOperationException e) {
                Log.w("Unity", "ready not reported: " + e);
            }
        }
        return false;
    }

    /** No native input layer: the event is not consumed. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void unload() {
        surface = null;
        started = false;
        if (events != null) events.onUnityPlayerUnloaded();
    }

    public void quit() {
        surface = null;
        if (events != null) events.onUnityPlayerQuitted();
    }
}
