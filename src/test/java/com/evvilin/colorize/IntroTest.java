/*
 * Checks the intro screen that Start launches. Next steps through four pictures, Close shows only
 * on the last one, and a launch with a browser bookmark present writes no line reading url to
 * standard out.
 */
package com.evvilin.colorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceProvider;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void nextStepsThroughTheFourPagesAndCloseFinishes() {
		ActivityController<Activity> controller = Start.launch();
		Activity intro = controller.get();
		assertEquals(Colorize.class, intro.getClass());

		ImageView image = (ImageView) intro.findViewById(R.id.imageView);
		View next = intro.findViewById(R.id.next_button);
		View close = intro.findViewById(R.id.close_button);
		int[] pages = { R.drawable.h0, R.drawable.h1, R.drawable.h2, R.drawable.h3 };
		// On pages 0 to 2 only Next shows; on page 3 only Close shows.
		for (int page = 0; page < pages.length; page++) {
			assertEquals(pages[page], Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
			boolean last = page == pages.length - 1;
			assertEquals(last ? View.VISIBLE : View.GONE, close.getVisibility());
			assertEquals(last ? View.GONE : View.VISIBLE, next.getVisibility());
			if (!last) next.performClick();
		}
		close.performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void theIntroWritesNoBookmarkToTheLog() {
		Device.setUp(DeviceProvider.BROWSER);
		Device.bookmark("Bank", "https://bank.example/account", 1, 0, 0, null);
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		// Standard out is captured during the launch and restored in finally, even if the launch
		// throws.
		System.setOut(new java.io.PrintStream(log, true));
		try {
			Start.launch();
		} finally {
			System.setOut(out);
		}
		// the dump wrote each column name on a line of its own
		assertFalse(log.toString(), java.util.Arrays.asList(log.toString().split("\\R")).contains("url"));
	}
}
