/*
 * Exercises the SDK's HTTP layer: HttpUtil's async and sync sends, AsyncHttpConnection's Handler
 * messages, SyncHttpConnection's multipart and JSON bodies, and the gateway AsyncHttpClient. The
 * helpers send, connect and fetch turn each kind of callback into one value and block on
 * Fixtures.await until it arrives. The tests then check that value together with what
 * StandInServer recorded for the request's path, both the body via last and the headers via
 * headers. localServer answers with fixed status codes, gzip labels and dropped first requests,
 * and each test stops it in finally so its port is released.
 */
package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.network.AsyncHttpConnection;
import cn.calbefen.common.network.SyncHttpConnection;
import cn.calbefen.common.type.HttpMethodType;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.HttpUtil;

import com.common.lib.support.RequestParams;
import com.norsarix.http.client.AsyncHttpClient;
import com.norsarix.http.client.ResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayHandler;
import standin.StandInServer;

/** The SDK's connections and the gateway's client. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

	/**
	 * The boundary line as it appears inside multipart bodies. The Content-type header carries it
	 * without its two leading dashes, and the closing delimiter adds "--" after it.
	 */
	private static final String BOUNDARY = "--c9152e99a2d6487fb0bfd02adec3aa16";

	@Test
	public void connectionsSendParametersHeadersAndFilesAndHandOnTheAnswers() throws Exception {
		IdleGame game = Fixtures.startGame();
		ClientUtil.setTicket("ticket-http-1");
		// url is what the SDK is asked to call; path is the key StandInServer records that request
		// under.
		String url = ClientUtil.getServiceUrl() + "common/launch.html";
		String path = "/smartngcore/service/common/launch.html";

		// send yields "status businessResult", and the handler's result echoes the form parameter
		// k back.
		assertEquals("200 launch.html recorded: k=post", send(url, HttpMethodType.POST, Map.of("k", "post")));
		// A record starting "path?&" has an empty query, so the parameters travel in the body.
		// cpid=5 is a parameter the connection adds on its own to the caller's map.
		assertTrue(StandInServer.last(path).startsWith(path + "?&") && StandInServer.last(path).contains("cpid=5"));
		assertEquals("200 launch.html recorded: k=json", send(url, HttpMethodType.POST_JSON, Map.of("k", "json")));
		// Adding "" turns the recorded header list into its "[...]" text form.
		assertEquals("[application/json]", StandInServer.headers.get(path).get("Content-type") + "");
		// httpSynSend returns the whole response body rather than only businessResult, so the
		// check uses contains.
		assertTrue(HttpUtil.getInstance().httpSynSend(url, HttpMethodType.POST_JSON, Map.of("k", "json2")).contains("launch.html recorded: k=json2"));

		File file = new File(game.getCacheDir(), "avatar.png");
		// Known file bytes let the file part of the multipart body be matched exactly.
		Files.write(file.toPath(), "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
		Object[] answer = connect(c -> c.post(url, "k=v4&n=2", Map.of("X-Caller", "c4"), Map.of("avatar", file)));
		assertEquals(AsyncHttpConnection.DID_SUCCEED, answer[0]);
		String multipart = StandInServer.last(path);
		// The fragments are a field part opened by the boundary, the file part named from the map
		// key with a filename taken from the File, and the file bytes followed by the closing
		// delimiter, which makes the file the last part.
		for (String part : new String[] {BOUNDARY + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv4\r\n",
				"name=\"avatar\"; filename=\"avatar.png\"", "\r\n\r\nPNG-BYTES\r\n" + BOUNDARY + "--\r\n"}) {
			assertTrue(part, multipart.contains(part));
		}
		Map<String, List<String>> headers = StandInServer.headers.get(path);
		assertEquals("[multipart/form-data; boundary=" + BOUNDARY.substring(2) + "]", headers.get("Content-type") + "");
		// Recorded header names keep only their first letter upper-case, so the caller's X-Caller
		// is read as X-caller. Ticket carries the value passed to setTicket above.
		assertEquals("[c4][ticket-http-1][WIFI]", headers.get("X-caller") + "" + headers.get("Ticket") + headers.get("Nettype"));
		// Only the presence of these headers is checked, not their values.
		assertTrue(headers.containsKey("Country") && headers.containsKey("Province") && headers.containsKey("City"));

		new SyncHttpConnection(url, HttpMethodType.POST, Map.of("k", "v9"), Map.of("avatar", file)).execute();
		// The field value v9 is followed directly by the boundary that opens the avatar part, so
		// fields come before files.
		assertTrue(StandInServer.last(path).contains("v9\r\n" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"avatar\""));
		// With POST_JSON, a files map still lets the parameter k reach the handler.
		assertTrue(new SyncHttpConnection(url, HttpMethodType.POST_JSON, Map.of("k", "v10"), Map.of("avatar", file)).execute()
				.contains("launch.html recorded: k=v10"));

		String gateway = "http://api.brivetor.example/api/payment/getDetail";
		// The gateway reports a refused request inside a 200 body with code 1, so the client's
		// success callback receives it.
		assertEquals("200 {\"code\":1,\"message\":\"Unknown api key\"}", fetch((client, h) -> client.get(gateway + "?api_key=x", h)));
		// The client asks for gzip on its own, without the caller setting it.
		assertEquals("gzip", StandInServer.headers.get("/api/payment/getDetail").get("Accept-encoding").get(0));
		RequestParams form = new RequestParams();
		form.put("api_key", GatewayHandler.API_KEY);
		// A valid api_key without a signature passes the key check and fails on the signature,
		// which shows the POST form reached the handler.
		assertEquals("200 {\"code\":1,\"message\":\"Invalid signature\"}", fetch((client, h) -> client.post(gateway, form, h)));
	}

	@Test
	public void onlyStatus200And201SucceedAndFailuresReachTheHandlers() throws Exception {
		Fixtures.startGame();
		HttpServer local = localServer();
		try {
			String created = "http://localhost:" + local.getAddress().getPort() + "/created";
			// StandInServer answers this unknown page with 404 and a JSON failure body.
			String missing = ClientUtil.getServiceUrl() + "no-such-page.html";
			// The port was just bound and released, so a connection to it is refused.
			String refused = "http://localhost:" + closedPort() + "/";

			// 201 counts as success. The obj is then a String[] of {status, body}.
			Object[] answer = connect(c -> c.post(created, "a=1"));
			assertEquals(AsyncHttpConnection.DID_SUCCEED, answer[0]);
			assertArrayEquals(new String[] {"201", "made 1"}, (String[]) answer[1]);
			// An error status gives DID_ERROR with the same String[] shape. A connection failure
			// instead puts the exception in obj.
			answer = connect(c -> c.get(missing));
			assertEquals(AsyncHttpConnection.DID_ERROR, answer[0]);
			assertEquals("404", ((String[]) answer[1])[0]);
			answer = connect(c -> c.get(refused));
			assertEquals(AsyncHttpConnection.DID_ERROR, answer[0]);
			assertTrue(answer[1] instanceof Exception);

			// The answers counter in localServer is shared by all paths and grows only on answered
			// requests, so /created reads made 1, made 2, made 3 across the three calls. send
			// passes a non-JSON body through unchanged.
			assertEquals("201 made 2", send(created, HttpMethodType.GET, null));
			// HttpUtil builds its failure message as "HTTP 404: " followed by the response body.
			assertTrue(send(missing, HttpMethodType.GET, null).startsWith("failed HTTP 404: {\"success\":false"));
			assertTrue(send(refused, HttpMethodType.GET, null).startsWith("failed "));

			assertEquals("made 3", HttpUtil.getInstance().httpSynSend(created, HttpMethodType.POST, null));
			// httpSynSend gives null both for an error status and for a refused connection.
			assertNull(HttpUtil.getInstance().httpSynSend(missing, HttpMethodType.GET, null));
			assertNull(HttpUtil.getInstance().httpSynSend(refused, HttpMethodType.GET, null));
		} finally {
			local.stop(0);
		}
	}

	@Test
	public void gatewayClientPassesPlainBodiesAndRetriesOnlyWhatIsSafe() throws Exception {
		Fixtures.startGame();
		HttpServer local = localServer();
		try {
			String base = "http://localhost:" + local.getAddress().getPort();
			// The body is labelled gzip but is plain text, and the client still hands over the
			// plain text.
			assertEquals("200 plain 1", fetch((client, h) -> client.get(base + "/labelled-gzip", h)));
			// The first GET is closed unanswered, and the client's retry gets the answer. Dropped
			// requests do not bump the counter, so this is answer 2.
			assertEquals("200 plain 2", fetch((client, h) -> client.get(base + "/drop-get", h)));
			// The same drop on a POST is not retried. The failure arrives with status 0 and no
			// body.
			assertEquals("0 failed", fetch((client, h) -> client.post(base + "/drop-post", new RequestParams(), h)));
			assertTrue(fetch((client, h) -> client.get("http://api.brivetor.example/api/none", h)).startsWith("404 failed {"));
			// The body here is real gzip whose first byte arrives alone, and it decodes to the
			// third answered request.
			assertEquals("200 plain 3", fetch((client, h) -> client.get(base + "/split-gzip", h)));
		} finally {
			local.stop(0);
		}
	}

	/** HttpUtil's async send: "status body" (a ResponseTO's business result), or "failed message". */
	private static String send(String url, HttpMethodType method, Map<String, String> params) throws Exception {
		// A one-element array lets the anonymous handler store a result that this thread polls.
		final String[] got = {null};
		HttpUtil.getInstance().httpAsynSend(url, method, params, new JoyCallbackHandler() {
			public void onSuccess(String content, int statusCode) {
				try {
					// If the content is JSON, only its businessResult is kept; anything else, such
					// as plain text, falls to the catch and is kept whole.
					got[0] = statusCode + " " + new org.json.JSONObject(content).getString("businessResult");
				} catch (Exception e) {
					got[0] = statusCode + " " + content;
				}
			}

			public void onFailure(JoyCallbackException exp) {
				got[0] = "failed " + exp.getErrorMessage();
			}
		});
		Fixtures.await(() -> got[0] != null);
		return got[0];
	}

	/** Runs an AsyncHttpConnection; returns {what, obj} of the message that follows DID_START. */
	private static Object[] connect(Consumer<AsyncHttpConnection> send) throws Exception {
		// Every message is kept, so the first can be checked as DID_START and the second returned
		// as the outcome.
		final List<Object[]> got = new ArrayList<Object[]>();
		send.accept(new AsyncHttpConnection(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(new Object[] {msg.what, msg.obj});
			}
		}));
		Fixtures.await(() -> got.size() > 1);
		assertEquals(AsyncHttpConnection.DID_START, got.get(0)[0]);
		return got.get(1);
	}

	/** Sends with a new gateway client; its answer as "status body" or "status failed body". */
	private static String fetch(BiConsumer<AsyncHttpClient, ResponseHandler> send) throws Exception {
		// got[1] is set only in onFinish, so fetch waits for the finish that follows either
		// outcome. got[0] stays null if neither onSuccess nor onFailure ran.
		final String[] got = {null, null};
		send.accept(new AsyncHttpClient(), new ResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				got[0] = statusCode + " " + new String(body, StandardCharsets.UTF_8);
			}

			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				got[0] = statusCode + " failed" + (body == null ? "" : " " + new String(body, StandardCharsets.UTF_8));
			}

			public void onFinish() {
				got[1] = "finished";
			}
		});
		Fixtures.await(() -> got[1] != null);
		return got[0];
	}

	private static int closedPort() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket leaves nothing listening
		// there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * 201 "made N" at /created, else "plain N" labelled gzip, at /split-gzip gzipped for real with its
	 * first byte in a chunk of its own; /drop… leaves its first request unanswered.
	 */
	private static HttpServer localServer() throws Exception {
		// Per-path request counts, used only for /drop paths.
		final Map<String, AtomicInteger> seen = new ConcurrentHashMap<String, AtomicInteger>();
		// Shared across all paths and bumped only when an answer is sent, which gives the N in
		// "made N" and "plain N".
		final AtomicInteger answers = new AtomicInteger();
		// Binding to loopback on port 0 gives a free port, which callers read back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The request body is read in full before answering or dropping.
			StandInServer.readAll(ex.getRequestBody());
			// Only the first request to each /drop path is closed without a response; later ones
			// fall through and get a normal answer.
			if (path.startsWith("/drop") && seen.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet() == 1) {
				ex.close();
				return;
			}
			boolean created = path.equals("/created");
			byte[] body = ((created ? "made " : "plain ") + answers.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
			if (!created) {
				// Every answer other than /created is labelled gzip, even when its body is plain.
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			if (path.equals("/split-gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				// A length of 0 makes the JDK server send the body chunked, so the two writes
				// below can arrive separately.
				ex.sendResponseHeaders(200, 0);
				// Flushing after the first byte sends it ahead of the rest of the gzip stream.
				ex.getResponseBody().write(zipped.toByteArray(), 0, 1);
				ex.getResponseBody().flush();
				ex.getResponseBody().write(zipped.toByteArray(), 1, zipped.size() - 1);
				ex.close();
				return;
			}
			// The other answers are sent with a fixed length: 201 for /created and 200 for
			// everything else.
			ex.sendResponseHeaders(created ? 201 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}
}
