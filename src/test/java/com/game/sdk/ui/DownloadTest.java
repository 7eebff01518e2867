package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.domain.JSInterface;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.quicksdk.download.ApkDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The box download page that a web page's bridge opens. */
public class DownloadTest extends SdkTestBase {
	private HttpServer slow;// sends 512 bytes of the APK, then waits for the latch
	/**
	 * Counted down by the stop test and by stopSlowServer; the handler also gives up waiting after
	 * 10 s.
	 */
	private final CountDownLatch rest = new CountDownLatch(1);
	private TextView status;

	@Before
	public void startGameAndSlowServer() throws Exception {
		// Port 0 takes any free port; slowUrl reads the port back.
		slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			// The server announces 1 MiB (1 << 20 = 1048576 bytes), so after 512 bytes the
			// progress reads 0M of 1M.
			ex.sendResponseHeaders(200, 1 << 20);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[512]);
				out.flush();
				rest.await(10, TimeUnit.SECONDS);
				out.write(new byte[(1 << 20) - 512]);
			} catch (Exception ignored) {
			}
			ex.close();
		});
		// A cached pool runs each exchange on its own thread, so a stalled response does not hold
		// up other requests.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		startGame();
	}

	@After
	public void stopSlowServer() {
		// The latch is released before stop so no handler thread is left waiting.
		rest.countDown();
		slow.stop(0);
	}

	private String slowUrl(String file) {
		return "http://127.0.0.1:" + slow.getAddress().getPort() + "/" + file;
	}

	/** A web page calls the bridge's toDownload7723; the download page it starts is launched. */
	private DownloadActivity openDownload(String boxUrl) {
		// A null URL keeps the fake server's own box URL.
		if (boxUrl != null) {
			server.data().getAsJsonObject("box").addProperty("url", boxUrl);
		}
		Intent intent = new Intent(app, FloatWebActivity.class).putExtra("title", "用户中心")
				.putExtra("url", "http://" + server.webBase() + "cysdkfloat/ps-user.php");
		FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, intent).setup().get();
		ShadowWebView wv = Shadow.extract(view(page, "web_webview"));
		((JSInterface) wv.getJavascriptInterface("android")).toDownload7723();
		DownloadActivity download = launchNext(page, DownloadActivity.class);
		status = view(download, "download_status");
		return download;
	}

	private String status() {
		return status.getText().toString();
	}

	@Test
	public void downloadsTheServersApkWithProgressAndDone() {
		DownloadActivity download = openDownload(null);
		assertEquals("盒子下载", ((TextView) view(download, "download_title")).getText().toString());
		waitFor("download", () -> status().startsWith("下载完成"));
		assertTrue(server.requests().contains("game/gp"));
		// The status is the done prefix followed by the file path, so cutting off the prefix
		// leaves the path.
		File apk = new File(status().substring("下载完成：".length()));
		assertEquals("up7723.apk", apk.getName());
		assertEquals(1 << 20, apk.length());
	}

	@Test
	public void stopEndsTheDownloadAndDropsTheFile() {
		DownloadActivity download = openDownload(slowUrl("box.apk"));
		waitFor("progress", () -> status().startsWith("下载中"));
		// 512 bytes of 1 MiB show as 0M of 1M.
		assertEquals("下载中 0M/1M", status());
		view(download, "download_stop").performClick();
		// The latch is released so the stalled response can end after stop.
		rest.countDown();
		waitFor("stop", () -> status().equals("下载已停止"));
		// A new ApkDownloader is built only to learn the save folder, which must be empty.
		assertEquals("the part is deleted", 0, new File(new ApkDownloader(download, null).getSaveDir()).list().length);
	}

	@Test
	public void errorsAreReported() throws Exception {
		String closed;
		// The socket is closed before use, so the port has no listener and the connection is
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort() + "/box.apk";
		}
		// Each row is a box URL and the exact status expected; an empty URL is reported as a url
		// error.
		String[][] cases = {{closed, "下载出错：Connection refused"}, {"", "下载出错：url"}};
		for (String[] c : cases) {
			openDownload(c[0]);
			waitFor(c[0], () -> status().startsWith("下载出错"));
			assertEquals(c[1], status());
		}
	}

	/** External storage mounted, as on most phones: the APK still lands in the app's own folder, where no other app can swap it. */
	@Test
	public void theApkStaysInTheAppsOwnFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openDownload(null);
		waitFor("download", () -> status().startsWith("下载完成"));
		File apk = new File(status().substring("下载完成：".length()));
		// Canonical paths are compared so links in the path cannot hide where the file really
		// lies.
		assertTrue(apk.getPath(), apk.getCanonicalPath().startsWith(app.getDataDir().getCanonicalPath() + File.separator));
		assertEquals(1 << 20, apk.length());
	}
}
