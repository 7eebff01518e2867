/*
 * Runs the game's startup path once under Robolectric. First it points the SDK's API, web and
 * signature settings at a local GameServer, grants storage permissions and registers a
 * TTWAppService binder so the SDK can bind to it. Next it builds MainActivity, lets network
 * answers arrive through idle(), and follows the first started intent for SDKLoginActivity if
 * there is one. The texts of the screen reached, and of any dialog showing, are printed, and both
 * are drawn into a PNG. The server is stopped in finally even when a step throws.
 */
package com.solsania.bzgame.bazhang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.okhttputils.TCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.GameServer;

/**
 * Starts the example game the way a phone would: the stand-in game server, the SDK pointed at it,
 * TTWAppService registered for binding, MainActivity, then the login screen it opens. Prints the
 * texts of the screen reached and saves its picture to target/screenshots/start.png.
 * Not named *Test, so the plain test run skips it; run it with -Dtest=GameRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class GameRunner {

	@Test
	public void run() throws Exception {
		GameServer server = GameServer.start();
		try {
			// These are statics, so every SDK request made later goes to this server and its
			// answers verify against its key.
			Constants.BASE_URL = server.baseUrl();
			Constants.MY_PROTOCOL = "http://";
			Constants.MY_DOMAIN = server.webBase();
			TCallback.publicKey = server.publicKey();

			Application app = RuntimeEnvironment.getApplication();
			// The player allows the storage the saved accounts live in.
			shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// setupService creates the service, and onBind(null) gives its binder. Robolectric
			// then hands that binder to any bindService call for TTWAppService's component.
			IBinder binder = Robolectric.setupService(TTWAppService.class).onBind(null);
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, TTWAppService.class), binder);

			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// This lets answers to requests made during MainActivity's setup arrive before any
			// started intents are looked at.
			idle();
			Activity screen = main;
			Intent next;
			// Each call takes the next intent main started. Intents before the login one are
			// dropped, and if none matches, screen stays main.
			while ((next = shadowOf(main).getNextStartedActivity()) != null) {
				if (next.getComponent() != null
						&& SDKLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
					// The activity is built from the intent itself, so its extras reach
					// SDKLoginActivity.
					screen = Robolectric.buildActivity(SDKLoginActivity.class, next).setup().get();
					break;
				}
			}
			idle();

			System.out.println("screen: " + screen.getClass().getName());
			View decor = screen.getWindow().getDecorView();
			printTexts(decor);
			// getLatestDialog may return a dialog that is already closed, hence the isShowing
			// check.
			Dialog dialog = ShadowDialog.getLatestDialog();
			View dialogDecor = null;
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog: " + dialog.getClass().getName());
				dialogDecor = dialog.getWindow().getDecorView();
				printTexts(dialogDecor);
			}
			// The path is relative to the working directory.
			File png = screenshot(decor, dialogDecor, new File("target/screenshots/start.png"));
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
		System.out.println("runner done");
	}

	/** Lets the server's answers arrive: they come back on OkHttp threads and post to the main looper. */
	private static void idle() throws InterruptedException {
		// Over 3 seconds this runs about 60 rounds. Each round advances the looper clock by 50 ms
		// and sleeps 50 ms of real time, so the OkHttp threads can post their answers.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// A final idle runs whatever was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View view) {
		// A hidden view returns before the recursion, so nothing under it is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// EditText and Button both extend TextView, so they are tested first to get the more
			// specific label.
			String kind = view instanceof EditText ? "EditText" : view instanceof Button ? "Button" : "TextView";
			String line = kind + ": " + tv.getText();
			// The hint is shown only when the field is empty.
			if (tv.getText().length() == 0 && tv.getHint() != null) {
				line += "(hint: " + tv.getHint() + ")";
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Draws the window, and a showing dialog centred over it, into a PNG. */
	private static File screenshot(View decor, View dialogDecor, File file) throws Exception {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// A decor of zero size would make createBitmap throw, so it is laid out at screen size
		// first.
		layoutIfNeeded(decor, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Areas the window leaves transparent come out black.
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		if (dialogDecor != null) {
			layoutIfNeeded(dialogDecor, dm.widthPixels, dm.heightPixels);
			// A translucent black layer (alpha 0x99 of 0xFF) dims the window behind the dialog.
			canvas.drawColor(0x99000000);
			canvas.save();
			// This centres the dialog: a 720-pixel-wide decor and a 600-pixel dialog give an x
			// offset of 60.
			canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
					(decor.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
			// restore undoes the translate.
			canvas.restore();
		}
		// This creates target/screenshots when it does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void layoutIfNeeded(View view, int width, int height) {
		// A view that already has a size is left as laid out.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			// AT_MOST lets the view take any size up to the screen, and it is then placed at the
			// origin at its measured size.
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
	}
}
