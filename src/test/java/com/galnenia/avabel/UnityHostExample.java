/*
 * Walks each public job once in a fixed order and prints every result, ending with the text handed
 * to the activity's static buffer and two frames drawn on a GL10 that prints each call. The text,
 * fontSize, font and unity properties choose the inputs.
 */
package com.galnenia.avabel;

import android.content.Intent;

import com.galnenia.avabel.plugin.TextBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

// Does the host's part: Android launches the activity, then the game's scripts and renderer call
// each job once. Run: mvn -B test -Dtest=UnityHostExample -Dtext="..." [-DfontSize=32] [-Dfont=DejaVuSerif.ttf]
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		String text = System.getProperty("text", "Hello");
		int fontSize = Integer.parseInt(System.getProperty("fontSize", "32"));
		String font = System.getProperty("font", "DejaVuSerif.ttf");

		Intent intent = new Intent().putExtra("unity", System.getProperty("unity", "-force-gles"));
		ExtendedUnityPlayerActivity activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class, intent).setup().get();
		System.out.println("launched with command line: " + activity.getIntent().getStringExtra("unity"));

		AndroidPluginUtil.LoadFont(font);
		System.out.println("font " + font + " loaded: " + AndroidPluginUtil.IsLoadedFont());
		// Rounded up so the raster holds the whole measured width: 71.2 px gives 72.
		int width = (int)Math.ceil(AndroidPluginUtil.MeasureText(text, fontSize, false));
		System.out.println("width of \"" + text + "\" at " + fontSize + " px: " + width);
		// Integer math gives one and a half font sizes: 32 gives 48, 15 gives 22.
		int height = fontSize * 3 / 2;
		int[] pixels = AndroidPluginUtil.CreateTextRaster(width, height, fontSize, text, false);
		System.out.println("raster " + width + "x" + height + ": " + Arrays.stream(pixels).filter(p -> p != 0).count() + " pixels inked");
		AndroidPluginUtil.ReleaseFont();
		// Monospace stays on after this; nothing here turns it off.
		System.out.println("monospace: " + AndroidPluginUtil.SetMonoSpaceFont(true));
		System.out.println("device id: " + UUIDLib.readUUID());

		System.out.println("picture-in-picture allowed: " + activity.enablePictureInPicture());
		activity.startPictureInPicture();
		System.out.println("picture-in-picture entered: " + activity.isInPictureInPictureMode());

		Field field = ExtendedUnityPlayerActivity.class.getDeclaredField("mTextBuffer");
		// The text is stored under texture id 1 at the raster size above; nothing is drawn until a
		// frame runs.
		field.setAccessible(true);
		((TextBuffer)field.get(null)).setText(1, 0, 0, width, height, fontSize, text, false);
		GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			System.out.println("GL10." + method.getName() + Arrays.toString(args));
			return null;
		});
		System.out.println("next frame:");
		// The buffer binds texture 1 on this frame only; on the next one its entry is no longer
		// stale.
		activity.onDrawFrame(gl);
		System.out.println("frame after:");
		activity.onDrawFrame(gl);
	}
}
