package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom HTTP requester that manages HTTP requests and responses.
 * Provides functionality for making HTTP/HTTPS requests and handling responses.
 * Includes support for JSON parsing, error handling, and custom hostname verification.
 */
public class HttpRequester {
    /**
     * Static, so each constructor call replaces it for all instances. notifyError reads it for the
     * network check.
     */
    private static Context appContext = null;

    // Callback for JSON responses
    public interface JsonCallback {
        public void onResult(JSONObject jsonObject);
    }

    private Map params = null;
    private String baseUrl = null;
    private String requestBody = "";
    private RequestError errorCode = RequestError.UNKNOWN;
    private String errorMessage = "";
    private HttpMethod method = HttpMethod.GET;
    private JsonCallback jsonListener = null;
    private ErrorCallback errorListener = null;
    /**
     * Only silences the callbacks, and nothing resets it. A cancelled instance stays silent for
     * later requests too.
     */
    private Boolean cancelled = Boolean.valueOf(false);
    private boolean ignoredFlag = false;
    private RequestHandler pendingHandler;

    // Async task for making HTTP requests
    private class FetchTask extends AsyncTask<String,Void,String> {

        /**
         * Runs on the main thread through onPostExecute. result is never null because both execute
         * methods start from "".
         */
        protected void handleResult(String result) {
            JSONObject json = HttpRequester.this.parseJson(result);
            if (json != null) {
                HttpRequester.logJson(json);
                HttpRequester.this.notifySuccess(json);
                return;
            }
            // errorMessage is not cleared per request. After an empty 200 response it can still
            // hold text from an earlier failure, while errorCode reads UNKNOWN.
            HttpRequester.logDebug("json error " + HttpRequester.this.errorMessage + " (" + HttpRequester.this.errorCode + ") ");
            if (HttpRequester.this.errorListener != null) {
                HttpRequester.this.notifyError(HttpRequester.this.errorCode, HttpRequester.this.errorMessage);
            }
        }

        protected String fetch(String... params) {
            // Only the first string is used. request always passes exactly one.
            return executeHttp(params[0]);
        }

        @Override
        protected String doInBackground(String... queries) {
            return fetch(queries);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

    }

    /**
     * Constructor for HTTP requester.
     *
     * @param context The application context
     * @param sessionToken The session token interface
     * @param jsonCallback The callback for JSON responses
     * @param errorCallback The callback for error responses
     */
    public HttpRequester(Context context, SessionToken sessionToken, JsonCallback jsonCallback, ErrorCallback errorCallback) {
        appContext = context;
        jsonListener = jsonCallback;
        errorListener = errorCallback;
    }

    /**
     * Checks if network connection is available.
     *
     * @param context The application context
     * @return true if network is available, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean connected = false;

        // Only connected networks whose type names are WIFI, MOBILE, WIMAX or ETHERNET count. Case
        // does not matter.
        for (NetworkInfo netInfo : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Check for Wi-Fi connection
            if ((netInfo.getTypeName().equalsIgnoreCase("WIFI")) && (netInfo.isConnected())) {
                connected = true;
            }
            // Check for mobile connection
            if ((netInfo.getTypeName().equalsIgnoreCase("MOBILE")) && (netInfo.isConnected())) {
                connected = true;
            }
            // Check for WiMAX connection
            if ((netInfo.getTypeName().equalsIgnoreCase("WIMAX")) && (netInfo.isConnected())) {
                connected = true;
            }
            // Check for Ethernet connection
            if ((netInfo.getTypeName().equalsIgnoreCase("ETHERNET")) && (netInfo.isConnected())) {
                connected = true;
            }
        }

        return connected;
    }

    /**
     * Logs debug information if debug logging is enabled.
     *
     * @param msg The debug message to log
     */
    private static void logDebug(String msg) {
        if (RequestDefaults.debugLogging) {
            // Appending "" turns a null message into "null", so Log.e never gets null text.
            Log.e(RequestDefaults.logTag, msg + "");
        }
    }

    /**
     * Logs JSON debug information if debug logging is enabled.
     *
     * @param json The JSON object to log
     */
    private static void logJson(JSONObject json) {
        if ((RequestDefaults.debugLogging) && (json != null)) {
            Log.e(RequestDefaults.logTag, "JSON DEBUG: " + json.toString());
        }
    }

    /**
     * Executes an HTTP/HTTPS request.
     *
     * @param jsonString The query string to include in the request
     * @return The response string from the server, or empty string if request fails
     */
    private String executeHttp(String jsonString) {
        this.requestBody = jsonString;
        // Reset at the start, so a successful fetch leaves UNKNOWN. That value is what gets
        // reported if parsing later yields null.
        this.errorCode = RequestError.UNKNOWN;

        String response = "";
        try {
            URL url = null;
            if ((method.equals(HttpMethod.GET)) && (!jsonString.isEmpty())) {
                url = new URL(this.baseUrl + "?" + jsonString);
            } else {
                url = new URL(this.baseUrl);
            }

            logDebug(url.toString());

            // Handle HTTPS connections separately
            if (url.toString().startsWith("https"))
            {
                // Every "https" URL goes through firmwareVerifier, so only that single host name
                // can pass. executeHttps builds the URL again and resets the error state.
                return executeHttps(jsonString, firmwareVerifier);
            }
            else
            {
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                // Timeouts are read per request, so a change to RequestDefaults.timeoutMillis
                // (5000 ms by default) applies to later requests only.
                connection.setConnectTimeout(RequestDefaults.timeoutMillis);
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setReadTimeout(RequestDefaults.timeoutMillis);
                connection.setDoOutput(method.equals(HttpMethod.POST));
                connection.setDoInput(true);
                connection.setUseCaches(false);
        
                if (method.equals(HttpMethod.POST)) {
                    connection.setRequestMethod(method.toString());
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    writer.write(jsonString);
                    writer.flush();
                }

                // An HTTP error status makes getInputStream throw, which ends in
                // INVALID_CONNECTION. Lines are joined without separators: "a\nb" becomes "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response = response + line.toString();
                }
            }
        } catch (Exception e) {
            // getMessage() may be null. logDebug still prints "null".
            this.errorMessage = e.getMessage();
            this.errorCode = RequestError.INVALID_CONNECTION;
            logDebug("Exception: " + this.errorMessage);
        }

        // Returns "" on failure, and parseJson turns that into null without touching errorCode, so
        // INVALID_CONNECTION is what gets reported.
        return response;
    }

    /**
     * Hostname verifier that accepts only the firmware server's host name.
     */
    HostnameVerifier firmwareVerifier = new HostnameVerifier()
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            // An exact, case-sensitive match. The default verifier still checks the session
            // against that name.
            if (hostname.equals("firmware.vendor.example")) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            } else {
                return false;
            }
        }
    };

    /**
     * Executes an HTTPS request.
     *
     * @param jsonString The query string to include in the request
     * @param verifier When not null, the firmware hostname verifier is installed
     * @return The response string from the server, or empty string if request fails
     */
    private String executeHttps(String jsonString, HostnameVerifier verifier) {
        this.requestBody = jsonString;
        this.errorCode = RequestError.UNKNOWN;

        String response = "";
        try {
            URL url = null;
            if ((method.equals(HttpMethod.GET)) && (!jsonString.isEmpty())) {
                url = new URL(this.baseUrl + "?" + jsonString);
            } else {
                url = new URL(this.baseUrl);
            }

            logDebug(url.toString());

            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
            if (verifier != null) {
                connection.setHostnameVerifier(firmwareVerifier);
            }

            connection.setConnectTimeout(RequestDefaults.timeoutMillis);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setReadTimeout(RequestDefaults.timeoutMillis);

            if (method.equals(HttpMethod.POST)) {
                connection.setRequestMethod(method.toString());
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                writer.write(jsonString);
                writer.flush();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response = response + line.toString();
            }
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            this.errorCode = RequestError.INVALID_CONNECTION;
            logDebug("Exception: " + this.errorMessage);
        }

        return response;
    }

    /**
     * Parses JSON string into JSONObject.
     *
     * @param str The JSON string to parse
     * @return The parsed JSONObject, or null if the string is empty or parsing fails
     */
    private JSONObject parseJson(String str) {
        JSONObject jsonObject = null;
        try {
            // An empty body gives null and leaves errorCode as executeHttp set it.
            if (str.toString().length() > 0) {
                jsonObject = new JSONObject(str);
            }
        } catch (JSONException e) {
            // A body that is not a JSON object overrides the code with INVALID_RESPONSE.
            this.errorMessage = e.getMessage();
            RequestError errorCode = RequestError.INVALID_RESPONSE;
            this.errorCode = errorCode;
        }

        return jsonObject;
    }

    /**
     * Cancels the current request.
     */
    public void cancel() {
        this.cancelled = Boolean.valueOf(true);
    }

    /**
     * Makes a GET request with the specified URL and parameters.
     *
     * @param url The URL to request
     * @param params The parameters to include in the request
     */
    public void requestGet(String url, Map params) {
        this.method = HttpMethod.GET;
        request(url, params);
    }

    /**
     * Notifies the error listener of an error.
     *
     * @param errorCode The error code
     * @param errorMessage The error message
     */
    public void notifyError(RequestError errorCode, String errorMessage) {
        if ((errorListener != null) && (!this.cancelled.booleanValue())) {
            // Checked when the error is reported, not when the request ran. With no network, any
            // code becomes CONNECTION_UNAVAILABLE.
            if (!isNetworkAvailable(appContext)) {
                errorCode = RequestError.CONNECTION_UNAVAILABLE;
            }

            errorListener.onError(errorCode, errorMessage);
        }
    }

    /**
     * Notifies the JSON listener of a successful response.
     *
     * @param json The JSON response
     */
    public void notifySuccess(JSONObject json) {
        if ((this.jsonListener != null) && (!this.cancelled.booleanValue())) {
            this.jsonListener.onResult(json);
        }
    }

    /**
     * Makes an HTTP request with the specified URL and parameters.
     *
     * @param baseUrl The URL to request
     * @param params The parameters to include in the request
     */
    public void request(String baseUrl, Map params) {
        // Kept in fields that the background thread reads later. Starting a second request on the
        // same instance before the first runs changes its URL.
        this.baseUrl = baseUrl;
        this.params = params;

        StringBuilder stringBuilder = new StringBuilder();
        if (params != null) {
            for (Map.Entry entry : (Set<Map.Entry>)params.entrySet()) {
                // Entries with null values are skipped. Keys and values must be Strings, or the
                // cast throws on the caller's thread.
                if ((entry != null) && (entry.getValue() != null)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append('&');
                    }
                    try {
                        // Keys and values are trimmed, then form-encoded. " a b " becomes "a+b".
                        stringBuilder.append(URLEncoder.encode(((String)entry.getKey()).trim(), "UTF-8"));
                        stringBuilder.append('=');
                        stringBuilder.append(URLEncoder.encode(((String)entry.getValue()).trim(), "UTF-8"));
                    } catch (UnsupportedEncodingException ignored) {}
                }
            }
        }

        String query = stringBuilder.toString().replace("\\/", "/");
        // With no jsonListener, nothing is sent at all.
        if (this.jsonListener != null) {
            // An AsyncTask runs only once, so each request needs a new task. execute must be
            // called from the main thread.
            FetchTask fetchTask = new FetchTask();
            fetchTask.execute(new String[] { query });
        }
    }

    /**
     * Interface for handling error callbacks.
     */
    public abstract interface ErrorCallback {
        public abstract void onError(RequestError error, String message);
    }

    /**
     * Marker interface passed to the constructor.
     */
    public interface SessionToken {}

}
