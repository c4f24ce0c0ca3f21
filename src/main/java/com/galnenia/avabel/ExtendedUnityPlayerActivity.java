/*
 * Hosts a Unity player as the activity's whole content view and passes lifecycle, configuration,
 * memory and input events on to it. Before the player is built, subclasses may rewrite the "unity"
 * command-line extra. Startup also creates a notification channel and starts billing. While the
 * activity is in picture-in-picture mode, start, stop, pause and resume are not forwarded, so the
 * game keeps running in the small window. As a GLSurfaceView renderer, it drives one static text
 * buffer: it invalidates the buffer whenever the surface is created or resized and updates it on
 * every frame.
 */
package com.galnenia.avabel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.galnenia.avabel.plugin.TextBuffer;
import com.galnenia.avabel.util.BillingHelperForUnity;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Base Class
public class ExtendedUnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, GLSurfaceView.Renderer {

	protected UnityPlayer mUnityPlayer; 

	public View getContentView() {
		return mUnityPlayer;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Let subclasses adjust the command line passed in the "unity" extra.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		// The adjusted line is written back into the intent before the player is created, so later
		// getIntent calls see it.
		getIntent().putExtra("unity", cmdLine);

		mUnityPlayer = new UnityPlayer(this, this); 
		setContentView(mUnityPlayer); 
		mUnityPlayer.requestFocus();

		// Create push notification channel if necessary, and start the billing manager.
		createChannelIfNeeded();
		BillingHelperForUnity.StartManager();
	}

	// プッシュ通知用のチャネル作成
	private void createChannelIfNeeded() {
		// Notification channels exist only from API 26, so nothing is created on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			NotificationChannel notificationChannel =
					new NotificationChannel("asbPushNotificationChannelID",
							"asbPushNotificationChannel",
							NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	// Quit Unity
	@Override
	public void onUnityPlayerQuitted()
	{
		/* Nothing to do */
	}

	// UnityPlayerアンロード時はタスクをバックグラウンドへ移動
	@Override
	public void onUnityPlayerUnloaded()
	{
		// On unload, the task moves to the background instead of the activity finishing.
		moveTaskToBack(true);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	/**
	 * These events arrive here only when no view has consumed them. The value Unity returns
	 * decides whether they count as handled.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent makes later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
	}

	@Override protected void onDestroy ()   { mUnityPlayer.destroy();   super.onDestroy(); }
	@Override protected void onStop() {
		super.onStop();
		// The same picture-in-picture check guards stop, start, pause and resume, so none of them
		// reach the player while the small window is showing.
		if(!CheckInPictureInPictureMode()){
			mUnityPlayer.onStop();
		}
	}
	@Override protected void onStart()      {
		super.onStart();
		if(!CheckInPictureInPictureMode()){
			mUnityPlayer.onStart();
		}
	}
	@Override protected void onPause()      {
		super.onPause();
		if(!CheckInPictureInPictureMode()){
			mUnityPlayer.onPause();
		}
	}
	@Override protected void onResume()     {
		super.onResume();
		if(!CheckInPictureInPictureMode()){
			mUnityPlayer.onResume();
		}
	}
	@Override public void onLowMemory(){ super.onLowMemory(); mUnityPlayer.lowMemory(); }
	@Override public void onTrimMemory(int level) {
		// Only the critical running level is reported to Unity as low memory; other trim levels
		// are ignored.
		super.onTrimMemory(level); if (level == TRIM_MEMORY_RUNNING_CRITICAL) { mUnityPlayer.lowMemory(); }
	}
	@Override public void onConfigurationChanged(Configuration newConfig){ super.onConfigurationChanged(newConfig); mUnityPlayer.configurationChanged(newConfig); }
	@Override public void onWindowFocusChanged(boolean hasFocus){ super.onWindowFocusChanged(hasFocus); mUnityPlayer.windowFocusChanged(hasFocus); }

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Events with ACTION_MULTIPLE, which carry repeated keys or a character string, go
		// straight to Unity instead of through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Hook for subclasses. The default returns the extra unchanged, which may be null.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	//--- 文字列テクスチャ(TextBuffer)の更新 ---//

	private static TextBuffer mTextBuffer = new TextBuffer();

	/**
	 * The surface, and possibly its GL context, is new, so all text is marked for redraw.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mTextBuffer.invalidateAll();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		mTextBuffer.update(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mTextBuffer.invalidateAll();
	}


	//--- Picture In Picture ---//

	public boolean enablePictureInPicture() {
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			// API LEVELが未対応.
			return false;
		}
		// Picture-in-picture permission is read through AppOps because the user can switch it off
		// per app. The method returns false below API 26 or when the service is unavailable.
		AppOpsManager appOpsManager = (AppOpsManager)this.getSystemService(Context.APP_OPS_SERVICE);
		if( appOpsManager == null ){
			// AppOpsManager取得失敗.
			return false;
		}
		return (appOpsManager.checkOpNoThrow( AppOpsManager.OPSTR_PICTURE_IN_PICTURE, getApplicationInfo().uid, getPackageName()) == AppOpsManager.MODE_ALLOWED);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void enterPictureInPicture()
	{
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			// API LEVELが未対応.
			return;
		}

		// 縦横比を実際のゲーム画面と合わせる.
		Rational aspectRatio = new Rational(mUnityPlayer.getWidth(), mUnityPlayer.getHeight());
		// The ratio follows the player view's size, so a 1920 by 1080 view gives 16:9.
		PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
				.setAspectRatio(aspectRatio);
		enterPictureInPictureMode(builder.build());
	}

	/**
	 * Public entry point; below API 26 it does nothing.
	 */
	public void startPictureInPicture()
	{
		enterPictureInPicture();
	}

	protected boolean CheckInPictureInPictureMode(){
		if( !isInPictureInPictureMode()){
			return false;
		}

		return true;
	}
}
