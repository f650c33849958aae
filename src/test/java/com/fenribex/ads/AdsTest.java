package com.fenribex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.fenribex.web.WebViewGlobalHandler;
import com.mdm.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the banner on the sections that have one, interstitials on start and on restart. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private ActivityController<MainActivity> controller;
	private final List<String> webViews = new ArrayList<String>();

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
	}

	private static Object field(MainActivity a, String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	/** Leaves the screen (moved to the background or not), comes back; what the web views were told. */
	private List<String> restart(boolean leaving) {
		if (leaving) {
			controller.userLeaving();
		}
		controller.pause().stop();
		webViews.clear();
		controller.restart();
		Screens.idle(100);
		List<String> told = new ArrayList<String>(webViews);
		controller.resume();
		return told;
	}

	@Test
	public void bannerFollowsTheSectionAndInterstitialsKeepTheirGap() throws Exception {
		controller = Screens.start();
		MainActivity a = controller.get();
		AdsManager ads = (AdsManager) field(a, "adsManager");
		assertNull(ads.interstitialOnStart);
		assertTrue(ads.lastInterstitialClosedTime > 0); // the start's interstitial showed and closed

		View banner = a.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		a.getFragmentsHelper().showActiveDownloadsFragment(a.getSupportFragmentManager());
		Screens.idle(500);
		assertEquals(View.VISIBLE, banner.getVisibility());
		a.getFragmentsHelper().showPage(1, a.getSupportFragmentManager());
		Screens.idle(500);
		assertEquals(View.GONE, banner.getVisibility());

		Field handler = MainActivity.class.getDeclaredField("webViewGlobalHandler");
		handler.setAccessible(true);
		handler.set(a, new WebViewGlobalHandler(a) {
			@Override
			public void pause() {
				webViews.add("pause");
			}

			@Override
			public void resume() {
				webViews.add("resume");
			}
		});
		long closed = ads.lastInterstitialClosedTime;
		assertEquals(new ArrayList<String>(), restart(true)); // within 3 minutes of the last
		assertEquals(closed, ads.lastInterstitialClosedTime);
		ads.lastInterstitialClosedTime = System.currentTimeMillis() - 181000;
		assertEquals(new ArrayList<String>(), restart(false)); // not from the background
		// shown: timers run for the ad while it is open (the activity's pause stopped them), and stop
		// when it closes until the screen resumes
		assertEquals("[resume, pause]", restart(true).toString());
		assertTrue(ads.lastInterstitialClosedTime > System.currentTimeMillis() - 10000);
	}
}
