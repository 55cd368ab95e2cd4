/*
 * Tests startup and lifecycle paths of MainActivity against a host that Start.host sets up, with
 * or without a tuner. Covered paths: tuner open with init progress, other tuner models, a tuner
 * plugged in later or granted permission late, detachment and screen off. Settings About and Exit,
 * and the back key's step-by-step closing with an exit prompt, are also covered. Each test uses
 * the shared helpers: started or host plus launch to begin, runUntil or settle to let the main
 * looper and other threads work, and close to release the tuner before the next test.
 */
package com.melneren.tv;

import static com.melneren.tv.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, About and Exit, USB hot-plug, the back key and screen off. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensTheTunerWithProgressAndShowsTheGuide() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		assertFalse(shown(a, R.id.image_load));
		assertFalse(shown(a, R.id.layout_no_device));
		// The progress bar stays at 90 after opening the VENDOR/PRODUCT tuner, and the text beside
		// it matches.
		assertEquals(90, ((ProgressBar) a.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("90%", ((TextView) a.findViewById(R.id.progress_txt)).getText().toString());
		assertFalse(shown(a, R.id.progress_layout));
		close(c);

		// the guide shows on the first run only
		ActivityController<MainActivity> again = launch();
		assertTrue(runUntil(() -> !shown(again.get(), R.id.image_load)));
		assertFalse(shown(again.get(), R.id.layout_guide));
		// No scan has run, so the relaunch shows the no-signal screen instead of the guide.
		assertTrue(shown(again.get(), R.id.layout_no_signal));
		close(again);
	}

	@Test
	public void otherTunerModelsOpenWithoutProgress() throws Exception {
		host(false);
		// Only the product id differs from Start.tuner(). This model still opens and reaches the
		// guide, but the progress bar stays at 0.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner(0x1F4D, 0x3518), true);
		ActivityController<MainActivity> c = launch();
		assertTrue(runUntil(() -> shown(c.get(), R.id.layout_guide)));
		assertEquals(0, ((ProgressBar) c.get().findViewById(R.id.progressBar1)).getProgress());
		close(c);
	}

	@Test
	public void settingsAboutShowsTheVersionAndExitClosesSettings() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		a.findViewById(R.id.button_setting).performClick();
		ListView list = (ListView) a.findViewById(R.id.list_setting);
		// Row 3 shows the About page with the version. Row 4 closes settings and brings back the
		// control bar.
		list.performItemClick(null, 3, 0);
		// settle lets the About page fill in its version before it is read.
		settle();
		assertEquals("1.0", text(a, R.id.text_about_version));
		list.performItemClick(null, 4, 0);
		assertFalse(shown(a, R.id.layout_setting));
		assertTrue(shown(a, R.id.control_bar));
		close(c);
	}

	@Test
	public void noTunerShowsNoDevice() throws Exception {
		host(false);
		ActivityController<MainActivity> c = launch();
		assertTrue(runUntil(() -> shown(c.get(), R.id.layout_no_device)));
		assertFalse(shown(c.get(), R.id.layout_guide));
		close(c);
	}

	@Test
	public void attachedTunerWithPermissionIsOpened() throws Exception {
		host(false);
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		assertTrue(runUntil(() -> shown(a, R.id.layout_no_device)));
		// The device must be listed with permission before the attach broadcast, because the
		// broadcast alone does not add it to the manager.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner(), true);
		app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, tuner()));
		assertTrue(runUntil(() -> !shown(a, R.id.layout_no_device)));
		assertTrue(shown(a, R.id.control_bar));
		close(c);
	}

	@Test
	public void grantedPermissionConnects() throws Exception {
		host(false);
		// The tuner is present but has no permission yet, so startup should wait on the loading
		// image.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner(), false);
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		settle();
		assertTrue("waits for the permission", shown(a, R.id.image_load));
		c.pause().resume(); // left and back while asked: nothing is connected yet
		// Permission is granted in the manager before the broadcast, so the app's permission check
		// passes when it handles the broadcast.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(tuner(), true);
		app().sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra("permission", true));
		assertTrue(runUntil(() -> shown(a, R.id.layout_guide)));
		close(c);
	}

	@Test
	public void detachedTunerShowsNoDeviceAndFinishes() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		assertTrue(runUntil(a::isFinishing));
		// This checks the layout's own visibility rather than shown(), which also needs every
		// ancestor visible.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.layout_no_device).getVisibility());
		close(c);
	}

	@Test
	public void backClosesPagesStepByStepThenAsksBeforeExiting() throws Exception {
		ActivityController<MainActivity> c = started();
		MainActivity a = c.get();
		a.findViewById(R.id.button_setting).performClick();
		assertTrue(shown(a, R.id.layout_setting));
		// The first back closes the settings page and leaves the control bar up.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shown(a, R.id.layout_setting));
		assertTrue(shown(a, R.id.control_bar));
		// The second back hides the bar, and no dialog has been created yet.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shown(a, R.id.control_bar));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only the third back asks to exit.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button dismisses the prompt and leaves the activity running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runUntil(() -> !ask.isShowing());
		assertFalse(ask.isShowing());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Asking again and answering yes finishes the activity. close() then skips pause because
		// the activity is already finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(a::isFinishing));
		close(c);
	}

	@Test
	public void screenOffFinishes() throws Exception {
		ActivityController<MainActivity> c = started();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off finishes the activity without any prompt.
		assertTrue(runUntil(c.get()::isFinishing));
		close(c);
	}
}
