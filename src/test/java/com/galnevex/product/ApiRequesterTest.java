/*
 * Exercises ApiRequester under Robolectric against a MockWebServer that each test starts fresh and
 * shuts down, so request counts start at zero in every test. A test queues a reply with answer,
 * calls one ApiRequester method with a Result, and waits in await for an outcome. It then checks
 * both what reached the callback and what the server recorded through takeRequest. Files to send
 * are written into the TemporaryFolder, which is removed after each test.
 */
package com.galnevex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnevex.product.core.network.api.ApiRequester;
import com.galnevex.product.digital.callback.ResponseCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MockWebServer server;

    /** What reached the callback. */
    static class Result implements ResponseCallback {
        /**
         * volatile, so flags set by the thread that runs the callbacks are seen by the test thread
         * waiting on them.
         */
        volatile boolean started, failed, done;
        volatile String value;

        public void onStart() {
            started = true;
        }

        public void onSuccess(String result) {
            // value holds either the result or the failure message; failed tells which.
            value = result;
            done = true;
        }

        public void onFail(String msg) {
            value = msg;
            failed = true;
            done = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private Result answer(String body) {
        // MockWebServer answers queued replies in order, so the reply must be queued before the
        // request is made.
        server.enqueue(new MockResponse().setBody(body));
        return new Result();
    }

    private static Result await(Result result) throws InterruptedException {
        // Waits through Looping.until with the done flag as the condition.
        Looping.until(() -> result.done);
        assertTrue(result.started && result.done);
        return result;
    }

    private static HashMap<String, String> fields(String name, String value) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put(name, value);
        return fields;
    }

    /**
     * Creates the file in the temporary folder and writes the bytes, so upload methods find a real
     * path.
     */
    private File file(String name, byte[] content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void requestHandsOnTheDataOfTheEnvelope() throws Exception {
        // For example, the envelope {"success":true,"data":{"id":7}} must reach onSuccess as the
        // data alone, {"id":7}.
        Result result = answer("{\"success\":true,\"data\":{\"id\":7}}");
        ApiRequester.getInstance().request(url("/news?id=7"), result);
        assertEquals("{\"id\":7}", await(result).value);
        RecordedRequest request = server.takeRequest();
        // The full URL is requested as given: a GET with its query kept.
        assertEquals("GET /news?id=7", request.getMethod() + " " + request.getPath());
    }

    @Test
    public void requestFailsAndReportsOnEmptyNullOrMissingDataAndOnHttpErrors() throws Exception {
        // Counts ErrorReporter lines first, so the final check measures only what this test adds.
        int reports = ShadowLog.getLogsForTag("ErrorReporter").size();
        // Five bodies that must each fail: empty, the literal null, no data, null data, and an
        // array instead of an envelope object.
        for (String body : Arrays.asList("", "null", "{\"success\":true}", "{\"success\":true,\"data\":null}", "[1]")) {
            Result result = answer(body);
            ApiRequester.getInstance().request(url("/news"), result);
            assertTrue(body, await(result).failed);
        }
        Result result = new Result();
        // A 500 status fails even though its body is a valid envelope.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"success\":true,\"data\":1}"));
        ApiRequester.getInstance().request(url("/news"), result);
        assertTrue(await(result).failed);
        // Five bad bodies plus the 500 make six failures, and each is expected to write one report
        // line.
        assertEquals(reports + 6, ShadowLog.getLogsForTag("ErrorReporter").size());
    }

    @Test
    public void requestMapSendsAQueryOrForEventAJsonBody() throws Exception {
        // requestMap hands the body on whole, with no envelope unwrapping.
        Result result = answer("{\"list\":[]}");
        ApiRequester.getInstance().requestMap(url("/list"), fields("page", "2"), result);
        assertEquals("{\"list\":[]}", await(result).value);
        // Dropping the protocol leaves the method and path; the fields become the query, giving
        // /list?page=2.
        assertEquals("GET /list?page=2", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        result = answer("ok");
        // The same call on the /event path is expected to POST the fields as a JSON object instead
        // of a query.
        ApiRequester.getInstance().requestMap(url("/event"), fields("page", "2"), result);
        assertEquals("ok", await(result).value);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST {\"page\":\"2\"}", request.getMethod() + " " + request.getBody().readUtf8());
    }

    @Test
    public void formCallsEncodeTheFieldsAndPostBodySendsTheBodyAsBuilt() throws Exception {
        Result result = answer("form");
        ApiRequester.getInstance().postForm(url("/form"), fields("name", "临安"), result);
        assertEquals("form", await(result).value);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The value is sent URL-encoded as UTF-8 bytes.
        assertEquals("name=%E4%B8%B4%E5%AE%89", request.getBody().readUtf8());

        result = answer("multipart");
        ApiRequester.getInstance().requestForm(url("/form"), fields("name", "临安"), result);
        assertEquals("multipart", await(result).value);
        request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // In the multipart form the field is a part named name, with its value as raw UTF-8 text.
        assertTrue(body, body.contains("name=\"name\"") && body.contains("临安"));

        result = answer("raw answer");
        ApiRequester.getInstance().postBody(url("/raw"), RequestBody.create(MediaType.parse("text/plain"), "raw body"), result);
        assertEquals("raw answer", await(result).value);
        // postBody sends the given RequestBody unchanged.
        assertEquals("raw body", server.takeRequest().getBody().readUtf8());

        result = new Result();
        // A 204 reply has no body; the callback must receive "no return value : null", whichever
        // of onSuccess or onFail carries it.
        server.enqueue(new MockResponse().setResponseCode(204));
        ApiRequester.getInstance().postForm(url("/form"), fields("name", "临安"), result);
        assertEquals("no return value : null", await(result).value);
    }

    @Test
    public void postJsonSendsDeviceAndTokenAndHandsOnDataOrFails() throws Exception {
        Result result = answer("{\"success\":true,\"data\":{\"ok\":1}}");
        ApiRequester.getInstance().postJson(url("/json"), new JSONObject("{\"a\":1}"), "android", "tok", result);
        assertEquals("{\"ok\":1}", await(result).value);
        RecordedRequest request = server.takeRequest();
        // device and token travel as headers, and the JSONObject travels as the body text.
        assertEquals("android tok {\"a\":1}", request.getHeader("device") + " " + request.getHeader("token") + " " + request.getBody().readUtf8());

        result = answer("{\"success\":false}");
        ApiRequester.getInstance().postJson(url("/json"), new JSONObject(), "android", "tok", result);
        assertTrue(await(result).failed);
        // success false fails with an empty message.
        assertEquals("", result.value);
    }

    @Test
    public void postJsonWithMediaCarriesFieldsMediaInOrderAndTheTokenOnlyWhenGiven() throws Exception {
        Result result = answer("{\"success\":true,\"data\":{\"result\":\"uuid-1\"}}");
        ApiRequester.getInstance().postJsonWithMedia(url("/media"), fields("content", "x"),
                new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")), new ArrayList<>(Arrays.asList("v.mp4")), "t", result);
        // Here the callback gets data.result, "uuid-1", rather than the data object.
        assertEquals("uuid-1", await(result).value);
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        // The body must hold the fields plus the imgUrl and videoUrl arrays in list order, and
        // uploadToken.
        assertEquals("x [\"a.jpg\",\"b.jpg\"] [\"v.mp4\"] t", sent.get("content") + " " + sent.get("imgUrl") + " " + sent.get("videoUrl") + " " + sent.get("uploadToken"));

        result = answer("{\"success\":true,\"data\":{}}");
        ApiRequester.getInstance().postJsonWithMedia(url("/media"), fields("content", "x"), new ArrayList<String>(), new ArrayList<String>(), "", result);
        // Data without a result gives an empty string.
        assertEquals("", await(result).value);
        // An empty token leaves uploadToken out entirely, and empty lists still go out as empty
        // arrays, in this key order.
        assertEquals("{\"content\":\"x\",\"imgUrl\":[],\"videoUrl\":[]}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void uploadFilesWithParamsSendsPathsAndFieldsAsParts() throws Exception {
        Result result = answer("uploaded");
        // The paths go out as text, not as file contents, so they need not exist on disk.
        ApiRequester.getInstance().uploadFilesWithParams(url("/files"), fields("title", "t1"), new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")), result);
        assertEquals("uploaded", await(result).value);
        String body = server.takeRequest().getBody().readUtf8();
        // Splitting on the part header gives one more piece than there are headers, so 3 pieces
        // mean 2 file parts.
        assertEquals(2, body.split("name=\"file\"").length - 1);
        assertTrue(body, body.contains("/sdcard/a.jpg") && body.contains("/sdcard/b.jpg") && body.contains("name=\"title\"") && body.contains("t1"));
    }

    /**
     * Native graphics mode makes Bitmap encode and decode real pixels, which the size check below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadImageSendsAJpegWithTheLongSideShrunkTo128() throws Exception {
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // In a 1024x768 PNG, the width is the long side.
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Result result = answer("{\"success\":true}");
        ApiRequester.getInstance().uploadImage(url("/image"), photo.getPath(), result);
        assertEquals("{\"success\":true}", await(result).value);
        byte[] body = server.takeRequest().getBody().readByteArray();
        // ISO-8859-1 maps each byte to one char, so indexes found in the text are byte offsets
        // into body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The JPEG starts after the blank line that ends the file part's headers, and it ends at
        // the CRLF before the next boundary.
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"; filename=\"photo.png\"")) + 4;
        byte[] jpeg = Arrays.copyOfRange(body, start, text.indexOf("\r\n--", start));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // ffd8 is the JPEG start-of-image marker. Shrinking the long side of 1024x768 to 128
        // scales by 128/1024 = 1/8, so the height becomes 768/8 = 96.
        assertEquals("ffd8 128x96", String.format("%02x%02x", jpeg[0], jpeg[1]) + " " + sent.getWidth() + "x" + sent.getHeight());

        Result missing = new Result();
        // With a missing file, onStart is called but no outcome follows and nothing is sent, so
        // the count stays at the first request.
        ApiRequester.getInstance().uploadImage(url("/image"), folder.getRoot() + "/none.png", missing);
        assertTrue(missing.started && !missing.done);
        assertEquals(1, server.getRequestCount());

        Result raw = answer("{\"success\":true}");
        // Bytes that decode as no picture are still sent, under their own file name.
        ApiRequester.getInstance().uploadImage(url("/image"), file("notes.png", "no picture".getBytes()).getPath(), raw);
        assertEquals("{\"success\":true}", await(raw).value);
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"notes.png\""));
    }

    @Test
    public void uploadMultipleFilesSendsTheFilesThatExist() throws Exception {
        File a = file("a.txt", "AAA".getBytes());
        File b = file("b.txt", "BBB".getBytes());
        Result result = answer("{\"success\":true,\"data\":{\"count\":2}}");
        // The missing middle path is skipped, and the two existing files go as parts named file
        // with their contents.
        ApiRequester.getInstance().uploadMultipleFiles(url("/multi"), new ArrayList<>(Arrays.asList(a.getPath(), folder.getRoot() + "/none.txt", b.getPath())), result);
        assertEquals("{\"count\":2}", await(result).value);
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("name=\"file\"; filename=\"a.txt\"") && body.contains("AAA")
                && body.contains("name=\"file\"; filename=\"b.txt\"") && body.contains("BBB") && !body.contains("none.txt"));

        result = new Result();
        // With no existing file the method returns null, the callback receives "list files not
        // exists", and no request is made.
        assertNull(ApiRequester.getInstance().uploadMultipleFiles(url("/multi"), new ArrayList<>(Arrays.asList(folder.getRoot() + "/none.txt")), result));
        assertEquals("list files not exists", result.value);
        assertEquals(1, server.getRequestCount());

        // A non-JSON body and a 204 with no body must both fail.
        for (MockResponse reply : Arrays.asList(new MockResponse().setBody("not json"), new MockResponse().setResponseCode(204))) {
            server.enqueue(reply);
            result = new Result();
            ApiRequester.getInstance().uploadMultipleFiles(url("/multi"), new ArrayList<>(Arrays.asList(a.getPath())), result);
            assertTrue(await(result).failed);
        }
    }

    @Test
    public void uploadVideoSendsTheFileOrNothingWithoutOne() throws Exception {
        File video = file("v.mp4", new byte[]{1, 2, 3});
        Result result = answer("{\"success\":true,\"data\":{\"id\":3}}");
        ApiRequester.getInstance().uploadVideo(url("/video"), video.getPath(), result);
        assertEquals("{\"id\":3}", await(result).value);
        assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"file\"; filename=\"v.mp4\""));

        // An empty path or a missing file returns null, calls no outcome and sends nothing.
        for (String path : Arrays.asList("", folder.getRoot() + "/none.mp4")) {
            result = new Result();
            assertNull(ApiRequester.getInstance().uploadVideo(url("/video"), path, result));
            assertFalse(result.done);
        }
        assertEquals(1, server.getRequestCount());
    }
}
