/*
 * Downloads connection information and reports it to a Delegate: getConnectionInfo normalises the
 * URL and starts a private Volley queue, loadConnectionInfoFrom issues the GET, and the response
 * is either passed through as plain text or parsed as XML for a server list and a server-list URL.
 * On a network or parse failure a URL not starting with https: is retried once with https:, after
 * which the delegate gets an error code and the queue is stopped. The delegate and
 * parserErrorDetail fields are overwritten per call, so overlapping downloads on one instance
 * share them.
 */
package com.brinelix.fcc;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ConnectionInfoLoader {

    public static final int NETWORK_ERROR = 1;
    public static final int PARSER_ERROR = 2;
    public static final int INVALID_ARGUMENT = 3;

    private static final String TAG = "ConnectionInfoLoader";

    private static final int INFO_TYPE_TXT = 1;
    private static final int INFO_TYPE_XML = 2;

    public interface Delegate {
        void onDownloadError(int errCode, String errDetail, String errTechDetail);
        void onDownloadCompleted(String serversList, String serversURL);
    }

    private Delegate delegate;
    private String parserErrorDetail;

    public void getConnectionInfo(final Context context, String infoURL, final Delegate delegate) {
        this.delegate = delegate;
        // A null or one-character URL fails immediately with INVALID_ARGUMENT and empty details,
        // before any queue is created.
        if (infoURL == null || infoURL.length() <= 1) {
            delegate.onDownloadError(INVALID_ARGUMENT, "", "");
            return;
        }

        int type = infoURL.endsWith(".txt") ? INFO_TYPE_TXT : INFO_TYPE_XML;
        if (type == INFO_TYPE_XML && !infoURL.endsWith(".xml")) {
            infoURL = infoURL + "/content/conninfo.xml";
        }
        if (!infoURL.startsWith("http")) {
            infoURL = "https://" + infoURL;
        }

        File cacheDir = new File(context.getCacheDir(), "volley");

        HurlStack stack = new HurlStack();

        BasicNetwork network = new BasicNetwork(stack);
        // Each call builds its own queue with a disk cache of 5 * 1024 * 1024 = 5,242,880 bytes
        // under the app cache's volley folder; the callbacks stop it once the result is final.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 5 * 1024 * 1024), network);
        queue.start();

        // true allows one protocol retry; the retry passes false, so a second failure is reported.
        loadConnectionInfoFrom(infoURL, type, queue, true);
    }

    private void loadConnectionInfoFrom(final String infoURL, final int type, final RequestQueue queue, final boolean useOtherProtocol) {
        Log.i(TAG, "loading connection info from url:" + infoURL);
        StringRequest request = new StringRequest(Request.Method.GET, infoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int errType = handleConnectionInfoResponse(response, type);
                        if (errType != 0) {
                            handleDownloadErrorFor(errType, infoURL, type, queue, useOtherProtocol);
                        } else {
                            queue.stop();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Falls back to -1 when the error carries no HTTP response; the status is
                        // only logged.
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                        Log.w(TAG, "Failed to load connection info from:" + infoURL + ", error status: " + statusCode + " details: " + error.getMessage() + " execption:\n" + error);
                        handleDownloadErrorFor(NETWORK_ERROR, infoURL, type, queue, useOtherProtocol);
                    }
                });
        queue.add(request);
    }

    private int handleConnectionInfoResponse(String response, int type) {
        String info = response.trim();

        if (type == INFO_TYPE_XML) {
            return parseConnInfoXml(info);
        }
        else {
            delegate.onDownloadCompleted(info, "");
            return 0;
        }
    }

    private void handleDownloadErrorFor(int errType, String infoURL, int type, RequestQueue queue, boolean useOtherProtocol) {
        // Retry happens only on the first attempt and only for URLs not already on https:; a
        // failing http: URL is reloaded with that prefix replaced by https: and the rest
        // unchanged.
        if (useOtherProtocol && !infoURL.startsWith("https:")) {
            final String otherURL;
            if (infoURL.startsWith("https:")) {
                otherURL = "http:" + infoURL.substring("https:".length());
            }
            else {
                otherURL = "https:" + infoURL.substring("http:".length());
            }
            loadConnectionInfoFrom(otherURL, type, queue, false);
        }
        else {
            // detail is the last path segment with its leading slash, e.g. /conninfo.xml, so the
            // delegate learns which file failed without the host.
            final int slashPosition = infoURL.lastIndexOf('/');
            String detail = slashPosition < infoURL.length() ? infoURL.substring(slashPosition) : "";
            // Parse failures pass the exception message kept by parseConnInfoXml, or an empty
            // string when the XML parsed but held no server data; network failures pass an empty
            // string.
            String techDetail = errType == PARSER_ERROR ? parserErrorDetail : "";
            queue.stop();

            delegate.onDownloadError(errType, detail, techDetail);
        }
    }

    private int parseConnInfoXml(String response) {
        parserErrorDetail = "";
        String serversList = "", serverURL = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(response));
            // tag names the most recently opened element and is cleared on any end tag, so text
            // after a nested element closes is ignored even inside strServerList.
            String tag = "";
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG)
                    tag = parser.getName();
                if (event == XmlPullParser.END_TAG)
                    tag = "";
                if (event == XmlPullParser.TEXT) {
                    if (tag.equals("strServerListURL") || tag.equals("strServerList")) {
                        String textTag = parser.getText();
                        if (textTag == null)
                            textTag = "";
                        textTag = textTag.trim();
                        // Whitespace-only text is skipped; if an element appears more than once,
                        // its last non-empty text wins.
                        if (!textTag.isEmpty()) {
                            if (tag.equals("strServerList"))
                                serversList = textTag;
                            else
                                serverURL = textTag;
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception ex) {
            parserErrorDetail = ex.getLocalizedMessage();
            Log.e(TAG, "Failed to parse content/conninfo.xml, error: " + parserErrorDetail);
            return PARSER_ERROR;
        }

        // A document without either element, or with only blank values, counts as a parse failure
        // and can trigger the protocol retry.
        if (serversList.isEmpty() && serverURL.isEmpty()) {
            Log.e(TAG, "Failed to get server information from content/conninfo.xml");
            return PARSER_ERROR;
        }
        else {
            Log.i(TAG, "Successfully parsed server information from content/conninfo.xml, serversList:" + serversList + " serversURL:" + serverURL);
            delegate.onDownloadCompleted(serversList, serverURL);
        }
        return 0;
    }
}
