// Stand-in for Unity's IUnityPlayerLifecycleEvents: the callbacks the Unity player makes when it
// is unloaded or has quit.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
