/*
 * Tests the gift-pack list, its detail dialog, and the server-open list, each reached from the
 * float menu. fromMenu logs in through the game, throws away the activity intents started so far,
 * taps the float ball and a menu item, and returns the intent that this tap started; each test
 * then builds the screen from that intent with Robolectric. The assertions check both the views
 * and the test server's data, read through server.data. Failure cases point Constants.BASE_URL at
 * a port that has just been closed, and pageThatFails sets it back to server.baseUrl before its
 * final load.
 */
package com.game.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.SdkTestBase;
import com.game.sdk.domain.GameLibao;
import com.game.sdk.ui.LibaoDetailDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solsania.bzgame.bazhang.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** Gift packs and the server-open list, opened from the float menu. */
public class GiftAndServerListTest extends SdkTestBase {
	private MainActivity game;

	/** Logs bztest01 in through the game, taps the float ball and the menu item; returns the screen it starts. */
	private Intent fromMenu(String item) {
		game = gameLoggedIn("bztest01", "123456");
		// The empty loop takes every intent already started, such as the login screen's, so the
		// intent returned below can only be the one from the menu tap.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		view(window("iv_float"), "iv_float").performClick();
		view(window(item), item).performClick();
		// peekNextStartedActivity leaves the intent queued, so the line below can still take it.
		waitFor("the list screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private ListView giftList() {
		SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, fromMenu("float_item_libao_lay")).setup().get();
		ListView list = view(screen, "libao_listiew");
		// The wait needs both an adapter and at least one row laid out, since the list loads
		// asynchronously.
		waitFor("gifts", () -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	private JsonObject gift(int i) {
		return server.data().getAsJsonArray("gifts").get(i).getAsJsonObject();
	}

	private String clipboard() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns null when nothing has been copied; the refused-claim test expects exactly that.
		return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	@Test
	public void giftListShowsWhatIsLeftAndClaimingCopiesTheCode() {
		ListView list = giftList();
		// The expected rows are one already claimed, one still claimable ("领取") and one sold out.
		String[][] rows = {{"新手礼包", "剩余 (3)", "已领"}, {"每日登录礼包", "剩余 (1)", "领取"}, {"至尊礼包", "剩余 (0)", "已完"}};
		// Each pair is the progress bar's max and progress. The bar shows how many were taken: the
		// first row has max 5 with 3 left, so progress is 5 - 3 = 2.
		int[][] bars = {{5, 2}, {3, 2}, {2, 2}};
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], text(row, "tv_libao_title"));
			assertEquals(rows[i][1], text(row, "tv_libao_residue"));
			assertEquals(rows[i][2], text(row, "btn_get_libao"));
			ProgressBar bar = view(row, "libao_progressBar");
			assertEquals(bars[i][0], bar.getMax());
			assertEquals(bars[i][1], bar.getProgress());
		}

		// Row 1 is the only claimable row.
		Button get = view(list.getChildAt(1), "btn_get_libao");
		get.performClick();
		waitFor("claim", () -> "已领".contentEquals(get.getText()));
		assertEquals("兑换码复制成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("DLLB0003", clipboard());
		// The claim removes the code from the server's pool and records it under the key "10001".
		assertEquals(0, gift(1).getAsJsonArray("codes").size());
		assertEquals("DLLB0003", gift(1).getAsJsonObject("claimed").get("10001").getAsString());
	}

	@Test
	public void giftListLoadsTheNextPageAtTheEnd() {
		JsonArray gifts = server.data().getAsJsonArray("gifts");
		// Adds gifts 4 to 14, which are 11 copies, to the 3 seeded ones, making 14 in total.
		for (int i = 4; i <= 14; i++) {
			JsonObject g = gifts.get(0).getAsJsonObject().deepCopy();
			g.addProperty("id", String.valueOf(i));
			g.addProperty("title", "礼包" + i);
			gifts.add(g);
		}
		ListView list = giftList();
		// The first page holds 10 gifts, so page 2 should bring the remaining 4.
		assertEquals(10, list.getAdapter().getCount());
		list.smoothScrollToPosition(9);
		waitFor("page 2", () -> list.getAdapter().getCount() == 14);
		assertEquals("礼包14", ((GameLibao) list.getAdapter().getItem(13)).getTitle());
	}

	/**
	 * The server's last code for row 1 is removed after the list has loaded, so the row still
	 * offers "领取" but the claim is refused.
	 */
	@Test
	public void claimThatTheServerRefusesLeavesTheRow() {
		ListView list = giftList();
		gift(1).getAsJsonArray("codes").remove(0);// claimed elsewhere meanwhile
		Button get = view(list.getChildAt(1), "btn_get_libao");
		get.performClick();
		settle();
		assertEquals("礼包已领完", ShadowToast.getTextOfLatestToast());
		assertEquals("领取", get.getText().toString());
		assertEquals(null, clipboard());
	}

	private Dialog detail(ListView list, int row) {
		// Clicking a row opens the detail dialog; the wait below lets its content load before the
		// dialog is returned.
		list.getChildAt(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LibaoDetailDialog);
		View root = d.getWindow().getDecorView();
		waitFor("detail", () -> text(root, "libao_detail_game_title").length() > 0);
		return d;
	}

	@Test
	public void detailDialogShowsTheStepsClaimsAndCopies() {
		ListView list = giftList();
		View d = detail(list, 1).getWindow().getDecorView();
		assertEquals("每日登录礼包", text(d, "libao_detail_game_title"));
		assertEquals("暂未领取", text(d, "tv_libao_detail_sequence"));
		assertEquals("剩余 (1)", text(d, "libao_detail_residue"));
		assertEquals("2025-01-01 至 2030-12-31", text(d, "libao_detail_duration"));
		assertEquals("体力x50", text(d, "libao_detail_intro"));
		ListView steps = view(d, "libao_detail_guide");
		assertEquals(2, steps.getAdapter().getCount());
		View step2 = steps.getAdapter().getView(1, null, steps);
		assertEquals("2", text(step2, "item_libao_guide_num"));
		assertEquals("点击兑换礼包并输入兑换码", text(step2, "item_libao_guide_title").trim());

		view(d, "btn_libao_detail_get").performClick();
		waitFor("claimed", () -> "DLLB0003".equals(text(d, "tv_libao_detail_sequence")));
		assertEquals("DLLB0003", clipboard());
		assertEquals("剩余 (0)", text(d, "libao_detail_residue"));
		assertEquals("复制", text(d, "btn_libao_detail_get"));
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("x");
		view(d, "btn_libao_detail_get").performClick();
		assertEquals("DLLB0003", clipboard());

		View soldOut = detail(list, 2).getWindow().getDecorView();
		assertEquals("该礼包已被领取完", text(soldOut, "tv_libao_detail_sequence"));
		assertEquals("已完", text(soldOut, "btn_libao_detail_get"));
	}

	@Test
	public void serverListShowsTimesAndNames() {
		SDKLoginActivity screen = Robolectric.buildActivity(SDKLoginActivity.class, fromMenu("float_item_kaifu_lay")).setup().get();
		ListView list = view(screen, "kaifu_listiew");
		waitFor("servers", () -> list.getAdapter() != null && list.getChildCount() == 2);
		// The time text ends with spaces and a bar, so the expected values must include them
		// exactly.
		String[][] rows = {{"2025-06-01 10:00   |", "双线1服"}, {"2025-06-08 10:00   |", "双线2服"}};
		for (int i = 0; i < 2; i++) {
			assertEquals(rows[i][0], text(list.getChildAt(i), "tv_kaifu_time"));
			assertEquals(rows[i][1], text(list.getChildAt(i), "tv_kaifu_sever"));
		}
		assertEquals(screen.getString(screen.getResources().getIdentifier("kaifu_tishi", "string", screen.getPackageName())),
				text(screen.getWindow().getDecorView(), "tv_kaifu_title_tishi"));
		assertEquals(View.VISIBLE, view(screen, "tv_kaifu_title_tishi").getVisibility());
		assertEquals(View.GONE, view(screen, "tv_no_kaifu_title").getVisibility());
	}

	@Test
	public void serverListShowsTheNoticeWhenEmptyOrUnreachable() throws Exception {
		// The intent is taken once and used for both screens below.
		Intent intent = fromMenu("float_item_kaifu_lay");
		// JsonObject.add replaces the existing "servers" member, so the first screen loads an
		// empty list.
		server.data().add("servers", new JsonArray());
		SDKLoginActivity empty = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
		settle();
		// ServerSocket(0) binds a free port, and the try block closes it, so connections to that
		// port are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Constants.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/v4/";
		}
		SDKLoginActivity failed = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
		waitFor("failure", () -> view(failed, "tv_no_kaifu_title").getVisibility() == View.VISIBLE);
		for (SDKLoginActivity screen : new SDKLoginActivity[]{empty, failed}) {
			assertEquals(View.VISIBLE, view(screen, "tv_no_kaifu_title").getVisibility());
			assertEquals(View.GONE, view(screen, "kaifu_listiew").getVisibility());
			assertEquals(View.GONE, view(screen, "tv_kaifu_title_tishi").getVisibility());
		}
	}

	@Test
	public void claimedPackStaysClaimedWhenItsRowIsBoundAgain() {
		ListView list = giftList();
		view(list.getChildAt(1), "btn_get_libao").performClick();
		waitFor("claim", () -> "DLLB0003".equals(clipboard()));
		// Passing a null convertView makes the adapter bind row 1 from scratch, so the "已领" label
		// has to come from its data and not from the old view.
		assertEquals("已领", text(list.getAdapter().getView(1, null, list), "btn_get_libao"));
	}

	/** 14 gifts on the server: a full first page and a last page of 4; returns the list with the first. */
	private ListView fourteenGifts() {
		JsonArray gifts = server.data().getAsJsonArray("gifts");
		// Same padding as giftListLoadsTheNextPage, but the copies keep the first gift's title.
		for (int i = 4; i <= 14; i++) {
			JsonObject g = gifts.get(0).getAsJsonObject().deepCopy();
			g.addProperty("id", String.valueOf(i));
			gifts.add(g);
		}
		return giftList();
	}

	/** Shows the list's end and drags the list on there, so it comes to rest at its end. */
	private static void restAtTheEnd(ListView list) {
		// setSelection jumps to the last item, and idling lays the list out there before the touch
		// events arrive.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] ys = {400, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// Down at y 400, then move and up at y 300, stamped t, t+500 and t+1000 ms, which
			// drags the list on past its end.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, actions[i], 100, ys[i], 0));
		}
		// Two seconds of looper time let the list settle after the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private long pageRequests() {
		// Counts recorded game/gl requests, the calls the page loads are counted by.
		return server.requests().stream().filter("game/gl"::equals).count();
	}

	@Test
	public void restingAtTheEndAgainWhileAPageLoadsOrAfterTheLastAsksNoMore() {
		ListView list = fourteenGifts();
		long before = pageRequests();
		// Both rests happen while the server is held, so the second one falls while page 2 is
		// still pending; the third comes after all 14 gifts are in. Only one more request is
		// expected.
		synchronized (server) {// page 2 is still on its way when the list rests at its end again
			restAtTheEnd(list);
			restAtTheEnd(list);
		}
		waitFor("page 2", () -> list.getAdapter().getCount() == 14);
		restAtTheEnd(list);
		settle();
		assertEquals(before + 1, pageRequests());
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void pageThatFailsIsReportedAndLoadedOnTheNextRest() throws Exception {
		ListView list = fourteenGifts();
		try (ServerSocket closed = new ServerSocket(0)) {
			Constants.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/v4/";
		}
		restAtTheEnd(list);
		// The rest sends a request to the closed port and fails, which must show the "网络异常" toast.
		waitFor("the failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		Constants.BASE_URL = server.baseUrl();
		restAtTheEnd(list);
		waitFor("page 2", () -> list.getAdapter().getCount() == 14);
	}
}
