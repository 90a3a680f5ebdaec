/*
 * Drives the OkhttpManage singleton against a local echo server and records every callback in
 * answers. Each answer from the server is a small JSON text holding the request method and body.
 * awaitAnswers runs the Robolectric main looper, so callbacks posted to the main thread are
 * delivered on the test thread. The tests check that each answer carries its request's tag, that a
 * 404 or an unreachable host arrives as a failure, and that a cancelled tag gets no callback at
 * all.
 */
package com.mobile.btyouxi.http;

import android.os.Looper;

import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkhttpManageTest {

    private HttpServer server;
    private String base;
    private final List<Object> answers = new ArrayList<>();

    /**
     * onSuccess asserts that it runs on the main looper, so a success delivered on a network
     * thread fails the test.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onSuccess(OkhttpSuccess success) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answers.add(success);
        }

        @Override
        public void onFailure(OkhttpFailure failure) {
            answers.add(failure);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                try {
                    // /slow holds its answer for 700 ms, so the cancel in the second test can come
                    // before any answer does.
                    Thread.sleep(700);
                } catch (InterruptedException ignored) {
                }
            }
            // Echoes the method and body. Double quotes in the body become single quotes so the
            // JSON stays valid; for example {"a":1} comes back as {'a':1}.
            byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"body\":\""
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8").replace("\"", "'") + "\"}").getBytes("UTF-8");
            // Only /missing answers 404, with the same echo body. Every other path answers 200.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls until count answers have arrived or millis have passed, and on a timeout it returns
     * quietly, so the assertions that follow report the shortfall. Each round idles the main
     * looper so that queued callbacks run, then sleeps 20 ms.
     */
    private void awaitAnswers(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && answers.size() < count) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void answersReachTheCallbackByTag() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("gid", "7");
        // Each call waits for its own answer before the next starts, so list positions 0, 1 and 2
        // match the call order.
        OkhttpManage.getInstance().post(base + "/form", "post_form", form, callback);
        awaitAnswers(1, 5000);
        OkhttpManage.getInstance().post(base + "/json", "post_json", "{\"a\":1}", callback);
        awaitAnswers(2, 5000);
        OkhttpManage.getInstance().get(base + "/missing", "get_missing", callback);
        awaitAnswers(3, 5000);

        OkhttpSuccess form200 = (OkhttpSuccess) answers.get(0);
        assertEquals("post_form", form200.getTag());
        // The form map is expected to be sent url-encoded as gid=7.
        assertEquals("{\"method\":\"POST\",\"body\":\"gid=7\"}", form200.getStringJson());
        OkhttpSuccess json200 = (OkhttpSuccess) answers.get(1);
        assertEquals("{\"method\":\"POST\",\"body\":\"{'a':1}\"}", json200.getStringJson());
        OkhttpFailure missing = (OkhttpFailure) answers.get(2);
        assertEquals("get_missing", missing.tag);
        // A non-2xx status is expected to arrive as a failure whose exception message contains the
        // status code.
        assertTrue(missing.e.getMessage().contains("404"));
    }

    @Test
    public void aCancelledTagCallsBackNothingWhileOthersStillAnswer() throws Exception {
        // Both requests hit /slow, so the cancel on the next lines comes well inside the 700 ms
        // delay.
        OkhttpManage.getInstance().get(base + "/slow", "cancelled", callback);
        OkhttpManage.getInstance().get(base + "/slow", "kept", callback);
        OkhttpManage.getInstance().cancelTask("cancelled");
        // Waits for two answers but expects only one, so the loop runs its full 2500 ms. That
        // gives the cancelled request time to answer if it still would.
        awaitAnswers(2, 2500);
        assertEquals(1, answers.size());
        assertEquals("kept", ((OkhttpSuccess) answers.get(0)).getTag());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        // The server is stopped before the request, so base points at a port nobody listens on.
        server.stop(0);
        OkhttpManage.getInstance().get(base + "/gone", "gone", callback);
        awaitAnswers(1, 5000);
        assertEquals("gone", ((OkhttpFailure) answers.get(0)).tag);
    }
}
