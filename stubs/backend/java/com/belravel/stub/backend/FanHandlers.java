// Stand-in for the fan pass server under the fish base URL: registers a device (appreg/, fan ids
// computed from the device id and ticket), draws each fan id's QR code (qrcode/<id>), records each
// scanned event posted to the scan endpoint (FishWebActivity's EXTRA_FISH_SCAN_ENDPOINT) and shows a
// fan's scans and badges (landing/<id>, a badge for each event scanned).
package com.belravel.stub.backend;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class FanHandlers implements StubBackend.Handler {
    private static final String FISH = "/fish/";
    /** The app_event_id of each scan, by fan id. */
    private static final Map<String, List<String>> SCANS = new ConcurrentHashMap<>();

    @Override
    public MockResponse handle(boolean signOn, RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (signOn || !path.startsWith(FISH)) {
            return null;
        }
        String rest = path.substring(FISH.length());
        if (rest.equals("scan") && "POST".equals(request.getMethod())) {
            String body = request.getBody().readUtf8();
            JsonObject scan = JsonParser.parseString(body).getAsJsonObject();
            SCANS.computeIfAbsent(scan.get("fish_id").getAsString(), id -> new ArrayList<>()).add(scan.get("app_event_id").getAsString());
            return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"ok\",\"received\":" + body + "}");
        }
        if (rest.equals("appreg/")) {
            String device = url.queryParameter("device_id");
            String fan = "fan" + Integer.toHexString((device + "|" + url.queryParameter("ticket")).hashCode());
            String link = "fish:register?fishid=" + fan + "&amp;minor1=" + fan + "-1&amp;minor2=" + fan + "-2";
            return html("<p>Fan pass registration for device " + device + "</p>\n<a id=\"done\" href=\"" + link + "\">Continue</a>\n"
                    + "<script>location.href = document.getElementById('done').href;</script>");
        }
        if (rest.startsWith("qrcode/")) {
            return qrCode(rest.substring("qrcode/".length()));
        }
        if (rest.startsWith("landing/")) {
            String fan = rest.substring("landing/".length());
            List<String> events = SCANS.getOrDefault(fan, new ArrayList<>());
            return html("<h1>Badges</h1><p>Fan pass " + fan + ": " + events.size() + " scan(s), "
                    + new HashSet<>(events).size() + " badge(s).</p>");
        }
        return null;
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>\n" + body + "\n</body></html>");
    }

    /** A PNG of the QR code holding the fan id. */
    private static MockResponse qrCode(String fan) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(fan, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            Buffer png = new Buffer();
            ImageIO.write(image, "png", png.outputStream());
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
