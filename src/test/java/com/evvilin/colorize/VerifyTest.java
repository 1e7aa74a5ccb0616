/*
 * Checks the unlock screen VerifyActivity against a WebServer whose licence answers refuse.
 * Creating the screen sends an automatic unlock request; the test then tries a typed code, a trial
 * request and the buy button, and pro must stay off throughout. The answers arrive asynchronously,
 * so await idles the main looper and polls the server's request log together with the latest
 * toast.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.evvilin.core.Verify.VerifyService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

/** The unlock screen against the licence server, which refuses every unlock and trial. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

	private final WebServer web = new WebServer();

	/**
	 * The constructor only declares throws Exception, which the WebServer field initializer needs.
	 */
	public VerifyTest() throws Exception {
	}

	@After
	public void stop() {
		web.stop();
	}

	/** Waits until the server has answered n requests and the screen has reported the last one. */
	private void await(int n, String toast) throws Exception {
		// At most 200 rounds of 25 ms, about five seconds, before failing with the requests seen
		// so far.
		for (int i = 0; i < 200; i++) {
			HomeScreenRule.idle();
			if (web.requests.size() >= n && toast.equals(ShadowToast.getTextOfLatestToast()))
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("no " + toast + " after " + web.requests);
	}

	@Test
	public void codesAndTrialsAreRefusedAndProStaysOff() throws Exception {
		VerifyActivity screen = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		// Creating the screen alone sends the automatic request with code=AUTOUNLOCK.
		await(1, "Unlock failed");
		assertTrue(web.requests.get(0).contains("/licence/verify?") && web.requests.get(0).contains("code=AUTOUNLOCK"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.trial_layout).getVisibility());

		// Cleared so the next await cannot be satisfied by the toast from the first refusal.
		ShadowToast.reset();
		// The code field is still empty here; the assertion below checks that this click sent no
		// request.
		screen.findViewById(R.id.verify_button).performClick();
		((EditText) screen.findViewById(R.id.unlockcode_textbox)).setText("ABCD-1234");
		screen.findViewById(R.id.verify_button).performClick();
		await(2, "Unlock failed");
		assertEquals("the empty code sent nothing", 2, web.requests.size());
		assertTrue(web.requests.get(1).contains("code=ABCD-1234"));

		screen.findViewById(R.id.trial_button).performClick();
		await(3, "Request Trial failed, May be you had required trial version before");
		// The trial request is a GET that carries the device id.
		assertTrue(web.requests.get(2).startsWith("GET /licence/trial?deviceid="));
		assertFalse(VerifyService.IsProVersion(RuntimeEnvironment.getApplication()));
		assertFalse(VerifyService.IsPro(RuntimeEnvironment.getApplication()));

		screen.findViewById(R.id.buy_button).performClick();
		Intent buy = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://www.shop.example/proversion/buynow", buy.getDataString());
	}

	@Test
	public void theUnlockCallbackVerifiesItsCode() throws Exception {
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("http://Unlock?code=XYZ-42"));
		VerifyActivity screen = Robolectric.buildActivity(VerifyActivity.class, callback).setup().get();
		// The activity finishes at once, but the code from the callback URI is still sent.
		assertTrue(screen.isFinishing());
		// Two requests, the automatic one and the callback's, are awaited; only the presence of
		// XYZ-42 among them is checked, not their order.
		await(2, "Unlock failed");
		assertTrue(web.requests.toString(), web.requests.toString().contains("code=XYZ-42"));
		assertFalse(VerifyService.IsProVersion(RuntimeEnvironment.getApplication()));
	}
}
