/*
 * Stand-in for the ad server: not the real ad server, a plain HTTP server on loopback so that the library's
 * jobs (ad calls, remote configuration, remote logs, pixels) run on this machine.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad server, listening on 127.0.0.1 on a free port.
 * <p>
 * Endpoints:
 * <ul>
 * <li>{@code POST /ac}: the ad call (the JSON that the library's SASAdCallHelper sends). A known placement gets an
 * ad of its format in the form the library's SASAdElementJSONParser reads; an unknown one gets an empty answer
 * (no ad). A bidding call ({@code "hb": true}) also gets a price in the currency asked ({@code hbcur}). A call whose
 * keyword targeting holds {@code adapter=<class name>} entries (separated by ';') gets one mediation candidate per
 * entry, in that order, in place of the creative. A call from a keyword competition bidder adapter ({@code bidder}) gets
 * a keyword bidding win for that bidder (when it carries a keyword) in place of the creative.</li>
 * <li>{@code GET /api/config/<version id>/<site id>}: the remote configuration of site {@value #SITE_ID} (TTL,
 * network id, ad call base URL and additional GET parameter, remote logger end point); 404 for another site.</li>
 * <li>{@code POST /log}: remote logs, recorded (see {@link #remoteLogs()}).</li>
 * <li>{@code GET /pixel/...}: tracking pixels (impression, click, no ad, video events, viewable), recorded (see
 * {@link #pixelCalls()}).</li>
 * </ul>
 * The landing, privacy, icon and video URLs that the ads carry point at this server but are not served (404).
 * <p>
 * Known placements (site {@value #SITE_ID}, by page name, format id):
 * <table>
 * <tr><th>page name</th><th>format id</th><th>format</th><th>creative</th><th>bidding CPM</th></tr>
 * <tr><td>banner</td><td>100</td><td>banner (0)</td><td>HTML</td><td>1.2</td></tr>
 * <tr><td>interstitial</td><td>101</td><td>interstitial (1)</td><td>HTML</td><td>2.5</td></tr>
 * <tr><td>rewarded</td><td>102</td><td>rewarded video (2)</td><td>VAST video</td><td>4.0</td></tr>
 * <tr><td>native</td><td>103</td><td>native (3)</td><td>native fields</td><td>0.8</td></tr>
 * </table>
 */
public class AdServer {

    public static final int SITE_ID = 1000;
    public static final int NETWORK_ID = 42;

    private static final Object[][] PLACEMENTS = {
            // page name, format id, format (SASFormatType value), bidding CPM
            {"banner", 100L, 0, 1.2},
            {"interstitial", 101L, 1, 2.5},
            {"rewarded", 102L, 2, 4.0},
            {"native", 103L, 3, 0.8},
    };

    private final List<JSONObject> adCalls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> pixelCalls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> remoteLogs = Collections.synchronizedList(new ArrayList<>());

    private HttpServer server;
    private ExecutorService executor;

    /**
     * Starts the server on a free port of the loopback address.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ac", exchange -> respond(exchange, 200, adCall(readBody(exchange)), "application/json"));
        server.createContext("/api/config/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean known = path.length == 5 && path[4].equals(String.valueOf(SITE_ID));
            respond(exchange, known ? 200 : 404, known ? remoteConfiguration() : "", "application/json");
        });
        server.createContext("/log", exchange -> {
            remoteLogs.add(readBody(exchange));
            respond(exchange, 200, "", "text/plain");
        });
        server.createContext("/pixel/", exchange -> {
            pixelCalls.add(exchange.getRequestURI().toString());
            respond(exchange, 200, "", "text/plain");
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * @return the base URL of the server, e.g. http://127.0.0.1:34567
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * @return the JSON of each ad call received, in order
     */
    public List<JSONObject> adCalls() {
        synchronized (adCalls) {
            return new ArrayList<>(adCalls);
        }
    }

    /**
     * @return the path and query of each pixel called, in order
     */
    public List<String> pixelCalls() {
        synchronized (pixelCalls) {
            return new ArrayList<>(pixelCalls);
        }
    }

    /**
     * @return the body of each remote log post, in order
     */
    public List<String> remoteLogs() {
        synchronized (remoteLogs) {
            return new ArrayList<>(remoteLogs);
        }
    }

    private String adCall(String body) {
        try {
            JSONObject call = new JSONObject(body);
            adCalls.add(call);
            String page = call.has("pgname") ? call.getString("pgname") : call.optString("pgid");
            for (Object[] placement : PLACEMENTS) {
                if (call.optLong("siteid") == SITE_ID && placement[0].equals(page) && call.optLong("fmtid") == (long) placement[1]) {
                    return ad(call, page, (long) placement[1], (int) placement[2], (double) placement[3]).toString();
                }
            }
        } catch (JSONException e) {
            // not an ad call: no ad
        }
        return "";
    }

    private JSONObject ad(JSONObject call, String page, long formatId, int format, double cpm) throws JSONException {
        String base = getBaseUrl();
        int insertionId = (int) formatId * 10 + 1;
        String pixel = base + "/pixel/";
        String iid = "?iid=" + insertionId;
        JSONObject ad = new JSONObject()
                .put("insertionId", insertionId)
                .put("format", format)
                .put("networkId", NETWORK_ID)
                .put("inventoryId", insertionId * 100L)
                .put("ttl", 600)
                .put("extraParameters", new JSONObject().put("insertionId", String.valueOf(insertionId)).put("templateId", String.valueOf(formatId)));
        if (call.optBoolean("hb")) {
            String currency = call.optString("hbcur", "");
            ad.put("price", new JSONObject().put("cpm", cpm).put("currency", currency.isEmpty() ? "EUR" : currency));
        }

        // a keyword bidder adapter wins the placement: its SDK renders the ad
        JSONObject bidder = call.optJSONObject("bidder");
        if (bidder != null && "Keyword".equals(bidder.optString("competitionType")) && !bidder.optString("keyword").isEmpty()) {
            return ad.put("keywordBidding", new JSONObject().put("bidderName", bidder.optString("name")));
        }

        JSONArray candidates = new JSONArray();
        for (String keyword : call.optString("tgt", "").split(";")) {
            if (keyword.trim().startsWith("adapter=")) {
                String adapter = keyword.trim().substring("adapter=".length());
                candidates.put(new JSONObject()
                        .put("sdkName", adapter.substring(adapter.lastIndexOf('.') + 1))
                        .put("adapterClassName", adapter)
                        .put("format", format)
                        .put("insertionId", insertionId + candidates.length() + 1)
                        .put("clickCountUrl", pixel + "click" + iid + "&candidate=" + candidates.length())
                        .put("placementConfig", new JSONObject().put("placementInfo", page + "/" + formatId)));
            }
        }
        if (candidates.length() > 0) {
            return ad.put("mediation", candidates).put("noAdUrl", pixel + "noad" + iid);
        }

        switch (format) {
            case 2:
                return ad.put("vast", vast(pixel, iid)).put("reward", new JSONObject().put("currency", "coins").put("amount", 10));
            case 3:
                return ad.put("clickUrl", base + "/landing" + iid).put("native", new JSONObject()
                        .put("title", "Stand-in native ad " + insertionId)
                        .put("body", "A native ad served by the stand-in ad server.")
                        .put("callToAction", "Open")
                        .put("iconUrl", base + "/media/icon.png")
                        .put("privacyUrl", base + "/privacy" + iid)
                        .put("clickCountUrl", pixel + "click" + iid)
                        .put("noAdUrl", pixel + "noad" + iid));
            default:
                return ad.put("html", "<html><body style=\"margin:0\"><a href=\"" + base + "/landing" + iid
                                + "\" style=\"display:block;background:#2e7d32;color:#fff;font:16px sans-serif;padding:12px\">Stand-in ad "
                                + insertionId + "</a></body></html>")
                        .put("clickUrl", base + "/landing" + iid)
                        .put("impressionUrls", new JSONArray().put(pixel + "impression" + iid));
        }
    }

    private String vast(String pixel, String iid) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(pixel).append("video/")
                    .append(event).append(iid).append("]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Stand-in video</AdTitle>"
                + "<Impression><![CDATA[" + pixel + "impression" + iid + "]]></Impression>"
                + "<ViewableImpression><Viewable><![CDATA[" + pixel + "viewable" + iid + "]]></Viewable></ViewableImpression><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + getBaseUrl() + "/landing" + iid + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + pixel + "click" + iid + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
                + "<![CDATA[" + getBaseUrl() + "/media/video.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"480\"><HTMLResource><![CDATA["
                + "<html><body style=\"margin:0;background:#1565c0;color:#fff;font:20px sans-serif\">Stand-in end card</body></html>"
                + "]]></HTMLResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String remoteConfiguration() {
        try {
            String base = getBaseUrl();
            return new JSONObject()
                    .put("TTL", 3600)
                    .put("smart", new JSONObject()
                            .put("networkId", NETWORK_ID)
                            .put("adCallBaseURL", base)
                            .put("adCallAdditionalParameters", new JSONObject().put("get", new JSONObject().put("standin", "1"))))
                    .put("logger", new JSONObject()
                            .put("URL", base + "/log")
                            .put("minLogLevel", "debug")
                            .put("samplingRate", new JSONObject().put("debug", 1).put("info", 1).put("warning", 1).put("error", 1)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Starts the stand-in and prints its base URL; it runs until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer();
        adServer.start();
        System.out.println(adServer.getBaseUrl());
    }
}
