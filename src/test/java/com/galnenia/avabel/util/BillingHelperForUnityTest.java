/*
 * Two launches must leave one billing log line, the setup answer with code 3 and its message,
 * because the static client from the first launch stops the second from connecting.
 */
package com.galnenia.avabel.util;

import static org.junit.Assert.assertEquals;

import com.galnenia.avabel.ExtendedUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperForUnityTest {
	@Test
	public void launchConnectsOnceAndLogsStoreAnswer() {
		// Cleared first, as a client left over from an earlier test would suppress this test's
		// only log line.
		BillingHelperForUnity.m_billingClient = null;
		Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup();
		Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup();

		assertEquals(1, ShadowLog.getLogsForTag("BillingHelperForUnity").size());
		assertEquals("onBillingSetupFinished 3 Billing service unavailable on device.", ShadowLog.getLogsForTag("BillingHelperForUnity").get(0).msg);
	}
}
