// Stand-in for Unity's UnityPlayer (the native engine, not rebuilt): it takes the surface, touch
// input and script messages, but loads no scene, so it never reports a ready engine and engine
// scripts never answer. unload() and quit() report back through the lifecycle callbacks as Unity
// does.
package com.unity3d.player;

import android.content.Context;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private final IUnityPlayerLifecycleEvents events;
    private Surface surface;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
    }

    /** Messages to engine scripts: no scene is loaded, so nothing receives them. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
    }

    public boolean displayChanged(int index, Surface surface) {
        this.surface = surface;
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
        if (events != null) events.onUnityPlayerUnloaded();
    }

    public void quit() {
        surface = null;
        if (events != null) events.onUnityPlayerQuitted();
    }
}
