/*
 * Routes the GLSurfaceView renderer callbacks of this UnityPlayer to a TextBuffer: surface
 * creation and resize both call invalidateAll, and every drawn frame hands the GL object to
 * update.
 */
package com.galnenia.avabel;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.galnenia.avabel.plugin.TextBuffer;
import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ExtendedUnityPlayer extends UnityPlayer implements GLSurfaceView.Renderer {
    /**
     * Must be non-null, since each renderer callback dereferences it without a check.
     */
    private TextBuffer mTextBuffer;

    public ExtendedUnityPlayer(Activity activity, TextBuffer textBuffer) {
        super(activity);
        mTextBuffer = textBuffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mTextBuffer.invalidateAll();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // GLSurfaceView calls this on its render thread, so update receives the GL object only on
        // that thread.
        mTextBuffer.update(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mTextBuffer.invalidateAll();
    }
}
