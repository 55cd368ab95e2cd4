package com.melneren.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Evtatro.tvservice.DVBDataProvider;
import com.Evtatro.tvservice.tvservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * The start: Robolectric is the host. It does Android's part and no more: bindService hands out
 * the real tuner service's binder, external storage is mounted, a supported USB tuner is plugged in
 * with permission, then MainActivity is launched and its main looper run until the tuner is open.
 * Run it with: mvn -q test -Dtest=Start [-Dair=my-air.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Geniatech's 0x1F4D:0xA692, a model MainActivity shows init progress for. */
	static final int VENDOR = 0x1F4D, PRODUCT = 0xA692;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Android's part of a start; a tuner is plugged in when asked. */
	static void host(boolean withTuner) throws Exception {
		// the provider keeps its database in static fields: start each run on the new app's own
		if (DVBDataProvider.getDatabase() != null)
			DVBDataProvider.getDatabase().close();
		for (String field : new String[] { "mDB", "openCount", "isAttached" }) {
			Field f = DVBDataProvider.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, field.equals("mDB") ? null : field.equals("openCount") ? (Object) 0 : (Object) false);
		}
		Intent intent = new Intent().setComponent(new ComponentName("com.melneren.tv", "com.Evtatro.tvservice.tvservice"));
		tvservice service = Robolectric.buildService(tvservice.class, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 3_000_000, 3_000_000);
		String air = System.getProperty("air");
		if (air != null && !air.isEmpty())
			Files.copy(Paths.get(air), new File(app().getFilesDir(), "air.txt").toPath());
		if (withTuner)
			shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner(), true);
	}

	static UsbDevice tuner() {
		return tuner(VENDOR, PRODUCT);
	}

	static UsbDevice tuner(int vendor, int product) {
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0, "Geniatech", "USB TV", "1.0",
				new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Pauses and ends the activity, which closes the tuner, so the next test starts clean. */
	static void close(ActivityController<MainActivity> c) throws Exception {
		if (!c.get().isFinishing())
			c.pause();
		c.stop().destroy();
	}

	/** From the first-run guide: Scan with the saved country and frequency, until it finishes. */
	static void scan(MainActivity a) throws Exception {
		a.findViewById(R.id.button_guide).performClick();
		runUntil(() -> a.findViewById(R.id.button_scan) != null);
		a.findViewById(R.id.button_scan).performClick();
		runUntil(() -> text(a, R.id.text_scan_state).equals(a.getString(R.string.scan_state_finish)));
	}

	/** A first start with a tuner, up to the guide. */
	static ActivityController<MainActivity> started() throws Exception {
		host(true);
		ActivityController<MainActivity> c = launch();
		assertTrue(runUntil(() -> shown(c.get(), R.id.layout_guide)));
		return c;
	}

	/** A started, scanned app playing the first channel. */
	static ActivityController<MainActivity> scanned() throws Exception {
		ActivityController<MainActivity> c = started();
		scan(c.get());
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		return c;
	}

	static void touch(View v, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A horizontal swipe across the video. */
	static void swipe(MainActivity a, float fromX, float toX) {
		View v = a.findViewById(R.id.videoGLSurfaceViewID);
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, fromX, 270);
		for (int i = 1; i <= 4; i++) {
			SystemClock.sleep(10);
			touch(v, down, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 4, 270);
		}
	}

	/** The playing channel's name in the bar (list rows use the same id). */
	static String channelName(Activity a) {
		return ((TextView) a.findViewById(R.id.control_bar).findViewById(R.id.text_channelname)).getText().toString();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	static boolean hasBackground(View v, int drawable) {
		return v.getBackground() != null
				&& v.getBackground().getConstantState() == v.getResources().getDrawable(drawable, null).getConstantState();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static boolean runUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper for half a second of work from other threads. */
	static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** Every text on the screen, one line each. */
	static String screen(Activity a) {
		StringBuilder out = new StringBuilder();
		texts(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		host(true);
		MainActivity a = launch().get();
		runUntil(() -> !shown(a, R.id.image_load));
		runUntil(() -> false == shown(a, R.id.progress_layout));
		System.out.println("== Screen ==\n" + screen(a));
		screenshot(a, "start.png");
		System.out.println("Screenshot: target/start.png");
	}
}
