/*
 * Passes texts to the GL side by texture id: setText stores a fresh entry, update binds and
 * rasters each stale one and clears its mark, and invalidateAll marks all of them again; one
 * object lock guards the map for every caller.
 */
package com.galnenia.avabel.plugin;

import com.galnenia.avabel.AndroidPluginUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

// 文字列テクスチャのバッファ. スクリプトのスレッドが登録し, GL スレッドが描く.
public class TextBuffer {
	/**
	 * stale starts true, so a new or replacing entry is always drawn by the next update.
	 */
	private static class Entry {
		int x, y, width, height, fontSize;
		String text;
		boolean defaultFont;
		boolean stale = true;
	}

	// テクスチャID -> その文字列
	private final Map<Integer, Entry> mEntries = new LinkedHashMap<>();

	// A text for a texture already held replaces the old one. It is drawn on the next frame.
	public synchronized void setText(int textureId, int x, int y, int width, int height, int fontSize, String text, boolean defaultFont) {
		Entry entry = new Entry();
		entry.x = x;
		entry.y = y;
		entry.width = width;
		entry.height = height;
		entry.fontSize = fontSize;
		entry.text = text;
		entry.defaultFont = defaultFont;
		mEntries.put(textureId, entry);
	}

	// GL スレッドで毎フレーム呼ばれる. 古くなった文字列だけをテクスチャへ描く.
	public synchronized void update(GL10 gl) {
		// The map is a LinkedHashMap, so an id set again keeps its first place and texts are drawn
		// in first-set order.
		for (Map.Entry<Integer, Entry> e : mEntries.entrySet()) {
			Entry entry = e.getValue();
			if (!entry.stale)
				continue;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, e.getKey());
			AndroidPluginUtil.CreateTextRasterDirect(GL10.GL_TEXTURE_2D, entry.x, entry.y, entry.width, entry.height, entry.fontSize, entry.text, entry.defaultFont);
			// Set only after the raster call returns, so a throwing draw leaves the entry stale
			// for the next update.
			entry.stale = false;
		}
	}

	public synchronized void invalidateAll() {
		for (Entry entry : mEntries.values()) {
			entry.stale = true;
		}
	}
}
