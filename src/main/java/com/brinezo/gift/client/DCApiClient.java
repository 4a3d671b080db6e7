/*
 * Wraps one shared static AsyncHttpClient to send GET, DELETE, POST and PUT requests to a
 * configurable base address, and hands each reply to a DCApiClientCallback as raw text or as a
 * DCError. Before each request, processClient adds headers to the shared client: content type, a
 * user agent built from package, device, screen and network details, auth headers, and app
 * identifiers. The headers are set on the one client, not on each request, so they stay on it for
 * later calls. Failures become a DCError with readable text, and a 401 status logs the user out
 * through DataCenter.
 */
package com.brinezo.gift.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DCApiClient {

    private static final String tag = "DCApiClient";

    /**
     * Mutable so setBackupIp can redirect all later requests; getAbsoluteUrl puts it in front of
     * every relative path.
     */
    public static String BASE_URL = "http://203.0.113.10/";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Single instance used by every request method, so headers added for one call are still on it
     * when the next call starts.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Returns "wifi" for Wi-Fi, "cmnet" or "cmwap" for mobile data depending on the APN name, and
     * "unknown" otherwise. That includes no active network and mobile data with an empty APN name.
     * ContextHelper.sharedContext must already be set.
     */
    public static String getNetworkType() {
        String networkType = "unknown";
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextHelper.sharedContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                String apnName = info.getExtraInfo();
                if (StringUtils.valid(apnName)) {
                    // Lowercasing lets "CMNET" match too; any other non-empty APN name is reported
                    // as "cmwap".
                    if (apnName.toLowerCase().equals("cmnet")) networkType = "cmnet";
                    else networkType = "cmwap";
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            }
        }

        return networkType;
    }

    /**
     * Builds a string such as "com.brinezo.gift/Gift/12(M1;android
     * 9;1080*1920)(SOURCE/<market>;NETWORK/wifi)" from package name, app label, version code,
     * device model, OS release, screen size, market and current network. It is rebuilt on every
     * request, so the network part reflects the moment of the call.
     */
    public static String getUserAgent() {
        PackageManager manager = ContextHelper.sharedContext.getPackageManager();
        String name = ContextHelper.sharedContext.getApplicationInfo().loadLabel(manager).toString();

        String userAgent = null;
        try {
            PackageInfo info = manager.getPackageInfo(ContextHelper.sharedContext.getPackageName(), 0);
            userAgent = info.packageName + "/" + StringUtils.nullOrEmpty(name) + "/" + info.versionCode + "(" + Build.MODEL +";" + "android " + Build.VERSION.RELEASE
                    +";" + DCConstants.SCREEN_WIDTH + "*" + DCConstants.SCREEN_HEIGHT + ")"
            +"(SOURCE/" + DCConstants.getMarket() + ";" + "NETWORK/" +getNetworkType() +")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback used when the app's own package cannot be found.
            userAgent = "(No Agent)";
        }
        return userAgent;

    }

    public static void setBackupIp(String ip) {
        BASE_URL = "http://"+ip+"/";
    }

    public static AsyncHttpClient getClient() {
        // Logging is switched off on every access, not just once.
        client.setLoggingEnabled(false);
        return client;
    }

    /**
     * First tries to read the body as a DCError. If there is no body, or it does not parse, an
     * error is built from the HTTP status and the throwable. Then a missing status_code is filled
     * from the HTTP status, and an empty detail gets fixed text for 400, 401, 403, 404 or 500.
     * Example: a 404 with body "{}" parses to status 0 and no detail, so it becomes 404 with "The
     * resource is not found".
     */
    private static DCError errorFromJson(String jsonString, int statusCode, Throwable throwable) {
        Gson gson = new Gson();
        DCError error = null;
        if (jsonString != null) {
            try {
                error = gson.fromJson(jsonString, DCError.class);
            } catch (IllegalStateException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (error == null) {
            error = new DCError();
            error.status_code = statusCode;
            String netProblem = "Somthing wrong with the network, please try it later";
            // ConnectTimeoutException is itself an IOException, so timeouts and other I/O failures
            // both get the generic network message. Any other throwable reports its own toString.
            if (throwable instanceof ConnectTimeoutException) {
                error.detail = netProblem;
            } else if (throwable instanceof IOException) {
                error.detail = netProblem;
            } else {
                error.detail = throwable.toString();
            }
        }

        // A parsed body without a status_code takes the HTTP status instead.
        if (error.status_code == 0) {
            error.status_code = statusCode;
        }
        // Only fills text when the server gave none; other codes, such as 502, keep an empty
        // detail.
        if (!StringUtils.valid(error.detail)) {

            if (error.status_code == 400) {
                error.detail = "Request error, please try it later";
            } else     if (error.status_code == 401) {
                error.detail = "Login expired.";
            }else if (error.status_code == 403) {
                error.detail = "You don't have permission";
            } else if (error.status_code == 404) {
                error.detail = "The resource is not found";
            } else if (error.status_code == 500) {
                error.detail = "Server error, please try it later";
            }
        }

        return error;
    }

    /**
     * Produces e.g. "code:500:response:<body>:throwable:<exception>", with an empty throwable part
     * when none was given.
     */
    private static String logStringOfError(int statusCode, String responseString, Throwable throwable) {
        String throwableString = throwable == null ? "" : throwable.toString();
        return "code:" + statusCode + ":response:" + StringUtils.nullOrEmpty(responseString) + ":throwable:" + throwableString;
    }

    /**
     * The callback gets (body, null) on success or (null, error) on failure. It runs before
     * checkShouldLogOut, so on a 401 the callback still sees the user as logged in.
     */
    public static void get(String url, RequestParams params, final  DCApiClientCallback callback) {
        processClient();
        final String aUrl = getAbsoluteUrl(url);
        LogUtils.dLog("GET:" + aUrl);
        getClient().get(aUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onGetResult(null, errorFromJson(responseString, statusCode, throwable));
                checkShouldLogOut(statusCode);
                LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode, responseString, throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onGetResult(responseString, null);
             LogUtils.dLog(aUrl + "   SUCCESS:" +  statusCode );
            }
        });
    }

    public static void delete(String url, final DCApiClientCallback callback) {
        // Passing null means processClient adds no Content-Type header of its own for this
        // request.
        processClient(null);
        getClient().delete(ContextHelper.sharedContext, getAbsoluteUrl(url), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onGetResult(null, errorFromJson(responseString,statusCode, throwable));
                checkShouldLogOut(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onGetResult(responseString, null);
            }
        });
    }

    /**
     * The JSON object is sent as a UTF-8 body and must not be null. If the encoding is
     * unsupported, the exception is only logged and the callback is never called.
     */
    public static void post(String url, JSONObject jsObject, final DCApiClientCallback callback) {
        processClient();
        try {
            final String aUrl = getAbsoluteUrl(url);
             LogUtils.dLog("POST:" + aUrl);
            StringEntity entity = new StringEntity(jsObject.toString(), "UTF-8");
            getClient().post(ContextHelper.sharedContext, aUrl, entity, CONTENT_TYPE_JSON, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Unlike get and put, the failure is logged before the callback runs.
                    LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode,responseString,throwable));
                    callback.onGetResult(null, errorFromJson(responseString, statusCode, throwable));
                    checkShouldLogOut(statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtils.dLog(aUrl + "   SUCCESS:" +  statusCode );
                    callback.onGetResult(responseString, null);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.d(tag, e.toString());
        }
    }

    /**
     * Same flow as post, but uses the PUT method; the failure is logged after the callback and the
     * logout check.
     */
    public static void put(String url, JSONObject jsObject, final DCApiClientCallback callback) {
        processClient();
        try {
            final String aUrl = getAbsoluteUrl(url);
            LogUtils.dLog("PUT:" + aUrl);
            StringEntity entity = new StringEntity(jsObject.toString(), "UTF-8");
            getClient().put(ContextHelper.sharedContext, aUrl, entity, CONTENT_TYPE_JSON, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    callback.onGetResult(null, errorFromJson(responseString, statusCode, throwable));
                    checkShouldLogOut(statusCode);
                    LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode, responseString, throwable));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    callback.onGetResult(responseString, null);
                    LogUtils.dLog(aUrl + "   SUCCESS:" + statusCode);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.d(tag, e.toString());
        }
    }

    /**
     * Default for get, post and put: declares a JSON content type.
     */
    private static void processClient() {
        processClient(CONTENT_TYPE_JSON);
    }

    /**
     * Runs before every request and sets, in order: content type (if any), a freshly built user
     * agent, auth headers, app client and app version, and the timeout.
     */
    private static void processClient(String contentType) {
        if (contentType != null) {
            getClient().addHeader("Content-Type", contentType);
        }
        getClient().addHeader("User-Agent", getUserAgent());
        authClient(getClient());
        getClient().addHeader("appClient","android");
        getClient().addHeader("appVersion", "2.1.1");
        getClient().setTimeout(10);
    }

    /**
     * When a user is logged in, it sends "Token <auth_token>" as Authorization, the current Unix
     * time in seconds as Timestamp, and a signature as AuthToken. The signature is an MD5 applied
     * twice to a string made from the timestamp, the salt and the Authorization value.
     */
    private static void authClient(AsyncHttpClient client) {
        if (DataCenter.getInstance().currentUser != null) {
            String authStr = "Token " + DataCenter.getInstance().currentUser.auth_token;
            client.addHeader("Authorization", authStr);
            long now = System.currentTimeMillis() / 1000;
            // request signature: double MD5 over timestamp-derived value, salt and auth string
            String authTokenStr = 1992 * now + "SIGNATURE_SALT_PLACEHOLDER" + authStr + "SIGNATURE_SALT_PLACEHOLDER";

            String tokenAfterFirstMd5 = StringUtils.md5Hash(authTokenStr);
            String finalToken = StringUtils.md5Hash(tokenAfterFirstMd5);

            client.addHeader("AuthToken", finalToken);
            client.addHeader("Timestamp",""+now);

        } else {
            // With no user, the Authorization header is taken off the shared client so a stale
            // token is not sent.
            client.removeHeader("Authorization");
        }
    }

    /**
     * A 401 status clears and saves the stored user; every other status leaves it alone.
     */
    private static void checkShouldLogOut(int statusCode) {
        if (statusCode == 401) {
            DataCenter.getInstance().logout();
        }
    }

    /**
     * Only addresses beginning with "http:" are used as given; e.g. "rest/profile/5" becomes
     * BASE_URL + "rest/profile/5".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return relativeUrl.startsWith("http:") ? relativeUrl : BASE_URL + relativeUrl;
    }

}
