package com.briravex.cpustatsreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The app's start (README): Android creates Main, then launches MainActivity. A new user accepts
 * the cookies consent screen; the main list's rows are printed and each screen is saved as a PNG
 * under target/. Run by name; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The phone has been up for an hour.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.runStartedServices();
		Intent consent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<HtmlActivity> html = Robolectric.buildActivity(HtmlActivity.class, consent).setup();
		Host.save(html.get().getWindow().getDecorView(), "consent");
		html.get().findViewById(R.id.accept_button).performClick();
		html.pause().stop().destroy();
		main.pause().resume();
		final ListView list = (ListView) main.get().findViewById(R.id.speeds_data_list);
		// The loader sets the list's empty view when it ends.
		Host.runUntil(() -> list.getEmptyView() != null);
		for (String row : Host.rows(list)) System.out.println("ROW: " + row);
		Host.save(main.get().getWindow().getDecorView(), "main");
	}
}
