// Stand-in for the Unity engine's class, which no registry serves: only what this project calls.
// It plays nothing; each call leaves one log line under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		this(context, null);
	}

	public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
		super(context);
		// The player takes key input, so it can hold the focus.
		setFocusable(true);
		setFocusableInTouchMode(true);
		currentActivity = (Activity)context;
		trace("created " + currentActivity.getIntent().getStringExtra("unity"));
	}

	private static void trace(String call) {
		Log.i("UnityPlayer", call);
	}

	public boolean injectEvent(InputEvent event) {
		trace("injectEvent " + event);
		return true;
	}

	public void newIntent(Intent intent) { trace("newIntent " + intent); }
	public void destroy() { trace("destroy"); }
	public void onStart() { trace("onStart"); }
	public void onStop() { trace("onStop"); }
	public void onPause() { trace("onPause"); }
	public void onResume() { trace("onResume"); }
	public void lowMemory() { trace("lowMemory"); }
	public void configurationChanged(Configuration newConfig) { trace("configurationChanged " + newConfig.orientation); }
	public void windowFocusChanged(boolean hasFocus) { trace("windowFocusChanged " + hasFocus); }
}
