/*
 * Tests BaseRequest's shared request handling against a local HTTP server whose request path sets
 * the reply. It covers global headers, how failures become messages, CallBack2's two answers,
 * retries after timeouts and silence after cancel. Probe routes a GET to any path through
 * BaseRequest's enqueue and shortens the read timeout; Answers records what each callback gets.
 * Each test points BaseRequest.HOST at the server before it runs.
 */
package com.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brironex.Js;
import com.brironex.MainApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    private HttpServer http;
    private final AtomicInteger hits = new AtomicInteger();
    private final List<String> testHeaders = new ArrayList<>();

    /** A request to any path of the test server, with a short read timeout. */
    static class Probe extends BaseRequest {
        interface Api {
            @GET
            Call<BaseBean<String>> get(@Url String path);
        }

        Call<BaseBean<String>> call;

        void get(String path, CallBack<String> callBack) {
            call = getRetrofit().create(Api.class).get(path);
            enqueue(call, callBack);
        }

        @Override
        protected Retrofit getRetrofit(String host) {
            // Copies BaseRequest's Retrofit with a 300 ms read timeout, so the one-second slow
            // path times out; everything else from the base client is kept.
            Retrofit retrofit = super.getRetrofit(host);
            OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build();
            return retrofit.newBuilder().client(client).build();
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }

    /** Records every answer a CallBack2 gets, in order. */
    static class Answers implements BaseRequest.CallBack2<String> {
        final List<Object> got = new ArrayList<>();

        public void onFailure(Throwable t) { got.add(t); }
        public void onResponse(String result) { got.add(result); }
        public void onResponse(String result, BaseBean<String> baseBean) { got.add(baseBean.getTips()); }
    }

    @Before
    public void serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        // The handler runs on a cached thread pool, so a sleeping slow request does not hold up
        // others.
        http.createContext("/", exchange -> {
            hits.incrementAndGet();
            testHeaders.add(exchange.getRequestHeaders().getFirst("X-Test"));
            // A path such as /404/body splits into the status 404 and the body text; /slow sleeps
            // a second, then answers 200 with no body.
            String[] answer = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            if (answer[0].equals("slow")) {
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
            byte[] body = answer.length > 1 ? answer[1].getBytes("UTF-8") : new byte[0];
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(answer[0].equals("slow") ? 200 : Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        http.start();
        // The trailing slash is required by Retrofit for a base URL; needChange is raised
        // alongside the new HOST.
        BaseRequest.HOST = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        BaseRequest.needChange = true;
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /** Sends a request to "code/body" (the server answers that) and waits for the first answer. */
    private Answers send(String codeAndBody) {
        Answers answers = new Answers();
        new Probe().get(codeAndBody, answers);
        Js.waitFor(() -> !answers.got.isEmpty());
        return answers;
    }

    private String failure(String codeAndBody) {
        return ((Throwable) send(codeAndBody).got.get(0)).getMessage();
    }

    @Test
    public void globalHeadersAreAddedAndRemoved() {
        BaseRequest.addHeader("X-Test", "on");
        send("200/{\"status\":true}");
        BaseRequest.removeHeader("X-Test");
        send("200/{\"status\":true}");
        // getFirst gives null once the header has been removed.
        assertEquals(Arrays.asList("on", null), testHeaders);
    }

    @Test
    public void failuresCarryTipsOrFallBack() {
        // A server error with tips carries the tips, and one without tips carries the raw body; a
        // 404 with no body carries the HTTP reason Not Found.
        assertEquals("维护中", failure("500/{\"tips\":\"维护中\"}"));
        assertEquals("{\"code\":1}", failure("500/{\"code\":1}"));
        assertEquals("没有了", failure("404/{\"tips\":\"没有了\"}"));
        assertEquals("Not Found", failure("404"));
        // A 200 with status false fails with its tips, and an empty 200 fails with the fixed
        // fallback text.
        assertEquals("不行", failure("200/{\"status\":false,\"tips\":\"不行\"}"));
        assertEquals("系统有误，请稍后重试", failure("200"));
    }

    @Test
    public void callBack2GetsDataThenBaseBean() {
        Answers answers = send("200/{\"status\":true,\"data\":\"好\",\"tips\":\"全部\"}");
        // The second answer, the whole BaseBean, follows the data; Answers records its tips.
        Js.waitFor(() -> answers.got.size() == 2);
        assertEquals(Arrays.asList("好", "全部"), answers.got);
    }

    @Test
    public void timeoutsAreRetriedTwiceWhileConnected() {
        Answers answers = send("slow");
        // A read timeout while connected is retried twice, making three hits in all, and the
        // failure surfaces as UnknownHostException.
        assertTrue(answers.got.get(0) instanceof UnknownHostException);
        assertEquals(3, hits.get());
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking every network disconnected stops the retries, so one more send adds a single
        // hit.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertTrue(send("slow").got.get(0) instanceof UnknownHostException);
        assertEquals(4, hits.get());
    }

    @Test
    public void cancellationIsNotReported() throws Exception {
        Answers answers = new Answers();
        Probe probe = new Probe();
        probe.get("slow", answers);
        // Cancels only once the server holds the request, partway through its sleep.
        Js.waitFor(() -> hits.get() == 1);
        probe.cancel();
        // Waits 1.5 s, longer than the server's one-second sleep, so any late answer would have
        // arrived.
        long end = System.currentTimeMillis() + 1500;
        Js.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(answers.got.isEmpty());
    }
}
