/*
 * Launches ExtendedUnityPlayerActivity under Robolectric and checks, through the log line the
 * UnityPlayer class writes per call, what reaches the player: command line, lifecycle,
 * configuration, memory and input events, plus task handling on quit and unload,
 * picture-in-picture and the text buffer's redraw rules. trace reads the whole UnityPlayer log, so
 * expectations count from the constructor's created line.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.galnenia.avabel.plugin.TextBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerActivityTest {
	/**
	 * Overrides the command-line hook; the launch test shows its result replaces the intent's
	 * unity extra.
	 */
	public static class BatchActivity extends ExtendedUnityPlayerActivity {
		@Override protected String updateUnityCommandLineArguments(String cmdLine) { return cmdLine + " -batchmode"; }
	}

	// What reached the Unity player stand-in, one entry per call.
	private static List<String> trace() {
		return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static ActivityController<ExtendedUnityPlayerActivity> launch() {
		return Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup();
	}

	@Test
	public void launchPassesCommandLineAndShowsFocusedPlayer() {
		Intent intent = new Intent().putExtra("unity", "-force-gles");
		ExtendedUnityPlayerActivity activity = Robolectric.buildActivity(BatchActivity.class, intent).setup().get();

		assertEquals("-force-gles -batchmode", activity.getIntent().getStringExtra("unity"));
		// The constructor's line comes first and already holds -batchmode, so the hook runs before
		// the player is built.
		assertEquals("created -force-gles -batchmode", trace().get(0));
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.getContentView(), content.getChildAt(0));
		assertTrue(activity.getContentView().isFocused());
		NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
		// Launch must also create this notification channel at low importance.
		assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("asbPushNotificationChannelID").getImportance());
	}

	@Test
	public void lifecycleReachesPlayer() {
		ActivityController<ExtendedUnityPlayerActivity> controller = launch();
		ExtendedUnityPlayerActivity activity = controller.get();
		controller.windowFocusChanged(true);
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		Intent intent = new Intent("next");
		controller.newIntent(intent);
		controller.pause().stop().destroy();

		assertSame(intent, activity.getIntent());
		// subList skips the created line. The three memory callbacks give only two lowMemory
		// lines, focus arrives after onResume, and the new intent becomes getIntent.
		assertEquals(List.of("onStart", "onResume", "windowFocusChanged true", "lowMemory", "lowMemory", "newIntent " + intent, "onPause", "onStop", "destroy"),
				trace().subList(1, trace().size()));
	}

	@Test
	public void configurationChangeKeepsActivity() {
		ActivityController<ExtendedUnityPlayerActivity> controller = launch();
		ExtendedUnityPlayerActivity activity = controller.get();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);

		// ActivityController.configurationChange recreates an activity that does not handle the
		// change itself, so the same instance shows the orientation change is handled in place and
		// passed to the player.
		assertSame(activity, controller.get());
		assertTrue(trace().contains("configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));
	}

	@Test
	public void inputReachesPlayer() {
		ExtendedUnityPlayerActivity activity = launch().get();
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// One ACTION_MULTIPLE event with repeat count 3; the check below shows it is injected
		// once, as the third event, not expanded into three.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0));

		List<String> injected = trace().stream().filter(call -> call.startsWith("injectEvent")).collect(Collectors.toList());
		// Five dispatches, five injections: down, up, multiple, touch and hover each pass through
		// once.
		assertEquals(5, injected.size());
		assertTrue(injected.get(2).contains("ACTION_MULTIPLE"));
	}

	@Test
	public void unloadMovesTaskBack() {
		ExtendedUnityPlayerActivity activity = launch().get();
		activity.onUnityPlayerQuitted();
		// Quitting alone does not move the task back; only the unload callback does, and it does
		// not finish the activity.
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		activity.onUnityPlayerUnloaded();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pictureInPictureKeepsPlayerRunning() {
		ActivityController<ExtendedUnityPlayerActivity> controller = launch();
		ExtendedUnityPlayerActivity activity = controller.get();
		assertTrue(activity.enablePictureInPicture());
		activity.startPictureInPicture();
		assertTrue(activity.isInPictureInPictureMode());
		controller.pause().stop();
		// In picture-in-picture the player keeps running, so pause and stop are not passed on.
		assertFalse(trace().contains("onPause"));
		assertFalse(trace().contains("onStop"));

		// Setting the picture-in-picture app op to ignored for this package makes
		// enablePictureInPicture report false, so the method consults that op.
		shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
				activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(activity.enablePictureInPicture());
	}

	// A GL10 that records the textures bound to it.
	private static GL10 recordingGl(List<Integer> bound) {
		// Every call returns null, which fits GL10's void methods; a method with a primitive
		// result would throw NullPointerException on unboxing.
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			// glBindTexture(target, texture): the second argument is the texture id.
			if (method.getName().equals("glBindTexture"))
				bound.add((Integer)args[1]);
			return null;
		});
	}

	/**
	 * Two frames bind 7 once, since the first drawing clears the stale mark; surface creation and
	 * surface change each make the following frame redraw it, hence 7, 7, 7.
	 */
	private static void assertRedrawnOnSurfaceEvents(List<Integer> bound, Runnable onDrawFrame, Runnable onSurfaceCreated, Runnable onSurfaceChanged) {
		onDrawFrame.run();
		onDrawFrame.run();
		assertEquals(List.of(7), bound);
		onSurfaceCreated.run();
		onDrawFrame.run();
		onSurfaceChanged.run();
		onDrawFrame.run();
		assertEquals(List.of(7, 7, 7), bound);
	}

	@Test
	public void textBufferDrawsOnNextFrame() throws Exception {
		ExtendedUnityPlayerActivity activity = launch().get();
		List<Integer> bound = new ArrayList<>();
		GL10 gl = recordingGl(bound);

		// The game's script reaches the activity's buffer through JNI, which ignores access.
		Field field = ExtendedUnityPlayerActivity.class.getDeclaredField("mTextBuffer");
		// get(null) below reads the field as static, so one buffer serves every activity; the
		// second text for id 7 replaces the first, leaving a single bind.
		field.setAccessible(true);
		((TextBuffer)field.get(null)).setText(7, 0, 0, 64, 16, 12, "old", true);
		((TextBuffer)field.get(null)).setText(7, 0, 0, 64, 16, 12, "HP 100", true);
		assertRedrawnOnSurfaceEvents(bound, () -> activity.onDrawFrame(gl), () -> activity.onSurfaceCreated(gl, null), () -> activity.onSurfaceChanged(gl, 64, 16));

		bound.clear();
		TextBuffer textBuffer = new TextBuffer();
		// A player built directly with its own buffer must follow the same redraw rules as the
		// activity.
		ExtendedUnityPlayer player = new ExtendedUnityPlayer(activity, textBuffer);
		textBuffer.setText(7, 0, 0, 64, 16, 12, "MP 20", false);
		assertRedrawnOnSurfaceEvents(bound, () -> player.onDrawFrame(gl), () -> player.onSurfaceCreated(gl, null), () -> player.onSurfaceChanged(gl, 64, 16));
	}
}
