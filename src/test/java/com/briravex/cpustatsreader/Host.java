package com.briravex.cpustatsreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does the part of Android that Robolectric leaves to its caller: it creates the services the app
 * starts and runs the main looper while the app's background tasks work.
 */
final class Host {
	static ScreenStateService iScreenStateService;

	/** Creates each service the app asked for since the last call, as the system would. */
	static void runStartedServices() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			if (ScreenStateService.class.getName().equals(intent.getComponent().getClassName())) {
				if ((iScreenStateService == null) || (iScreenStateService.getApplication() != application)) iScreenStateService = Robolectric.buildService(ScreenStateService.class, intent).create().get();
				iScreenStateService.onStartCommand(intent, 0, 1);
			} else {
				Robolectric.buildIntentService(EventsProcessorService.class, intent).create().handleIntent().destroy();
			}
		}
	}

	/** Writes text into the device stand-in's file at path, relative to /sys/devices/system/cpu. */
	static void writeSysfs(String path, String text) throws IOException {
		Files.write(Paths.get("/sys/devices/system/cpu", path), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts back every file of stubs/sysfs into /sys/devices/system/cpu, undoing a test's changes. */
	static void restoreSysfs() throws IOException {
		Path stubs = Paths.get("stubs/sysfs");
		try (Stream<Path> files = Files.walk(stubs)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path target = Paths.get("/sys/devices/system/cpu", stubs.relativize(file).toString());
				Files.createDirectories(target.getParent());
				Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Lets the main looper and the services run until done answers true (about 20 s at most,
	 * counted in rounds: under @Config(instrumentedPackages) this class's clock is Robolectric's).
	 */
	static void runUntil(Callable<Boolean> done) throws Exception {
		for (int round = 0; (round < 1000) && !done.call(); round++) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of every visible text view in each row of the list. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(texts(adapter.getView(i, null, list)).trim());
		return rows;
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + " | ";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}

	/** Draws the view as it is shown into target/NAME.png. */
	static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
