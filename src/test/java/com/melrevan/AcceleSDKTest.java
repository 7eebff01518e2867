/*
 * Tests the floating speed tool that AcceleSDK puts over MainActivity under Robolectric. The tool
 * shows a MainLayout window with an FWIcon; clicking the icon swaps that window for a SpeedLayout
 * panel, whose buttons change the number shown in SpeedNumView and start or stop the speed.
 * windows() reads every view added through the window manager, and child() and window() find views
 * by class. The speed sent is read back from the system property SENT. Before each test, resetTool
 * clears the static fields behind AcceleSDK and ToolsLayoutParamsHelper, so no test sees another
 * test's instance or window parameters.
 */
package com.melrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.melrevan.utils.LogUtil;
import com.melrevan.utils.SpeedDrawableUtils;
import com.melrevan.utils.ToolsKeeper;
import com.melrevan.utils.ToolsLayoutParamsHelper;
import com.melrevan.view.FWIcon;
import com.melrevan.view.MainLayout;
import com.melrevan.view.ReturnView;
import com.melrevan.view.SpeedAddView;
import com.melrevan.view.SpeedBtnView;
import com.melrevan.view.SpeedLayout;
import com.melrevan.view.SpeedNumView;
import com.melrevan.view.SpeedSubView;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AcceleSDKTest extends SdkTestBase {
	private static final String SENT = "bztools.setGameFPS";// the native stand-in's record
	private MainActivity game;

	@Before
	public void resetTool() throws Exception {
		// These statics outlive each test's activity. Without clearing them, getInstance would
		// return the previous test's tool.
		setStatic(AcceleSDK.class, "instance");
		setStatic(ToolsLayoutParamsHelper.class, "mWindowManager");
		setStatic(ToolsLayoutParamsHelper.class, "mLayoutParams");
		System.clearProperty(SENT);
		// startTool learns that loading has finished only from a logged line, so logging stays on
		// during a test and logOff turns it off.
		LogUtil.isOpenLog = true;
	}

	@After
	public void logOff() {
		LogUtil.isOpenLog = false;
	}

	/**
	 * Nulls a static field by name, private fields included. A wrong name throws
	 * NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Windows are listed in the order they were added.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T child(ViewGroup parent, Class<T> type) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (type.isInstance(parent.getChildAt(i))) {
				return (T) parent.getChildAt(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T window(Class<T> type) {
		for (View v : windows()) {
			if (type.isInstance(v)) {
				return (T) v;
			}
		}
		return null;
	}

	/** The game starts; the tool's native libraries are loaded on a thread of their own. */
	private ActivityController<MainActivity> startTool() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// The loading runs on another thread, so the test polls the log until a BZACCELE message
		// ending with that text appears.
		waitFor("the native libraries", () -> ShadowLog.getLogsForTag("BZACCELE").stream()
				.anyMatch(l -> l.msg.endsWith("so文件加载成功！")));
		return controller;
	}

	private SpeedLayout openPanel() {
		child(window(MainLayout.class), FWIcon.class).performClick();
		return window(SpeedLayout.class);
	}

	private String press(SpeedLayout panel, Class<? extends TextView> button) {
		child(panel, button).performClick();
		// The number is read after the click has been handled.
		return child(panel, SpeedNumView.class).getText().toString();
	}

	private static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The coordinates are relative to v, and the down time and event time are both the same
		// instant.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void iconOpensThePanelThatSetsTheGameSpeed() {
		ActivityController<MainActivity> controller = startTool();
		MainLayout icon = window(MainLayout.class);
		assertTrue(AcceleSDK.getInstance().isToInit());

		// The drag goes from (10,10) to (200,300), so the icon moves by the finger's offset:
		// 200-10=190 and 300-10=290, which ToolsKeeper then holds as {190, 290}.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 100, 150);
		touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
		touch(icon, MotionEvent.ACTION_UP, 200, 300);
		assertArrayEquals(new int[] {190, 290}, ToolsKeeper.getLocation(game));

		SpeedLayout panel = openPanel();
		// While the panel is open, the icon window is removed.
		assertNull(window(MainLayout.class));
		WindowManager.LayoutParams place = (WindowManager.LayoutParams) panel.getLayoutParams();
		// The panel opens at the location saved by the drag.
		assertEquals(190, place.x);
		assertEquals(290, place.y);
		// From the starting number, one add shows "1.0".
		assertEquals("1.0", press(panel, SpeedAddView.class));
		assertNull("sent before start", System.getProperty(SENT));
		press(panel, SpeedBtnView.class);
		// Starting sends one more than the shown number: 1.0 gives "2".
		assertEquals("2", System.getProperty(SENT));
		assertEquals("停止", child(panel, SpeedBtnView.class).getText().toString());
		press(panel, SpeedBtnView.class);
		// Stopping always sends "1".
		assertEquals("1", System.getProperty(SENT));
		assertEquals("开始", child(panel, SpeedBtnView.class).getText().toString());

		press(panel, ReturnView.class);
		assertNull(window(SpeedLayout.class));
		// Return shows the same MainLayout object again, not a new one.
		assertTrue(window(MainLayout.class) == icon);
		controller.destroy();
		// Destroying the activity removes the icon window.
		assertNull(window(MainLayout.class));
	}

	@Test
	public void stepStaysWithinZeroAndTenAndStopKeepsIt() {
		startTool();
		SpeedLayout panel = openPanel();
		// -0.5 is the lowest number shown, so a second subtract leaves it unchanged.
		assertEquals("-0.5", press(panel, SpeedSubView.class));
		assertEquals("-0.5", press(panel, SpeedSubView.class));
		// At -0.5, starting sends "0".
		press(panel, SpeedBtnView.class);
		assertEquals("0", System.getProperty(SENT));
		for (int i = 1; i <= 10; i++) {
			// While the speed is running, each add is sent at once: i=1 shows 0.0 and sends 1, and
			// i=10 shows 9.0 and sends 10.
			assertEquals((i - 1) + ".0", press(panel, SpeedAddView.class));
			assertEquals(String.valueOf(i), System.getProperty(SENT));
		}
		// 9.0 is the highest number shown, and its sent value stays 10.
		assertEquals("9.0", press(panel, SpeedAddView.class));
		assertEquals("10", System.getProperty(SENT));
		press(panel, SpeedBtnView.class);
		assertEquals("1", System.getProperty(SENT));
		press(panel, SpeedBtnView.class);
		// After a stop sends 1, starting again sends 10, so the chosen number survives the stop.
		assertEquals("10", System.getProperty(SENT));
	}

	/** Each of bz_drawable/, libsubstrate.so and libbztools.so missing from the assets root in turn. */
	@Test
	public void refusesWhenAnAssetIsMissing() throws Exception {
		// The activity is set up without startTool, and shown is the baseline window count before
		// any init.
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		int shown = windows().size();
		List<String> all = Arrays.asList("bz_drawable", "libsubstrate.so", "libbztools.so");
		for (String missing : all) {
			File apk = File.createTempFile("assets", ".apk");
			apk.deleteOnExit();
			// Each pass writes a temporary .apk without the missing name. Every kept entry holds
			// one byte, and bz_drawable becomes a folder by holding a file below it.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
				for (String name : all) {
					if (!name.equals(missing)) {
						zip.putNextEntry(new ZipEntry(name.equals("bz_drawable") ? "assets/bz_drawable/ic.png" : "assets/" + name));
						zip.write(1);
					}
				}
			}
			AssetManager assets = new AssetManager();
			assets.addAssetPath(apk.getPath());
			List<String> listed = Arrays.asList(assets.list(""));
			// ShadowAssetsRoot makes list("") give top-level names, so exactly the other two names
			// are expected.
			assertEquals(2, all.stream().filter(listed::contains).count());
			assertFalse(listed.contains(missing));

			setStatic(AcceleSDK.class, "instance");
			// Only getAssets is overridden, so init reads the temporary assets while every other
			// call goes to the game.
			AcceleSDK.getInstance().init(new ContextWrapper(game) {
				@Override
				public AssetManager getAssets() {
					return assets;
				}
			});
			assertFalse("init without " + missing, AcceleSDK.getInstance().isToInit());
			// A refused init adds no window.
			assertEquals(shown, windows().size());
		}
	}

	/** A dialog's two buttons of different sizes, each with a selector from the dialog getters, are drawn at their own sizes. */
	@Test
	public void dialogButtonsOfTwoSizesKeepTheirOwnSizes() {
		SpeedDrawableUtils.DlgDrawableUtils dlg = SpeedDrawableUtils.getIns(app).getDlgDrawableUtils();
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888));
		for (boolean solid : new boolean[] {false, true}) {
			// ok and cancel get their selectors from separate calls to the same getter.
			View ok = new View(app), cancel = new View(app);
			ok.setBackground(solid ? dlg.getCommonDlgBtnSolidSelector() : dlg.getCommonDlgBtnStrokeSelector());
			cancel.setBackground(solid ? dlg.getCommonDlgBtnSolidSelector() : dlg.getCommonDlgBtnStrokeSelector());
			ok.layout(0, 0, 300, 90);
			cancel.layout(0, 0, 150, 90);
			ok.draw(canvas);
			cancel.draw(canvas);
			// View.draw sets a background's bounds only after that view's size has changed. If
			// both views held the same drawable, cancel's draw would leave 150 for ok's second
			// draw to keep, and the check for 300 would fail.
			ok.draw(canvas);
			assertEquals(300, ok.getBackground().getCurrent().getBounds().width());
		}
	}
}
