/*
 * Checks the tag-manager config path: starting MainActivity loads a container into the static
 * GtmManager.containerHolder, and Config.readConfig turns a container's per-session flag and key
 * pairs into the ad unit that Config.getDelayedInterstitialAdUnitId returns. The second test
 * builds its own container from JSON through the library's non-public parser and constructor, so
 * no activity or network is involved.
 */
package com.fenribex.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenribex.Config;
import com.fenribex.MainActivity;
import com.fenribex.Screens;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 21: the tag-manager container MainActivity loads, and the delayed-interstitial keys read from one. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Assigned only by the first test, so finish in tearDown must accept a controller that was
	 * never started.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception {
		Screens.finish(controller);
	}

	@Test
	public void theMainScreenLoadsTheDefaultContainer() throws Exception {
		// The holder is static and may still be set by an earlier test, so it is cleared here;
		// otherwise the wait below could succeed before this start has loaded anything.
		GtmManager.containerHolder = null;
		controller = Screens.start();
		Screens.waitFor("the container", () -> GtmManager.containerHolder != null);
		assertTrue(GtmManager.containerHolder.getStatus().isSuccess());
		Container container = GtmManager.containerHolder.getContainer();
		assertTrue(container.isDefault()); // res/raw/gtm_default_container.json (no network here)
		// The default container turns off the one-minute session ad.
		assertEquals("false", container.getString("ads_show_after_1_min_session"));
	}

	@Test
	public void aSessionsAdUnitIsGivenOnlyWhenItsFlagIsTrue() throws Exception {
		JSONObject values = new JSONObject();
		for (int session = 0; session <= 6; session++) {
			// Session 1 is "false" and session 3 is upper-case "TRUE", so the expected table shows
			// that the flag is compared without regard to case and that only "false" withholds a
			// unit among sessions 2 to 5.
			values.put("ads_show_after_" + session + "_min_session", session == 1 ? "false" : session == 3 ? "TRUE" : "true");
			values.put("ads_show_after_" + session + "_min_session_key", "unit-" + session);
		}
		Config.readConfig(container(values.toString()));
		// A null container follows a real one; the checks below still expect the real container's
		// units, so null must leave the values already read in place.
		Config.readConfig(null);
		// Sessions 0 and 6 have "true" flags and keys, yet expect null, so only sessions 1 to 5
		// are looked up at all.
		String[] expected = { null, null, "unit-2", "unit-3", "unit-4", "unit-5", null };
		for (int session = 0; session <= 6; session++) {
			assertEquals("session " + session, expected[session], Config.getDelayedInterstitialAdUnitId(session));
		}
	}

	/** A container as the tag manager makes one from a JSON resource. */
	private Container container(String json) throws Exception {
		// Looks up the library's static String-to-resource method by the names it has in the
		// library jar and opens it to reflection.
		Method parse = Class.forName("com.google.android.gms.tagmanager.zzaz").getDeclaredMethod("zzgi", String.class);
		parse.setAccessible(true);
		Object resource = parse.invoke(null, json);
		// The constructor's last parameter type is taken from the parsed object's own class, so
		// the lookup matches whatever type the parser returns.
		Constructor<Container> make = Container.class.getDeclaredConstructor(Context.class, DataLayer.class,
				String.class, long.class, resource.getClass());
		make.setAccessible(true);
		// Uses the application's real DataLayer, so the container is bound the same way TagManager
		// binds one.
		return make.newInstance(app, TagManager.getInstance(app).getDataLayer(), "GTM-TEST", 0L, resource);
	}
}
