// Stand-in for the Unity engine's class, which no registry serves: only what this project calls.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
	void onUnityPlayerUnloaded();
	void onUnityPlayerQuitted();
}
