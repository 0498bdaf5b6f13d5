/*
 * Tests the HTTP client classes against a LocalServer on the loopback address. Before each test
 * the server answers /ok with 200 "answer" and /missing with 404 "no", and the client is given a
 * key and a secret. Each test then sends requests and checks two things: what the client returns
 * or reports to its handler, and what the server recorded. assertSigned checks the signing headers
 * of a recorded request, and last() returns the most recent one. The HTTPS test builds its own
 * server with a fresh certificate and swaps the JVM-wide default socket factory only for the
 * length of that test.
 */
package com.rd.net;

import static photo.slideshow.videomaker.videoeditor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okio.ByteString;
import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import stubs.LocalServer;

@RunWith(AppTestRunner.class)
public class RdHttpClientTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        // A null SSLContext gives a plain HTTP server; postsOverHttps passes a real context to get
        // HTTPS.
        server = new LocalServer(null);
        server.answer("/ok", 200, "answer");
        server.answer("/missing", 404, "no");
        // The client keeps its credentials in static state, and one test switches to a null
        // secret, so they are set again before every test.
        RdHttpClient.init("key", "secret");
    }

    @After
    public void stop() {
        server.stop();
    }


    /** One fresh set goes out: Appkey, Timestamp, a 7-digit Nonce, and the SHA-1 of secret, Nonce, Timestamp. */
    private static void assertSigned(LocalServer.Request request) {
        // These two values feed the later checks, and each header is then compared against a
        // one-element list, so a repeated header fails the test.
        String nonce = request.headers.getFirst("Nonce");
        String stamp = request.headers.getFirst("Timestamp");
        assertEquals(List.of("key"), request.headers.get("Appkey"));
        assertEquals(List.of(stamp), request.headers.get("Timestamp"));
        assertEquals(List.of(nonce), request.headers.get("Nonce"));
        assertTrue(nonce.matches("\\d{7}"));
        // For example, nonce 1234567 and timestamp T give the hex SHA-1 of "secret1234567T".
        assertEquals(List.of(ByteString.encodeUtf8("secret" + nonce + stamp).sha1().hex()), request.headers.get("Signature"));
    }

    private LocalServer.Request last() {
        // Throws if nothing has been recorded yet, because the index would be -1.
        return server.requests.get(server.requests.size() - 1);
    }

    @Test
    public void signedGetAndPostsGiveTheBody() {
        // Four styles of call: GET with a query, form POST, JSON POST and raw-string POST. Each
        // returns the response body.
        assertEquals("answer", RdHttpClient.get(server.url("/ok"), new NameValuePair("a", "1")));
        assertEquals("answer", RdHttpClient.post(server.url("/ok"), new NameValuePair("a", "1"), new NameValuePair("b", "2")));
        assertEquals("answer", RdHttpClient.PostJson(server.url("/ok"), new NameValuePair("a", "1")));
        assertEquals("answer", RdHttpClient.post(server.url("/ok"), "raw"));
        List<LocalServer.Request> got = server.requests;
        // The GET parameters end up in the query string, not the body.
        assertEquals("GET /ok?a=1", got.get(0).method + " " + got.get(0).uri);
        assertEquals("a=1&b=2", got.get(1).body);
        // PostJson turns the pairs into a JSON object with string values.
        assertEquals("{\"a\":\"1\"}", got.get(2).body);
        assertEquals("raw", got.get(3).body);
        got.forEach(RdHttpClientTest::assertSigned);

        // A non-200 answer does not return the 404 body: get returns a fixed message, and the raw
        // post returns an empty string.
        assertEquals("返回值异常ResponseCode!=200", RdHttpClient.get(server.url("/missing")));
        assertEquals("", RdHttpClient.post(server.url("/missing"), "raw"));

        // With a null secret, the request still carries exactly one Timestamp header but no Nonce.
        RdHttpClient.init("key", null);
        RdHttpClient.get(server.url("/ok"));
        assertEquals(1, last().headers.get("Timestamp").size());
        assertNull(last().headers.get("Nonce"));
    }

    /**
     * Records callbacks in the order they arrive. It uses a copy-on-write list because callbacks
     * can run on other threads while the test polls the list.
     */
    static class Heard extends AsyncHttpResponseHandler {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(String content) {
            events.add(content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            events.add("failed " + content);
        }
    }

    @Test
    public void asyncRequestsReachTheirHandlerAndCancel() throws Exception {
        Heard heard = new Heard();
        RdHttpClient.get(server.url("/ok"), heard, new NameValuePair("a", "1"));
        RdHttpClient.asyncPost(server.url("/ok"), heard, new NameValuePair("a", "1"));
        RdHttpClient.asyncPostJson(server.url("/ok"), heard, new NameValuePair("a", "1"));
        RdHttpClient.asyncPost(server.url("/missing"), heard, new NameValuePair("a", "1"));
        // Four requests, each giving one start plus one outcome, add up to eight events.
        await(() -> heard.events.size() == 8);
        assertEquals(4, Collections.frequency(heard.events, "start"));
        assertEquals(3, Collections.frequency(heard.events, "answer"));
        // The failure callback receives the 404 body as its content.
        assertTrue(heard.events.contains("failed no"));
        server.requests.forEach(RdHttpClientTest::assertSigned);

        // The /slow handler blocks on this latch, so the request stays open until the test cancels
        // it.
        CountDownLatch release = new CountDownLatch(1);
        server.on("/slow", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Heard slow = new Heard();
        RdHttpClient.asyncPost(activity, server.url("/slow"), slow);
        // The test waits until the fifth request has reached the server, so the cancel hits a
        // request that is in flight.
        await(() -> server.requests.size() == 5);
        // Cancelling by activity makes the handler report a failure with null content, after its
        // start event.
        RdHttpClient.cancelAsyncPost(activity);
        await(() -> slow.events.size() == 2);
        assertEquals("failed null", slow.events.get(1));
        // Releases the blocked server handler so it can close the exchange.
        release.countDown();
    }

    @Test
    public void uploadsFilesWithFormFields() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), "file content".getBytes());
        // Here the pair holds the form field name and the path of the file to upload.
        List<NameValuePair> files = List.of(new NameValuePair("video", file.getPath()));
        assertEquals("answer", RdHttpClient.postFile(null, server.url("/ok"), files, new NameValuePair("title", "mine")));
        String body = last().body;
        assertTrue(body.contains("name=\"title\"") && body.contains("mine"));
        // The file goes out as a multipart part with the field name and the file's own name as
        // filename.
        assertTrue(body.contains("name=\"video\"; filename=\"" + file.getName() + "\"") && body.contains("file content"));
        assertSigned(last());
        // An upload that gets a non-200 answer returns a fixed failure message instead of the
        // body.
        assertEquals("上传失败", RdHttpClient.postFile(null, server.url("/missing"), files));
    }

    @Test
    public void checksUrlByGet() {
        server.answer("/empty", 200, "");
        // The check sends no Appkey header. It is true only for a 200 with a non-empty body:
        // /empty and /missing both give false.
        assertTrue(RdHttpClient.checkUrlByGetMethod(server.url("/ok")));
        assertNull(last().headers.get("Appkey"));
        assertFalse(RdHttpClient.checkUrlByGetMethod(server.url("/empty")));
        assertFalse(RdHttpClient.checkUrlByGetMethod(server.url("/missing")));
    }

    /** A self-signed certificate for 127.0.0.1, made now, trusted through the default socket factory of HttpsURLConnection. */
    @Test
    public void postsOverHttps() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "local", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "password")
                .redirectErrorStream(true).start();
        // Drains the merged output before waitFor, so the process cannot stall on a full pipe.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "password".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "password".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave those to the defaults; the server
        // only needs its key.
        tls.init(keyManagers.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The client trusts the same store, so it accepts the self-signed certificate.
        trust.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        // The default factory is JVM-wide, so the old one is kept and put back in the finally
        // block.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        LocalServer https = new LocalServer(tls);
        https.answer("/ok", 200, "answer");
        // Redirects to the plain HTTP server's /ok.
        https.on("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", server.url("/ok"));
            LocalServer.reply(exchange, 302, "moved".getBytes());
        });
        try {
            // This client sends its parameters in the query string of a POST.
            assertEquals("answer", RdUrlClient.post(https.url("/ok"), "a=1"));
            assertEquals("POST /ok?a=1", https.requests.get(0).method + " " + https.requests.get(0).uri);
            // A plain HTTP URL gives null here, and so does the 302 below that points at HTTP.
            assertNull(RdUrlClient.post(server.url("/ok"), "a=1"));
            assertNull(RdUrlClient.post(https.url("/moved"), "a=1"));
        } finally {
            https.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
    }
}
