package com.fenribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the phone's part and no more. It mounts the primary storage, lets Robolectric
 * create MainApplication, starts the services the app asked for (one instance each) and
 * MainActivity (the launcher intent, or ACTION_VIEW of -Dlaunch.uri), runs the main looper for
 * -Dlaunch.seconds, prints the title and the texts on screen and saves the screen as
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

	/** The services running, one instance a class, as Android keeps them. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void launch() throws Exception {
		mountStorage();
		String uri = System.getProperty("launch.uri", "");
		Intent intent = uri.isEmpty()
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startRequestedServices();
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		long end = System.currentTimeMillis()
				+ (long) (Double.parseDouble(System.getProperty("launch.seconds", "3")) * 1000);
		do {
			startRequestedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);

		System.out.println("Title: " + ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
		printTexts(activity.getWindow().getDecorView());
		View screen = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
			screen = dialog.getWindow().getDecorView();
		}
		save(activity.getWindow().getDecorView(), new File("target/screen.png"));
		if (screen != activity.getWindow().getDecorView()) {
			save(screen, new File("target/dialog.png"));
		}
	}

	/**
	 * A mounted primary storage at a fresh storage/emulated/0 holding the public folders, as a phone
	 * has it before the app's process starts (Robolectric reports the storage removed).
	 */
	static File mountStorage() throws Exception {
		File root = Files.createDirectories(RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0")).toFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
		return root;
	}

	/**
	 * Starts the services the app asked for, bindable as Android has them; returns the last.
	 * Robolectric lists a bind's intent with the started ones: the first intent of a class creates
	 * its one instance and registers the binder that binds reach; a later one gets onStartCommand
	 * on that instance.
	 */
	@SuppressWarnings("unchecked")
	static ServiceController<? extends Service> startRequestedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<? extends Service> last = null;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			last = services.get(intent.getComponent().getClassName());
			if (last == null) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				last = Robolectric.buildService(type, intent).create();
				services.put(type.getName(), last);
				shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), last.get().onBind(intent));
			}
			last.withIntent(intent).startCommand(0, 1);
		}
		return last;
	}

	/** Destroys the running services: a new process has none. */
	static void stopServices() {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + file.getAbsolutePath());
	}
}
