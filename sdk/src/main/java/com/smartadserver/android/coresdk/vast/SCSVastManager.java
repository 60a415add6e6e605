/*
 * Turns a VAST document into one inline SCSVastAd. parseVast loops: parseFirstAd reads each
 * document's first ad, and while that ad is a wrapper, fetchWrappedDocument loads the next
 * document under one shared deadline. The wrappers met are kept in order and merged into the
 * inline ad once it is reached. Any failure goes through onError, which calls the wrappers' error
 * pixels and logs, before the exception is rethrown unchanged. generateDefaultVastMacrosMap stands
 * apart and only builds default macro values.
 */
package com.smartadserver.android.coresdk.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.SCSRemoteLogUtils;
import com.smartadserver.android.coresdk.components.remotelogger.SCSVastErrorRemoteLogger;
import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.coresdk.util.SCSRandomUtil;
import com.smartadserver.android.coresdk.util.SCSTimeUtil;
import com.smartadserver.android.coresdk.util.SCSUrlUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads VAST documents into the VAST model, and gives the default VAST macros.
 */
public class SCSVastManager {

    /**
     * Most wrappers followed before an inline ad.
     */
    public static final int MAX_WRAPPER_DEPTH = 5;

    /**
     * Parses a VAST XML document into its ad, following wrappers.
     * <p>
     * The first Ad of the document is read. When it is a Wrapper, its VASTAdTagURI is fetched
     * (through the shared OkHttp client, so call this off the main thread) and parsed in turn, up
     * to {@link #MAX_WRAPPER_DEPTH} wrappers deep. The wrappers' impression and error pixels,
     * verifications, metrics, viewability events and linear tracking events are merged into the
     * returned inline ad, whose linear creatives give the media file to play through
     * {@link SCSVastLinearCreative#getMostSuitableMediaFile()}.
     * <p>
     * On failure the error pixels met so far are called with the VAST error code, and the error
     * is logged to the given logger.
     *
     * @param vastXml         the VAST document.
     * @param timeoutMillis   time allowed for the whole parsing, wrapper calls included.
     * @param vastErrorLogger optional remote logger of VAST errors.
     * @return the inline ad, with its wrappers merged into it.
     * @throws SCSVastParsingException when no inline ad can be read; see its {@link SCSVastParsingException#getVastError()}.
     * @throws SCSVastTimeoutException when the timeout is over before an inline ad is read.
     */
    @NonNull
    public static SCSVastAd parseVast(@NonNull String vastXml, long timeoutMillis, @Nullable SCSVastErrorRemoteLogger vastErrorLogger)
            throws SCSVastParsingException, SCSVastTimeoutException {
        // One deadline covers the whole chain: with a 5000 ms timeout, a wrapper fetched after
        // 1200 ms gets only 3800 ms.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Outermost wrapper first; used for merging and, on failure, for the error pixels.
        List<SCSVastAdWrapper> wrappers = new ArrayList<>();
        // Always the latest document read, so an error is logged with the document that was being
        // handled.
        String document = vastXml;
        try {
            while (true) {
                SCSVastAd ad = parseFirstAd(document);
                // Wrappers are merged outermost first, so each list holds the inline ad's own
                // entries, then the outer wrappers', then the inner ones'.
                if (!(ad instanceof SCSVastAdWrapper)) {
                    for (SCSVastAdWrapper wrapper : wrappers) {
                        ad.mergeWrapper(wrapper);
                    }
                    return ad;
                }
                SCSVastAdWrapper wrapper = (SCSVastAdWrapper) ad;
                // Depth counts the wrappers above this one: the outermost gets 0.
                wrapper.setDepth(wrappers.size());
                wrappers.add(wrapper);
                // Checked after adding: five wrappers pass, and the sixth (depth 5) throws before
                // any fetch, with its own error pixels called too since it is already listed.
                if (wrappers.size() > MAX_WRAPPER_DEPTH) {
                    throw new SCSVastParsingException("More than " + MAX_WRAPPER_DEPTH + " wrappers", null, SCSVastConstants.VastError.WRAPPER_LIMIT_REACHED);
                }
                document = fetchWrappedDocument(wrapper, deadline);
            }
        } catch (SCSVastParsingException e) {
            // A parsing exception without an error kind is reported as UNDEFINED_ERROR.
            onError(e.getVastError() != null ? e.getVastError() : SCSVastConstants.VastError.UNDEFINED_ERROR, e.getMessage(), document, wrappers, vastErrorLogger);
            // The same exception is rethrown after pixels and log, so callers still see its type
            // and cause.
            throw e;
        } catch (SCSVastTimeoutException e) {
            onError(SCSVastConstants.VastError.WRAPPER_TIMEOUT, e.getMessage(), document, wrappers, vastErrorLogger);
            throw e;
        }
    }

    /**
     * @return the ad of the document's first Ad element, a SCSVastAdWrapper for a Wrapper.
     */
    @NonNull
    private static SCSVastAd parseFirstAd(@NonNull String vastXml) throws SCSVastParsingException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // These settings keep the parser from loading external entities or DTDs; a parser
            // lacking a feature simply skips it.
            setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setExpandEntityReferences(false);
            // Trimming matters because an XML declaration must be the very first thing in the
            // input; any parser failure becomes XML_PARSING_ERROR.
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(vastXml.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new SCSVastParsingException("Invalid VAST XML", e, SCSVastConstants.VastError.XML_PARSING_ERROR);
        }
        Node root = document.getDocumentElement();
        // The root name must be exactly VAST; a prefixed name fails.
        if (!"VAST".equals(root.getNodeName())) {
            throw new SCSVastParsingException("No VAST element", null, SCSVastConstants.VastError.XML_PARSING_ERROR);
        }
        try {
            // The union returns document order, so item 0 belongs to the first Ad that has an
            // InLine or Wrapper; later Ads are ignored.
            NodeList nodes = SCSXmlUtils.evaluateXPathExpression(root, "./Ad/InLine | ./Ad/Wrapper");
            if (nodes.getLength() == 0) {
                throw new SCSVastParsingException("No ad in VAST", null, SCSVastConstants.VastError.NO_AD_IN_VAST);
            }
            Node adNode = nodes.item(0);
            return "Wrapper".equals(adNode.getNodeName()) ? new SCSVastAdWrapper(adNode) : new SCSVastAd(adNode);
        } catch (XPathExpressionException | RuntimeException e) {
            throw new SCSVastParsingException("Invalid VAST ad", e, SCSVastConstants.VastError.XML_PARSING_ERROR);
        }
    }

    private static void setFeatureIfSupported(@NonNull DocumentBuilderFactory factory, @NonNull String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
    }

    @NonNull
    private static String fetchWrappedDocument(@NonNull SCSVastAdWrapper wrapper, long deadline) throws SCSVastParsingException, SCSVastTimeoutException {
        String uri = wrapper.getVastWrapperUri();
        // A missing or empty URI fails as GENERAL_WRAPPER_ERROR before the deadline is looked at.
        if (uri == null || uri.isEmpty()) {
            throw new SCSVastParsingException("Wrapper without VASTAdTagURI", null, SCSVastConstants.VastError.GENERAL_WRAPPER_ERROR);
        }
        long remaining = deadline - System.currentTimeMillis();
        // Zero or less means the budget is spent: the timeout is thrown without making a call.
        if (remaining <= 0) {
            throw new SCSVastTimeoutException("VAST parsing timeout");
        }
        try {
            Request request = new Request.Builder().url(uri).build();
            // A client derived from the shared one carries the remaining time as its call timeout;
            // try-with-resources closes the response on every path.
            try (Response response = SCSUtil.getSharedOkHttpClient().newBuilder().callTimeout(remaining, TimeUnit.MILLISECONDS).build()
                    .newCall(request).execute()) {
                // Any non-2xx answer, or one without a body, is a GENERAL_WRAPPER_ERROR naming the
                // HTTP code.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new SCSVastParsingException("Wrapper call answered HTTP " + response.code(), null, SCSVastConstants.VastError.GENERAL_WRAPPER_ERROR);
                }
                return response.body().string();
            }
        } catch (InterruptedIOException e) {
            // This catch must stay before the IOException one: InterruptedIOException is a
            // subclass, and an expired call timeout would otherwise be reported as a general
            // wrapper error.
            throw new SCSVastTimeoutException("VAST parsing timeout", e);
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException comes from a malformed URI given to Request.Builder.url.
            throw new SCSVastParsingException("Wrapper call failed", e, SCSVastConstants.VastError.GENERAL_WRAPPER_ERROR);
        }
    }

    private static void onError(@NonNull SCSVastConstants.VastError vastError, @Nullable String info, @NonNull String document,
                                @NonNull List<SCSVastAdWrapper> wrappers, @Nullable SCSVastErrorRemoteLogger vastErrorLogger) {
        // Only pixels of wrappers already read are called; a document that fails to parse adds
        // none.
        List<String> errorUrls = new ArrayList<>();
        for (SCSVastAdWrapper wrapper : wrappers) {
            errorUrls.addAll(wrapper.getErrorUrlList());
        }
        // Pixels get the VAST code, not the technical one: WRAPPER_LIMIT_REACHED sends 302.
        SCSUtil.callErrorPixels(errorUrls, vastError.getVastErrorCode(), SCSPixelManager.getSharedInstance(null));
        SCSRemoteLogUtils.logVastError(vastErrorLogger, vastError, info, document);
    }

    /**
     * Default VAST macros, without brackets and URL encoded: TIMESTAMP, CACHEBUSTING, APPBUNDLE,
     * OMIDPARTNER and CLIENTUA (appName/sdkVersion), APIFRAMEWORKS.
     *
     * @param packageName   the app's package name, may be null.
     * @param appName       the name the SDK sends for the app.
     * @param sdkVersion    the SDK version.
     * @param iabFrameworks the supported IAB API frameworks ("1,2,3"), may be null.
     */
    @NonNull
    public static Map<String, String> generateDefaultVastMacrosMap(@Nullable String packageName, @NonNull String appName,
                                                                   @NonNull String sdkVersion, @Nullable String iabFrameworks) {
        // A new map per call, so TIMESTAMP and CACHEBUSTING are fresh each time.
        Map<String, String> macros = new HashMap<>();
        macros.put("TIMESTAMP", SCSUrlUtil.urlEncode(SCSTimeUtil.timestampForVastMacro()));
        // A plain number, so it is not URL encoded.
        macros.put("CACHEBUSTING", String.valueOf(SCSRandomUtil.randomVastCacheBustingInt()));
        // Null inputs leave their key out of the map rather than mapping it to an empty value.
        if (packageName != null) {
            macros.put("APPBUNDLE", SCSUrlUtil.urlEncode(packageName));
        }
        // OMIDPARTNER and CLIENTUA share one value: appName and sdkVersion joined by a slash, then
        // encoded.
        String partner = SCSUrlUtil.urlEncode(appName + "/" + sdkVersion);
        macros.put("OMIDPARTNER", partner);
        macros.put("CLIENTUA", partner);
        if (iabFrameworks != null) {
            macros.put("APIFRAMEWORKS", SCSUrlUtil.urlEncode(iabFrameworks));
        }
        return macros;
    }
}
