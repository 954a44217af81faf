package stubs.firmware;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the firmware server the app asks for updates, which cannot be had here. Written
 * from the app's code: the query DeviceMoreSettingsActivity sends through HttpRequester (classId,
 * hardwareId, otaKeyId, patchId, channelId, mac) and the answer it reads (response.status.errorCode;
 * response.data.object with patchId, libVersion, fwVersion, protocolId, compatibilityId and the
 * download url that navigation.FirmwareUrlParser reads). A local HTTP server on 127.0.0.1 with an
 * ephemeral port; start() points the app's setting seed.firmware.url (a system property, read
 * where the code uses the URL) at it, stop() drops it again.
 *
 * It holds one firmware file for one module class. A GET of /public/getOTAFirmware for that class
 * answers errorCode 0 with the file's ids and its url (/firmware/...bin?mac=..); for a class it
 * holds nothing for it answers 127 (guess: the code's "no firmware" code); answer(code) makes it
 * answer that code instead, with the file's data for 120 and without data for any other code (a
 * server-side error); protocol(id) gives the file another protocol id. A GET of the url serves the
 * file.
 *
 * download(context) does the system's part of a DownloadManager download, which Robolectric's
 * ShadowDownloadManager only records: it fetches each pending request's url, writes the file where
 * the request says, marks it successful and sends ACTION_DOWNLOAD_COMPLETE.
 * image(length, version) builds a firmware file in the format OtaUpdater validates: the version
 * little-endian in bytes 4-5, the length in 4-byte words little-endian in bytes 6-7, the rest
 * random.
 */
public final class FirmwareServer {
    private static final String URL_SETTING = "seed.firmware.url";

    private final HttpServer server;
    private final int classId;
    private final int patchId;
    private final byte[] firmware;
    private volatile int errorCode = -1;
    private volatile int protocolId = 1;
    private final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();

    private FirmwareServer(int classId, int patchId, byte[] firmware) throws IOException {
        this.classId = classId;
        this.patchId = patchId;
        this.firmware = firmware;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/public/getOTAFirmware", this::check);
        server.createContext("/firmware/", this::serve);
        server.start();
        System.setProperty(URL_SETTING, base() + "/public/getOTAFirmware");
    }

    /** A server holding firmware patch patchId (protocol and compatibility id 1) for classId. */
    public static FirmwareServer start(int classId, int patchId, byte[] firmware) throws IOException {
        return new FirmwareServer(classId, patchId, firmware);
    }

    public void answer(int errorCode) { this.errorCode = errorCode; }
    /** The firmware's protocol id in the answers from now on (1 at start). */
    public void protocol(int protocolId) { this.protocolId = protocolId; }
    /** The queries of the checks answered so far. */
    public List<Map<String, String>> queries() { return queries; }

    public void stop() {
        server.stop(0);
        System.clearProperty(URL_SETTING);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void check(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0]);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        queries.add(query);
        try {
            int code = errorCode >= 0 ? errorCode : String.valueOf(classId).equals(query.get("classId")) ? 0 : 127;
            JSONObject response = new JSONObject().put("status", new JSONObject().put("errorCode", code));
            if (code == 0 || code == 120) {
                response.put("data", new JSONObject().put("object", new JSONObject()
                        .put("patchId", patchId).put("protocolId", protocolId).put("compatibilityId", 1)
                        .put("libVersion", "1.2").put("fwVersion", "3." + patchId)
                        .put("url", base() + "/firmware/" + classId + "-" + patchId + ".bin?mac=" + query.get("mac"))));
            }
            send(exchange, 200, new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        boolean ours = exchange.getRequestURI().getPath().equals("/firmware/" + classId + "-" + patchId + ".bin");
        send(exchange, ours ? 200 : 404, ours ? firmware : new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The download service's part: every pending download is fetched, stored and announced. */
    public static void download(Context context) throws IOException {
        DownloadManager manager = context.getSystemService(DownloadManager.class);
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
                byte[] body;
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    body = in.readAllBytes();
                }
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                request.setTotalSize(body.length);
                request.setBytesSoFar(body.length);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .setPackage(context.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /** A firmware file of length bytes (a multiple of 16) in the format OtaUpdater validates. */
    public static byte[] image(int length, int version) {
        byte[] image = new byte[length];
        new Random(length + version).nextBytes(image);
        int words = length / 4;
        image[4] = (byte) version;
        image[5] = (byte) (version >> 8);
        image[6] = (byte) words;
        image[7] = (byte) (words >> 8);
        return image;
    }
}
