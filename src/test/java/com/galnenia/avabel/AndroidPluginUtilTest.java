/*
 * Exercises AndroidPluginUtil's static text helpers under Robolectric: rasters of white,
 * anti-aliased glyphs on transparency, widths that grow with the text and follow the monospace
 * switch, and an asset font that stays loaded until released. Font and monospace are static state
 * shared by all tests, so putStaticStateBack clears both after each one.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginUtilTest {
	@After
	public void putStaticStateBack() {
		AndroidPluginUtil.ReleaseFont();
		AndroidPluginUtil.SetMonoSpaceFont(false);
	}

	@Test
	public void rasterIsWhiteAntiAliasedTextOnTransparent() {
		int[] pixels = AndroidPluginUtil.CreateTextRaster(64, 24, 16, "Ag", false);
		assertEquals(64 * 24, pixels.length);
		// Inked pixels must have RGB 0xFFFFFF, so the glyph shape lives only in alpha; the next
		// two checks demand both solid and partial alpha, that is, smoothed edges.
		assertTrue(Arrays.stream(pixels).filter(p -> Color.alpha(p) > 0).allMatch(p -> (p & 0xFFFFFF) == 0xFFFFFF));
		assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) == 255));
		assertTrue(Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) > 0 && Color.alpha(p) < 255));

		// An empty string gives a raster of all zeros, fully transparent.
		assertTrue(Arrays.stream(AndroidPluginUtil.CreateTextRaster(64, 24, 16, "", false)).allMatch(p -> p == 0));
	}

	@Test
	public void measureText() {
		assertTrue(AndroidPluginUtil.MeasureText("MMMM", 16, false) > AndroidPluginUtil.MeasureText("MM", 16, false));
		// Null text measures 0 rather than throwing.
		assertEquals(0f, AndroidPluginUtil.MeasureText(null, 16, false), 0f);
	}

	@Test
	public void monoSpaceAppliesUnlessDefaultFontIsAsked() {
		assertTrue(AndroidPluginUtil.SetMonoSpaceFont(true));
		assertEquals(AndroidPluginUtil.MeasureText("iiii", 16, false), AndroidPluginUtil.MeasureText("MMMM", 16, false), 0f);
		// defaultFont true bypasses monospace, so narrow and wide letters differ in width again.
		assertNotEquals(AndroidPluginUtil.MeasureText("iiii", 16, true), AndroidPluginUtil.MeasureText("MMMM", 16, true), 0f);

		assertFalse(AndroidPluginUtil.SetMonoSpaceFont(false));
		assertNotEquals(AndroidPluginUtil.MeasureText("iiii", 16, false), AndroidPluginUtil.MeasureText("MMMM", 16, false), 0f);
	}

	@Test
	public void fontFromAssetsStaysUntilReleased() {
		Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup();
		AndroidPluginUtil.LoadFont("DejaVuSerif.ttf");
		Typeface loaded = AndroidPluginUtil.m_typeface;
		assertTrue(AndroidPluginUtil.IsLoadedFont());
		assertNotEquals(AndroidPluginUtil.MeasureText("Hello", 16, true), AndroidPluginUtil.MeasureText("Hello", 16, false), 0f);
		AndroidPluginUtil.LoadFont("DejaVuSerif.ttf");
		assertSame(loaded, AndroidPluginUtil.m_typeface);

		AndroidPluginUtil.ReleaseFont();
		assertFalse(AndroidPluginUtil.IsLoadedFont());
		// A missing file, null and an empty name each leave no font loaded, and none of them
		// throws.
		for (String path : new String[] { "missing.ttf", null, "" }) {
			AndroidPluginUtil.LoadFont(path);
			assertFalse(AndroidPluginUtil.IsLoadedFont());
		}
	}
}
