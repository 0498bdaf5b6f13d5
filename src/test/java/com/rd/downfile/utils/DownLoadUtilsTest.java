/*
 * Checks DownLoadUtils against a local HTTP server under Robolectric. Each test starts downloads,
 * waits with Launcher.await until every listener has reported an end, then compares the recorded
 * event string, the written bytes and the request methods the server logged per path. Every test
 * gets a fresh server serving DATA at "/file.bin" and a new temporary folder, and the server is
 * stopped afterwards. Listener events are kept as text so a whole sequence, such as "7 progress
 * 40;7 finished /tmp/down1/clip.mp4", can be matched with one regular expression.
 */
package com.rd.downfile.utils;

import static photo.slideshow.videomaker.videoeditor.Launcher.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import okio.ByteString;
import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import stubs.LocalServer;

@RunWith(AppTestRunner.class)
public class DownLoadUtilsTest {
    /**
     * Filled in the static block with each index cast to a byte, so the pattern repeats every 256
     * bytes. Bytes written at the wrong place then fail assertArrayEquals.
     */
    private static final byte[] DATA = new byte[200_000];
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private File dir;

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
    }

    @Before
    public void start() throws Exception {
        server = new LocalServer(null);
        server.on("/file.bin", exchange -> LocalServer.reply(exchange, 200, DATA));
        dir = Files.createTempDirectory("down").toFile();
    }

    @After
    public void stop() {
        server.stop();
    }


    /**
     * Records every callback into one string. Id and event are separated by spaces and progress
     * entries end with ";".
     */
    static class Heard implements IDownFileListener {
        final StringBuilder events = new StringBuilder();

        @Override
        public void onProgress(long id, int progress) {
            events.append(id).append(" progress ").append(progress).append(';');
        }

        @Override
        public void Canceled(long id) {
            events.append(id).append(" canceled");
        }

        @Override
        public void Finished(long id, String path) {
            events.append(id).append(" finished ").append(path);
        }

        /**
         * Heard does not declare IDownListener. HeardFailures adds it, and noNetworkEndsAtOnce
         * expects onFailed to reach only that subclass.
         */
        public void onFailed(long id, int code) {
            events.append(id).append(" failed ").append(code);
        }

        boolean ended() {
            // The whole string must end in "canceled", in "finished" plus a path, or in "failed
            // -1". Progress alone is not an end, and any other failure code would keep await
            // waiting.
            return events.toString().matches(".*(canceled|finished .*|failed -1)");
        }
    }

    static class HeardFailures extends Heard implements IDownListener {
    }

    private Heard download(long id, String path, String name) {
        Heard heard = new Heard();
        // Starts the download and returns at once; callers wait on the returned listener.
        new DownLoadUtils(context, id, server.url(path), name).DownFile(heard);
        return heard;
    }

    private List<String> methods(String path) {
        // Methods the server received for one path, in arrival order, so the count of tries and
        // the switches between GET and POST can be asserted.
        return server.requests.stream().filter(r -> r.uri.equals(path)).map(r -> r.method).collect(Collectors.toList());
    }

    /** The name with a leading "/" is the path itself. */
    @Test
    public void downloadsWithProgressThenFinishes() throws Exception {
        File target = new File(dir, "clip.mp4");
        Heard heard = download(7, "/file.bin", target.getPath());
        await(heard::ended);
        // At least one progress event must precede the single finish. The ".io" partial file must
        // be gone once the download is done.
        assertTrue(heard.events.toString(), heard.events.toString().matches("(7 progress \\d+;)+7 finished " + target.getPath()));
        assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".io").exists());
    }

    @Test
    public void nameWithoutLeadingSlashGoesToDownloads() throws Exception {
        Heard heard = download(1, "/file.bin", "clip.mp4");
        await(heard::ended);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getPackageName());
        // A name without a leading "/" is stored under Downloads/<package name> as the hex MD5 of
        // the URL, then "_.", then the name, such as "<32 hex digits>_.clip.mp4". A ".nomedia"
        // file is created in that folder too.
        File target = new File(folder, ByteString.encodeUtf8(server.url("/file.bin")).md5().hex() + "_.clip.mp4");
        assertTrue(heard.events.toString().endsWith("1 finished " + target.getPath()));
        assertArrayEquals(DATA, Files.readAllBytes(target.toPath()));
        assertTrue(new File(folder, ".nomedia").exists());
    }

    /** 200 000 bytes in 4 s. */
    private void serveSlowly() {
        // 200 chunks of 1000 bytes with 20 ms between them give about 4 s, long enough to cancel
        // mid-transfer. Write errors after the client aborts are ignored.
        server.on("/slow", exchange -> {
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < DATA.length; i += 1000) {
                    out.write(DATA, i, 1000);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
    }

    @Test
    public void cancelsOneAndAll() throws Exception {
        serveSlowly();
        File target = new File(dir, "slow.bin");
        File partial = new File(target.getPath() + ".io");
        // The first round cancels with setCancel and the second with forceCancelAll, reusing the
        // same id and target. The second round thus also shows the first left nothing behind.
        for (boolean all : new boolean[]{false, true}) {
            Heard heard = new Heard();
            DownLoadUtils download = new DownLoadUtils(context, 3, server.url("/slow"), target.getPath());
            download.DownFile(heard);
            // Waiting for the partial file makes the cancel land during the transfer, not before
            // it starts.
            await(partial::exists);
            if (all) {
                DownLoadUtils.forceCancelAll();
            } else {
                download.setCancel();
            }
            // Waits for the partial file's removal as well as the event, because the file may
            // still be deleted after Canceled is heard.
            await(() -> heard.ended() && !partial.exists());
            assertTrue(heard.events.toString().endsWith("3 canceled"));
            assertFalse(partial.exists() || target.exists());
        }
    }

    /** setCancel stops only its download; one started after forceCancelAll runs, and the earlier one stays cancelled. */
    @Test
    public void cancelsReachOnlyTheirDownloads() throws Exception {
        serveSlowly();
        File first = new File(dir, "1"), second = new File(dir, "2"), third = new File(dir, "3"), fourth = new File(dir, "4");
        DownLoadUtils one = new DownLoadUtils(context, 1, server.url("/slow"), first.getPath());
        Heard heardOne = new Heard();
        one.DownFile(heardOne);
        Heard heardTwo = download(2, "/slow", second.getPath());
        await(() -> new File(first + ".io").exists() && new File(second + ".io").exists());
        // Download two shares the server and path but must still run to its end.
        one.setCancel();
        await(() -> heardOne.ended() && heardTwo.ended());
        assertTrue(heardOne.events.toString().endsWith("1 canceled"));
        assertTrue(heardTwo.events.toString().endsWith("2 finished " + second));

        Heard heardThree = download(3, "/slow", third.getPath());
        await(() -> new File(third + ".io").exists());
        DownLoadUtils.forceCancelAll();
        // Started after forceCancelAll returns, so it must not be caught by that earlier cancel.
        Heard heardFour = download(4, "/slow", fourth.getPath());
        await(() -> heardThree.ended() && heardFour.ended());
        assertTrue(heardThree.events.toString().endsWith("3 canceled"));
        assertTrue(heardFour.events.toString().endsWith("4 finished " + fourth));
    }

    /** 405 turns GET to POST and back, 411 turns POST to GET; 404 is final; other answers (a 304 too) are tried 3 times. */
    @Test
    public void retriesFailingAnswers() throws Exception {
        // /405 fails GET and serves POST; /411 does the reverse. Each download therefore succeeds
        // only after one switch of method.
        server.on("/405", exchange -> LocalServer.reply(exchange, exchange.getRequestMethod().equals("POST") ? 200 : 405, DATA));
        server.on("/411", exchange -> LocalServer.reply(exchange, exchange.getRequestMethod().equals("GET") ? 200 : 411, DATA));
        server.answer("/404", 404, "gone");
        server.answer("/500", 500, "broken");
        server.answer("/304", 304, "");
        Heard switched = download(1, "/405", new File(dir, "a").getPath());
        Heard post = new Heard();
        DownLoadUtils posting = new DownLoadUtils(context, 2, server.url("/411"), new File(dir, "b").getPath());
        // true makes the first request a POST, as methods("/411") then shows.
        posting.setMethod(true);
        posting.DownFile(post);
        Heard gone = download(3, "/404", new File(dir, "c").getPath());
        Heard broken = download(4, "/500", new File(dir, "d").getPath());
        Heard unchanged = download(5, "/304", new File(dir, "e").getPath());
        await(() -> switched.ended() && post.ended() && gone.ended() && broken.ended() && unchanged.ended());
        assertEquals(List.of("GET", "POST"), methods("/405"));
        assertTrue(switched.events.toString().endsWith("1 finished " + new File(dir, "a")));
        assertEquals(List.of("POST", "GET"), methods("/411"));
        assertTrue(post.events.toString().endsWith("2 finished " + new File(dir, "b")));
        assertEquals(List.of("GET"), methods("/404"));
        // A plain listener hears Canceled, not a failure, after 404 and after three failed tries.
        // A 304 also counts as failed and leaves no file.
        assertEquals("3 canceled", gone.events.toString());
        assertEquals(List.of("GET", "GET", "GET"), methods("/500"));
        assertEquals("4 canceled", broken.events.toString());
        assertEquals(List.of("GET", "GET", "GET"), methods("/304"));
        assertEquals("5 canceled", unchanged.events.toString());
        assertFalse(new File(dir, "e").exists());
    }

    /** Without a network nothing is retried: an IDownListener hears onFailed, another listener Canceled. */
    @Test
    public void noNetworkEndsAtOnce() throws Exception {
        // The shadow reports no active network, so each download makes one request and gives up.
        // Two downloads give exactly two requests for "/500".
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.answer("/500", 500, "broken");
        Heard failures = new HeardFailures();
        new DownLoadUtils(context, 5, server.url("/500"), new File(dir, "a").getPath()).DownFile(failures);
        Heard plain = download(6, "/500", new File(dir, "b").getPath());
        await(() -> failures.ended() && plain.ended());
        // Only the IDownListener gets the failure with code -1; the plain listener is told
        // Canceled.
        assertEquals("5 failed -1", failures.events.toString());
        assertEquals("6 canceled", plain.events.toString());
        assertEquals(2, methods("/500").size());
    }
}
