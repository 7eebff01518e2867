/*
 * Builds SDK dialogs directly on the sample game with the transparent dialog theme, shows them and
 * drives them by view id. The announcement dialog reports its "don't show again" box through the
 * confirm listener. The update dialog downloads an APK from the fake server, pauses and resumes,
 * then starts an install view intent on the downloaded file. The reminder dialog opens the
 * real-name page and either closes or stays open depending on its first argument. nextView skips
 * the game's other started activities to find the view intents.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class DialogsTest extends SdkTestBase {
	private MainActivity game;
	private int theme;

	@Before
	public void openGame() {
		game = startGame();
		// The theme is looked up by name at runtime; getIdentifier returns 0 if the style is
		// missing.
		theme = app.getResources().getIdentifier("app_dialog_theme_transparent", "style", app.getPackageName());
	}

	private String text(Dialog d, String id) {
		return ((TextView) view(d.getWindow().getDecorView(), id)).getText().toString();
	}

	private void click(Dialog d, String id) {
		view(d.getWindow().getDecorView(), id).performClick();
	}

	/** The next ACTION_VIEW intent the game started, or null. */
	private Intent nextView() {
		Intent i;
		// The empty loop body discards each non-VIEW intent; it returns the first VIEW intent, or
		// null once the queue is empty, so each call consumes what it reads.
		while ((i = shadowOf(game).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(i.getAction())) {
		}
		return i;
	}

	@Test
	public void announcementShowsTheNoticeAndReportsDontShowAgain() {
		AnnouncementDialog d = new AnnouncementDialog(game, theme);
		d.setTitle("维护公告");
		d.setTextStr("今晚十点停服维护");
		d.setAnnounceImage(game, "http://" + server.webBase() + "notice.png");
		d.setBtnConfirmText("知道了");
		boolean[] again = {true};
		// The listener copies the checkbox state into the array so the lambda can write it.
		d.setBtnConfirmClickListener(v -> again[0] = d.checkShowAgain());
		d.show();
		assertEquals("维护公告", text(d, "dialog_title"));
		assertEquals("今晚十点停服维护", text(d, "iv_text_view"));
		assertEquals("知道了", text(d, "btn_announcement_confirm"));
		ImageView img = view(d.getWindow().getDecorView(), "iv_announcement_img");
		// The image is fetched asynchronously, so the test polls until it is set.
		waitFor("the image", () -> img.getDrawable() != null);

		click(d, "btn_announcement_confirm");
		assertFalse(again[0]);
		click(d, "checkBox_dialog");
		click(d, "btn_announcement_confirm");
		assertTrue(again[0]);
		assertTrue(d.isShowing());
		click(d, "iv_close_dialog");
		assertFalse(d.isShowing());
	}

	@Test
	public void updateDownloadsPausesResumesAndInstalls() throws Exception {
		String url = "http://" + server.webBase() + "download/box.apk";
		byte[] served;
		// The bytes are fetched directly so the downloaded file can be compared with them.
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		AppUpdateDialog d = new AppUpdateDialog(game, theme);
		d.setAppUpdateData(url, "1", "1.2.0", new String[] {"修复问题"});
		d.show();
		assertEquals("V1.2.0", text(d, "versionNameTxt"));
		// Before any download the text shows 0.0K of a 1M file.
		assertEquals("0.0K/1M(1.2.0)", text(d, "processTxt"));
		TextView btn = view(d.getWindow().getDecorView(), "updateBtn");
		File part = new File(d.getTempFilePath());
		// Existing threads are noted so only the threads started by the download are joined below.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		btn.performClick();
		assertEquals("暂停", btn.getText().toString());
		// Waits up to 10 s for the first bytes, so the pause lands mid-download.
		for (long end = System.currentTimeMillis() + 10000; part.length() == 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(1);
		}
		btn.performClick();
		assertEquals("继续下载", btn.getText().toString());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Joining the new threads waits until the paused download stops writing, so the file
			// length is stable for the checks.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
		settle();
		assertEquals("继续下载", btn.getText().toString());
		// The partial file must be neither empty nor complete.
		assertTrue("paused mid-download: " + part.length(), part.length() > 0 && part.length() < served.length);
		assertNull("installed while paused", nextView());

		btn.performClick();
		waitFor("the download", () -> "立即安装".equals(btn.getText().toString()));
		assertEquals(100, ((ProgressBar) view(d.getWindow().getDecorView(), "downloadProcess")).getProgress());
		assertEquals("1.0M/1.0M(1.2.0)", text(d, "processTxt"));
		// The install intent carries the APK MIME type and points at a file equal to the served
		// bytes.
		Intent install = nextView();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Drains any further intents so the next read sees only the one from the install click.
		while (nextView() != null) {
		}
		btn.performClick();
		// Pressing install again points at the same file without another download.
		assertEquals(install.getData(), nextView().getData());
	}

	@Test
	public void updateIsDownloadedIntoTheAppsOwnFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUpdateDialog d = new AppUpdateDialog(game, theme);
		d.setAppUpdateData("http://" + server.webBase() + "download/box.apk", "1", "1.2.0", new String[] {"修复问题"});
		d.show();
		TextView btn = view(d.getWindow().getDecorView(), "updateBtn");
		btn.performClick();
		waitFor("the download", () -> "立即安装".equals(btn.getText().toString()));
		String apk = nextView().getData().getPath();
		// Even with external storage mounted, the file lies under the parent of the app's files
		// folder.
		assertTrue(apk, apk.startsWith(app.getFilesDir().getParent() + "/"));
		assertTrue(new File(apk).isFile());
	}

	@Test
	public void tixingRealNameOpensThePageAndCloses() {
		String url = "http://" + server.webBase() + "realname";
		// With first argument "1" the dialog closes when the real-name button is pressed.
		TixingDialog d = new TixingDialog(game, "1", "0", url, theme);
		d.show();
		click(d, "btn_real_name");
		assertFalse(d.isShowing());
		FloatWebActivity page = launchNext(game, FloatWebActivity.class);
		assertEquals("实名认证", ((TextView) view(page, "web_title")).getText().toString());
		assertEquals(url, shadowOf((WebView) view(page, "web_webview")).getLastLoadedUrl());
	}

	@Test
	public void tixingStaysOpenForFlagFourAndContinueDoesWhatTheGameSets() {
		TixingDialog d = new TixingDialog(game, "4", "1", "http://" + server.webBase() + "realname", theme);
		d.show();
		click(d, "btn_real_name");
		assertTrue(d.isShowing());
		Intent page = shadowOf(game).getNextStartedActivity();
		while (page != null && !page.getComponent().getClassName().equals(FloatWebActivity.class.getName())) {
			page = shadowOf(game).getNextStartedActivity();
		}
		// With first argument "4" the dialog stays open and the page intent carries both
		// constructor values as flag and is_skip.
		assertEquals("4", page.getStringExtra("flag"));
		assertEquals("1", page.getStringExtra("is_skip"));

		boolean[] continued = {false};
		d.setBtnContinueClickListener(v -> continued[0] = true);
		// The game's continue listener runs but leaves the dialog open;
		// setBtnContinueClickCloseListener swaps it for one that closes it.
		click(d, "btn_continue");
		assertTrue(continued[0]);
		assertTrue(d.isShowing());
		d.setBtnContinueClickCloseListener();
		click(d, "btn_continue");
		assertFalse(d.isShowing());
	}
}
