/*
 * Starts a loopback HttpServer that records each request's method, URI, X-Original-Host header and
 * body, and answers "answer <method>" with two control headers. The test adds the header-change
 * and request-log interceptors to OkGo, sends a GET, waits for its answer, then sends a POST. It
 * checks three things: the server saw the ".example" host names in X-Original-Host, the callbacks
 * got both bodies in order, and the header callback heard each control header once even though
 * both answers carried them. mgz.backend is set before each test and cleared after it, together
 * with stopping the server.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import app.interceptor.HeaderChangeInterceptor;
import app.network2.OkGo;
import http.PostRequest;
import httplog.RequestLogInterceptor;
import netcallback.HttpCallback;
import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The HTTP stack MsApp sets up with network enhance off (OkGo with HeaderChangeInterceptor and
 * RequestLogInterceptor): a GET and a POST to the backend's ".example" hosts reach a loopback server
 * through the mgz.backend setting, and the control headers reach the header callback once each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpStackTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler threads append while the test thread reads.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // A GET has an empty body, so its line ends in "body="; for example: "GET
            // /adAggreg/lockscreen/api/interval?gaid=g1 host=launcher-h3.example body=".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " host=" + exchange.getRequestHeaders().getFirst("X-Original-Host")
                    + " body=" + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = ("answer " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            // Every answer carries the same md5-1 and ribbon-1 values, which lets the test show
            // that repeats are not passed to the callback.
            exchange.getResponseHeaders().add("X-Config-Md5", "md5-1");
            exchange.getResponseHeaders().add("x-ribbonSwitch", "ribbon-1");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("mgz.backend");
        server.stop(0);
    }

    @Test
    public void getAndPostReachBackendAndHeadersReachCallback() throws Exception {
        List<String> headers = Collections.synchronizedList(new ArrayList<>());
        // Interceptors are added before the first request, with the header interceptor ahead of
        // the log interceptor.
        OkGo.getInstance().addInterceptor(new HeaderChangeInterceptor((header, value) -> headers.add(header + "=" + value)));
        RequestLogInterceptor log = new RequestLogInterceptor("MappingInterceptor");
        // BODY level makes the log interceptor read and print request and response bodies, which
        // the requests must still survive intact.
        log.setPrintLevel(RequestLogInterceptor.PrintLevel.BODY);
        log.setLogLevel(Level.INFO);
        OkGo.getInstance().addInterceptor(log);

        List<String> answers = new ArrayList<>();
        OkGo.get("https://launcher-h3.example/adAggreg/lockscreen/api/interval?gaid=g1")
                .setTag("interval").enqueue(recordInto(answers));
        // Waiting for the GET's answer before sending the POST fixes the server order, so
        // received.get(0) is the GET and get(1) is the POST.
        awaitAnswers(answers, 1);
        ((PostRequest) OkGo.post("https://adaggreg-ali.example/adAggreg/api/lockscreenScale")
                .setStringBody("{\"gaid\":\"g1\"}")).setTag("scale").enqueue(recordInto(answers));
        awaitAnswers(answers, 2);

        assertEquals("GET /adAggreg/lockscreen/api/interval?gaid=g1 host=launcher-h3.example body=", received.get(0));
        assertEquals("POST /adAggreg/api/lockscreenScale host=adaggreg-ali.example body={\"gaid\":\"g1\"}", received.get(1));
        // If either request had failed, its slot would hold "error …" instead of the answer text.
        assertEquals(List.of("answer GET", "answer POST"), answers);
        // The same values came twice; the callback hears each header once.
        assertEquals(List.of("X-Config-Md5=md5-1", "x-ribbonSwitch=ribbon-1"), headers);
    }

    /**
     * Errors are recorded as text rather than thrown, so a failure shows up in awaitAnswers'
     * message or in the equality check.
     */
    private static HttpCallback<String> recordInto(List<String> answers) {
        return new HttpCallback<String>() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                answers.add(body);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                answers.add("error " + e);
            }
        };
    }

    /** Callbacks come on the main looper, which the test runs until they have. */
    private static void awaitAnswers(List<String> answers, int count) throws InterruptedException {
        // Gives up after 10 s; each pass runs the main looper's queued callbacks, then sleeps so
        // OkHttp's threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Uses >= because an extra answer still means the expected ones arrived.
        assertTrue("answers: " + answers, answers.size() >= count);
    }
}
