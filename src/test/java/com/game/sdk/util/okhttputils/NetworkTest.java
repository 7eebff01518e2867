/*
 * Tests that TCallback and OkhttpRequestUtil deliver server answers, check their RSA signatures
 * and report failures. Requests go through send(), which calls OkhttpRequestUtil.get or post with
 * a callback from callback(), then waits until that callback has recorded its result in an Answer.
 * The signature tests skip the network: useNewKeys() installs a fresh public key in the static
 * TCallback.publicKey, and response() builds a body signed with the matching private key, which is
 * fed straight into parseNetworkResponse. TCallback.publicKey and Constants.BASE_URL are statics,
 * so a test that changes them affects every request made after it.
 */
package com.game.sdk.util.okhttputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.game.sdk.SdkTestBase;
import com.game.sdk.domain.GameKaifu;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.util.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkTest extends SdkTestBase {
	/**
	 * Gson type for a list of GameKaifu, passed to TCallback so a JSON array is parsed into
	 * ArrayList<GameKaifu>.
	 */
	private static final Type SERVERS = new TypeToken<ArrayList<GameKaifu>>() {
	}.getType();
	/**
	 * The activity from startGame(); it is the context for every callback and request in a test.
	 */
	private Activity game;

	/** What a TCallback was told. */
	private static class Answer {
		/**
		 * The fields are volatile because the callback writes them on whatever thread delivers the
		 * answer, while the test thread reads them after waitFor returns.
		 */
		volatile Object bean;
		volatile int code;
		volatile String msg;
		/**
		 * done is written last in done(), so once waitFor sees it true, the other fields set
		 * before it are visible too.
		 */
		volatile boolean done;
		volatile boolean onMain;
	}

	/**
	 * Each test gets a freshly started game.
	 */
	@Before
	public void openGame() {
		game = startGame();
	}

	@Test
	public void getAndPostDeliverTheBeanOnTheMainThread() {
		Answer balance = send(false, ServiceInterface.getGameTTB, GamePayResult.class, "username", "bztest01");
		assertTrue(balance.onMain);
		assertEquals(5000, ((GamePayResult) balance.bean).getTtb());

		Answer login = send(true, ServiceInterface.postGameUserLogin, GameUserResult.class,
				"username", "bztest01", "password", "123456");
		assertTrue(login.onMain);
		GameUserResult user = (GameUserResult) login.bean;
		assertEquals("10001", user.getUid());
		// The token must equal the one the test server holds for bztest01.
		assertEquals(player("bztest01").get("token").getAsString(), user.getToken());
	}

	@Test
	public void emptyValuesAreLeftOutAndNullIsSentAsText() {
		JsonObject p = player("bzplayer3");
		p.addProperty("username", "null");
		p.addProperty("balance", 77);
		// the server refuses a sign that holds memo= and finds no player unless username/null is in the path
		Answer a = send(false, ServiceInterface.getGameTTB, GamePayResult.class, "username", null, "memo", "");
		// A null msg means onFaild never ran.
		assertNull(a.msg);
		assertEquals(77, ((GamePayResult) a.bean).getTtb());
	}

	@Test
	public void dataAndPublicResponseAreCutOutOfTheText() throws Exception {
		// The data values reuse the body's own key words, "sign" and "public_response", so
		// extraction must follow the JSON structure and not stop at those words.
		KeyPair keys = useNewKeys();
		Answer a = new Answer();
		TCallback<Object> list = callback(a, SERVERS);
		// response() puts the data under this same key, so both sides must agree on it.
		list.dataKey = "game_kf_response";
		@SuppressWarnings("unchecked")
		ArrayList<GameKaifu> servers = (ArrayList<GameKaifu>) list.parseNetworkResponse(response(keys, list.dataKey,
				"[{\"server_name\":\"sign\",\"open_time\":\"public_response\"},{\"server_name\":\"2服\"}]"), 0);
		assertEquals(2, servers.size());
		assertEquals("sign", servers.get(0).getServer_name());
		assertEquals("public_response", servers.get(0).getOpen_time());
		assertEquals("2服", servers.get(1).getServer_name());

		TCallback<Object> object = callback(a, GamePayResult.class);
		object.dataKey = "pay_ttb_response";
		GamePayResult pay = (GamePayResult) object.parseNetworkResponse(response(keys, object.dataKey,
				"{\"ttb\":12,\"ttb_record\":\"{\\\"sign\\\":\\\"x\\\"}\"}"), 0);
		assertEquals(12, pay.getTtb());
		assertEquals("{\"sign\":\"x\"}", pay.getTtb_record());
		// Both callbacks share the Answer a, so done still being false shows that
		// parseNetworkResponse called neither onSuccess nor onFaild.
		assertFalse(a.done);
	}

	@Test
	public void answersSignedWithAnotherKeyOrChangedAfterSigningAreRefused() throws Exception {
		// After the key is replaced, the server's own signature no longer verifies.
		useNewKeys();
		Answer foreign = send(false, ServiceInterface.getGameTTB, GamePayResult.class, "username", "bztest01");
		assertEquals("sign校验不一致！", foreign.msg);
		// The refusal arrives through onFaild and carries the answer's code 20000, not a network
		// code.
		assertEquals(20000, foreign.code);
		settle();
		assertNull(foreign.bean);

		KeyPair keys = useNewKeys();
		Answer changed = new Answer();
		TCallback<Object> cb = callback(changed, GamePayResult.class);
		cb.dataKey = "pay_ttb_response";
		Response r = response(keys, cb.dataKey, "{\"ttb\":12}");
		// Reading the body consumes it, so the edited text goes into a new Response built from r.
		// The old signature still covers "ttb":12.
		String text = r.body().string().replace("\"ttb\":12", "\"ttb\":99");
		assertNull(cb.parseNetworkResponse(r.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), text)).build(), 0));
		assertEquals("sign校验不一致！", changed.msg);
	}

	@Test
	public void failuresReachOnFaildWithTheirMessages() throws Exception {
		// An unknown user gets the server's code 40000, and its message is passed on unchanged.
		Answer refused = send(false, ServiceInterface.getGameTTB, GamePayResult.class, "username", "nobody");
		assertEquals(40000, refused.code);
		assertEquals("用户不存在", refused.msg);
		assertTrue(refused.onMain);

		// When the answer's data holds a code and sub_msg, the sub_msg text becomes the message
		// given to onFaild.
		server.data().add("servers", JsonParser.parseString("{\"code\":20000,\"sub_msg\":\"暂无开服信息\"}"));
		Answer subMsg = send(false, ServiceInterface.getGameKaifuList, SERVERS, "gameid", "1001");
		assertEquals(20000, subMsg.code);
		assertEquals("暂无开服信息", subMsg.msg);
		// A plain string where a list is expected counts as no data. TCallback then reports code
		// 20000 with a message of its own.
		server.data().addProperty("servers", "无");
		Answer noData = send(false, ServiceInterface.getGameKaifuList, SERVERS, "gameid", "1001");
		assertEquals(20000, noData.code);
		assertEquals("暂无数据", noData.msg);

		int port;
		// Port 0 asks the system for a free port. The socket closes at the end of the try block,
		// so nothing listens there and the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// BASE_URL is static, so every request later in this test also goes to the closed port.
		Constants.BASE_URL = "http://127.0.0.1:" + port + "/v4/";
		Answer offline = send(true, ServiceInterface.postGameUserLogin, GameUserResult.class, "username", "bztest01");
		assertEquals(-1, offline.code);
		assertEquals("网络异常", offline.msg);
		assertTrue(offline.onMain);
	}

	private TCallback<Object> callback(final Answer a, Type type) {
		return new TCallback<Object>(game, type) {
			@Override
			public void onSuccess(Object response, int code) {
				a.bean = response;
				done();
			}

			@Override
			public void onFaild(int code, String err) {
				a.code = code;
				a.msg = err;
				done();
			}

			private void done() {
				// onMain is set before done, so a waiter that sees done also sees where the
				// callback ran.
				a.onMain = Looper.getMainLooper().isCurrentThread();
				a.done = true;
			}
		};
	}

	/** Sends a request through OkhttpRequestUtil with the given key/value pairs and waits for its answer. */
	private Answer send(boolean post, ServiceInterface si, Type type, String... keyValues) {
		// keyValues are read in pairs: ("username","bztest01") gives {username=bztest01}. An odd
		// count throws at keyValues[i + 1]. Null values are kept, because HashMap allows them.
		Map<String, Object> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		Answer a = new Answer();
		if (post) {
			OkhttpRequestUtil.post(game, si, params, callback(a, type));
		} else {
			OkhttpRequestUtil.get(game, si, params, callback(a, type));
		}
		// si.getDesc() only labels the wait.
		waitFor(si.getDesc(), () -> a.done);
		return a;
	}

	private static KeyPair useNewKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024-bit RSA keeps key generation quick. The X.509-encoded public key is Base64-encoded
		// without line breaks.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// Every TCallback verifies against this static key until useNewKeys runs again.
		TCallback.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		return keys;
	}

	/** A plaintext answer signed as the server signs it. */
	private static Response response(KeyPair keys, String dataKey, String data) throws Exception {
		// The public_response part is a fixed success answer and is signed together with the data.
		String pub = "{\"code\":20000,\"msg\":\"success\"}";
		String sig;
		// SHA256withRSA with PKCS#1 padding gives the same signature for the same text, so each
		// retry adds a trailing space to data. JSON ignores that space, but it changes the signed
		// text. The loop ends when the Base64 signature holds no "sign".
		do {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(keys.getPrivate());
			s.update(ParamUtil.getSign(data + pub).getBytes());
			sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
			data += sig.contains("sign") ? " " : "";
		} while (sig.contains("sign"));
		// data is inserted unquoted, so it must already be valid JSON. The result has the form
		// {dataKey:data,"public_response":pub,"sign":sig}.
		String body = "{\"" + dataKey + "\":" + data + ",\"public_response\":" + pub + ",\"sign\":\"" + sig + "\"}";
		// OkHttp's Response.Builder refuses to build without a request, protocol, code and
		// message, so each one is given even though nothing is sent.
		return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(MediaType.get("application/json"), body)).build();
	}
}
