/*
 * Renders a string as white, antialiased text into a transparent ARGB bitmap, then either uploads
 * it into part of the bound GL texture or returns its pixels as an int array. Text width is
 * measured with the same paint. Every call shares two static settings, a monospace flag and a
 * typeface loaded from the app's assets, and GetPaint reads both. The monospace flag takes
 * precedence over a loaded typeface, and neither applies when the caller asks for the default
 * font.
 */
package com.galnenia.avabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.unity3d.player.UnityPlayer;

public class AndroidPluginUtil {
	static Typeface m_typeface    = null;
	static boolean   m_isMonoSpaceFont = false;

	/**
	 * Must run on the thread that owns the GL context, with the target texture bound. Any failure
	 * is swallowed and the texture is left unchanged.
	 */
	public static void CreateTextRasterDirect(int _textureTarget, int _x, int _y, int width, int height, int _fontSize, String _text, boolean defaultFont) {
		try {
			GLUtils.texSubImage2D(_textureTarget, 0, _x, _y, CreateTextBmp(width, height, _fontSize, _text, defaultFont));
		}
		catch(Throwable e) {
		}
	}

	/**
	 * Returns width*height pixels row by row. If rendering fails, the array stays all zero, which
	 * is fully transparent.
	 */
	public static int[] CreateTextRaster(int width, int height, int _fontSize, String _text, boolean defaultFont) {
		int[] pixels = new int[width * height];
		try {
			CreateTextBmp(width, height, _fontSize, _text, defaultFont).getPixels(pixels, 0, width, 0, 0, width, height);
		}
		catch(Throwable e) {
		}
		return pixels;
	}

	protected static Bitmap CreateTextBmp(int width, int height, int _fontSize, String _text, boolean defaultFont) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);
		try {
			Paint paint = GetPaint(_fontSize, defaultFont);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			Canvas canvas = new Canvas(bitmap);
			// Puts the text's full top-to-bottom box against the bitmap's bottom edge, then shifts
			// it down by fontSize*0.05 pixels (0.8 for size 16). Subtracting the negative top
			// metric turns that box top into a baseline.
			float offy = height - (fontMetrics.bottom - fontMetrics.top) + _fontSize * 0.8f / 16f;
			canvas.drawText(_text, 0.0f, offy - fontMetrics.top, paint);
		}
		catch(Throwable e) {
		}
		return bitmap;
	}

	private static Paint GetPaint(int _fontSize, boolean defaultFont) {
		Paint paint = new Paint();
		try {
			paint.setTextSize(_fontSize);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setARGB(255, 255, 255, 255);
			paint.setAntiAlias(true);

			// デフォルトフォント指定時は変更しない.
			if( defaultFont ){
				// Returning here keeps the system default typeface, even when a font is loaded or
				// monospace is set.
				return paint;
			}

			if (m_isMonoSpaceFont)
			{
				paint.setTypeface(Typeface.MONOSPACE);
			}
			else if (m_typeface != null)
			{
				paint.setTypeface(m_typeface);
			}
		}
		catch (Throwable e) {
		}
		return paint;
	}

	public static float MeasureText(String text, int fontSize, boolean defaultFont) {
		if (text == null)
			return 0;
		// Used only if measuring throws: one fontSize per character, so "abc" at size 10 gives 30.
		float result = text.length() * fontSize;
		try {
			Paint paint = GetPaint(fontSize, defaultFont);
			result = paint.measureText(text);
		}
		catch (Throwable e) {
		}
		return result;
	}

	public static boolean SetMonoSpaceFont(boolean isMonoSpaceFont) {
		m_isMonoSpaceFont = isMonoSpaceFont;
		if (m_isMonoSpaceFont)
		{
			try {
				Paint paint = new Paint();
				paint.setTextSize(16f);
				paint.setStyle(Paint.Style.STROKE);
				paint.setARGB(255, 255, 255, 255);
				paint.setAntiAlias(true);
				paint.setTypeface(Typeface.MONOSPACE);
				// Keeps the flag only when the monospace typeface really has fixed width, judged
				// by whether a narrow and a wide glyph have the same advance.
				m_isMonoSpaceFont = (paint.measureText("i") == paint.measureText("M"));
			}
			catch (Throwable e) {
			}
		}
		return m_isMonoSpaceFont;
	}

	/**
	 * Loads at most once. Later paths are ignored until ReleaseFont clears the typeface, and a
	 * failed load leaves it null.
	 */
	public static void LoadFont(String fontPath) {
		if (m_typeface != null)
			return;

		if(fontPath == null || fontPath.isEmpty())
			return;

		Context context = UnityPlayer.currentActivity;
		try {
			m_typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
		}
		catch (Exception ex) {
		}
	}

	public static void ReleaseFont() {
		if (m_typeface != null)
			m_typeface = null;
	}

	public static boolean IsLoadedFont() {
		return (m_typeface != null);
	}
}
