/*
 * Wraps the app-market server's HTTP calls in one client built on a shared Volley queue. Each
 * public load or send method builds a GET URL with query parameters, or a parameter map for POST,
 * and hands it to enqueueRequest. enqueueRequest stores the URL, tag and parameters in the
 * instance, picks a request type for the tag and adds the request to the static queue. Volley then
 * calls onResponse or onErrorResponse on this same object, which branches on the stored tag,
 * parses the body and passes a result plus an int code to the ResponseListener; most failure
 * branches use a negative code. Because the tag, URL and parameters live in fields, each instance
 * handles one request at a time, and initRequestQueue must run before the first call.
 */
package ir.lansatec.android.mobibook.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.lansatec.android.mobibook.BaseActivity;
import ir.lansatec.android.mobibook.MonoApplication;
import ir.lansatec.android.mobibook.R;
import ir.lansatec.android.mobibook.ServiceContext;
import ir.lansatec.android.mobibook.bo.AutoUpdateApps;
import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.bo.ContactUsMessage;
import ir.lansatec.android.mobibook.bo.MobiBookNotification;
import ir.lansatec.android.mobibook.bo.ObjectWrapper;
import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.ApplicationStatistics;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.db.Search;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.util.NotificationHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the success listener and the error listener of every request it creates, so
 * Volley hands each result back to the instance that sent the request.
 */
public class WebServiceClient implements Response.ErrorListener, Response.Listener<String> {

    /**
     * Shared by all instances and null until initRequestQueue runs; enqueueRequest adds to it
     * without a null check, so an earlier call throws NullPointerException.
     */
    private static RequestQueue requestQueue;

    /**
     * Tag of the latest enqueued request, which both Volley callbacks branch on. The initial value
     * matches no branch, so a callback that arrives before any request does nothing.
     */
    private String requestTag = "NO_WEBSERICE_IS_CALLED";

    /**
     * Attempts left for the current request; onErrorResponse counts it down and both callbacks
     * reset it to 3.
     */
    private int retriesLeft = 3;

    /**
     * Receives every outcome as a result object and an int code; the code tells the listener which
     * call finished and whether it succeeded.
     */
    ResponseListener callback;
    /**
     * Used for the package's version code, error logging, string resources and the self-update
     * download manager.
     */
    final Context context;

    // Request parameters
    private String url;
    /**
     * Kept with url so onErrorResponse can resend exactly the same request; it is null for plain
     * GET calls that go through sendRequest.
     */
    private Map<String, String> params;
    /**
     * Written by loadChildCategories and read when that response arrives, so the saved categories
     * are filed under the id that was asked for.
     */
    int categoryId;
    /**
     * Written by setUpdateUserApp and echoed back to the listener when the server confirms the
     * change, because the response body does not carry the value.
     */
    boolean updateStatus;

    /**
     * All other constructors delegate here; the context is the only one stored for later use.
     */
    public WebServiceClient(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;

    }

    /**
     * The service context is both the source of the application context and the listener, so the
     * ServiceContext type must implement ResponseListener.
     */
    public WebServiceClient(ServiceContext serviceContext) {
        this(serviceContext.getApplicationContext(), serviceContext);
    }

    /**
     * The activity is also the listener here; only its application context is kept as the context.
     */
    public WebServiceClient(BaseActivity activity) {
        this(activity.getApplicationContext(), activity);
    }

    /**
     * Keeps the activity's application context rather than the activity itself, while results go
     * to the separate callback.
     */
    public WebServiceClient(FragmentActivity activity, ResponseListener callback) {
        this(activity.getApplicationContext(), callback);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Creates the queue only on the first call; later calls return the existing queue and ignore
     * their context argument.
     */
    public static RequestQueue initRequestQueue(Context context) {
        if (requestQueue == null) {
            // Volley sends all the asynchronous requests in a queue.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Records the request in the instance fields before building it, so a retry from
     * onErrorResponse and the tag checks in onResponse both use this request. Most tags map to a
     * plain GET StringRequest. Login, sign-up, update lookup and user-info change use request
     * subclasses that receive this client and the params map with POST.
     */
    private Object enqueueRequest(String url, String requestTag, Map<String, String> params) {
        this.params = params;
        this.requestTag = requestTag;
        this.url = url;
        StringRequest request = null;
        // Category and home-info GETs are the only requests marked cacheable, so Volley may answer
        // them from its cache.
        if (requestTag.equals("WS_GET_CATEGORY")) {

            request = new StringRequest(Request.Method.GET, url, this, this);
            request.setShouldCache(true);

        } else if (requestTag.equals("WS_GET_CATEGORY_FILTERED")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_APP_PROFILE")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_LOGIN")) {
            // The POST subclasses receive the params map along with the URL and both listeners.
            request = new LoginRequest(this, Request.Method.POST, url, this, this, params);
        } else if (requestTag.equals("WS_SUBMITCOMMENT")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_FORGETPASS_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GETCOMMENT")) {

            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_USER_CREDIT")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_USER_APPLICATION_STATUS_URL")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_USER_CREDIT_AFFTER_PERCHES_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_SINUP")) {
            request = new SignUpRequest(this, Request.Method.POST, url, this, this, params);
        } else if (requestTag.equals("WS_GET_APP_IMAGE")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_PROFILE_APPLICATION")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_WS_GET_ADD_TO_WISHLIST")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_WS_SEARCH")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_WS_GET_DROP_WISHLIST")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_WS_SEARCH")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_APP_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
            // Home-info results may come from Volley's cache, so a repeated call with the same
            // tile count and category can return without a network trip.
            request.setShouldCache(true);
        } else if (requestTag.equals("WS_GET_USER_APPLICATION_STATUS_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_SET_APPLICATION_REPORT")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_UPDATE_NAME")) {
            request = new UpdateRequest(this, Request.Method.POST, url, this, this, params);
        } else if (requestTag.equals("WS_CHANGE_USER_INFO")) {
            request = new ChangeUserInfoRequest(this, Request.Method.POST, url, this, this, params);
        } else if (requestTag.equals("WS_GET_APPLICATION_STATISTICS_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_SET_DEVICE_INFO")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_PAYMENT_ADDRESS_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_CATEGORY_LIST_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_DOWNLOAD_URL_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_CHECK_SELF_UPDATE_NAME")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_UPDATE_USER_APP")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_SET_UPDATE_USER_APP")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_CONTACT_US_ALL_MSG")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_CONTACT_US_SEND_MSG")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        } else if (requestTag.equals("WS_GET_NOTIFICATION")) {
            request = new StringRequest(Request.Method.GET, url, this, this);
        }

        // A tag with no branch leaves request null. Nothing is sent and no callback ever fires for
        // it.
        if (request != null) {
            // Each request gets a RequestRetryPolicy built around this client; this happens on top
            // of the three attempts counted in onErrorResponse.
            request.setRetryPolicy(new RequestRetryPolicy(this));
            getRequestQueue().add(request);
        }
        // Always returns null; callers get results only through the listener.
        return null;
    }

    /**
     * Reads the installed app's versionCode, which most URLs carry as versionCode. If the package
     * cannot be found, the error is logged and Integer.MAX_VALUE is sent instead.
     */
    private int getVersionCode() {
        int verCode = Integer.MAX_VALUE;
        try {
            String pName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(pName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(context, e);
        }
        return verCode;
    }

    /**
     * GET shortcut: passes null params, so retries of these calls resend only the URL.
     */
    private Object sendRequest(String url, String serviceName) {
        return enqueueRequest(url, serviceName, null);
    }

    /**
     * Stores parentId first, because the response handler saves the server's list under categoryId
     * and returns that id with code 12.
     */
    public void loadChildCategories(int parentId) {
        categoryId = parentId;
        String url = String.format("http://api.appmarket.example/api/getChildCategory2?CatId=%s&versionCode=%s", parentId, getVersionCode());
        sendRequest(url, "WS_GET_CATEGORY_LIST_NAME");
    }

    /**
     * Tagged WS_GET_APP_NAME, so the response goes to AppNameParser and a final failure reports
     * code -8.
     */
    public void loadHomeInfo(int tileNumber, int categoryId) {
        String url = String.format("http://api.appmarket.example/api/gethomeinfo?versionCode=%s&numberoftile=%s&catId=%s", getVersionCode(), tileNumber,
                categoryId);
        Log.d("BRUNO", "yyyyyyyy" + url);
        sendRequest(url, "WS_GET_APP_NAME");
    }

    /**
     * Page size is fixed at 10 in the query; the body is handed to FilteredCategoryParser rather
     * than parsed here.
     */
    public void loadFilteredApps(int categoryId, int pageNumber, int filter) {

        String url = String.format("http://api.appmarket.example/api/getListByCatgFilter/get?catgid=%s&pageNumber=%s&pageSize=10&Filter=%s&versionCode=%s", categoryId, pageNumber, filter, getVersionCode());
        Log.d("getApplicationFilteredListByCatg", url);
        sendRequest(url, "WS_GET_CATEGORY_FILTERED");
    }

    /**
     * The response is parsed into a list of image URL strings and returned with code 4.
     */
    public void loadAppImage(long appId) {
        String url = String.format("http://api.appmarket.example/api/getrealpicapp/get?AppId=%s&versionCode=%s", appId, getVersionCode());
        sendRequest(url, "WS_GET_APP_IMAGE");
    }

    /**
     * Comment page size; only loadComments uses it, for example page 2 asks the server for the
     * comments at pageSize 5 on that page.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * A body of false, quoted or not, is reported as code -3 before any parsing; a parsed
     * AllComment comes back with code 3.
     */
    public void loadComments(long appId, int pageNumber) {
        String url = String.format("http://api.appmarket.example/api/getComment?appid=%s&pageNumber=%s&pageSize=%s&versionCode=%s", appId, pageNumber, PAGE_SIZE, getVersionCode());
        Log.d("BRUNO", url + "lllllllll");
        sendRequest(url, "WS_GETCOMMENT");
    }

    /**
     * The body is read with Boolean.parseBoolean and returned with code 19.
     */
    public void loadUserAppStatus(long userId, long appId) {
        String url = String.format("http://api.appmarket.example/api/GetUserApplicationStatus?userId=%s&appid=%s&versionCode=%s", userId, appId,getVersionCode());
        Log.d("BRUNO", "eeeeeeeeee" + url);
        sendRequest(url, "WS_GET_USER_APPLICATION_STATUS_URL");
    }

    /**
     * URL-encodes the message so spaces and symbols survive the query string. If encoding throws,
     * the error is logged and the raw text is used. The server's answer counts as accepted only if
     * it contains true (code 20); otherwise code -20.
     */
    public void sendReport(long userId, long appId, int appVCode, String msg) {
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.log(context, e);
        }
        String url = String.format("http://api.appmarket.example/api/setApplicationReport/get?UserId=%s&AppId=%s&AppVCode=%s&Msg=%s&versionCode=%s", userId, appId, appVCode, msg, getVersionCode());
        sendRequest(url, "WS_SET_APPLICATION_REPORT");
    }

    /**
     * The answer is either one of the single-character codes 0, 1 or 2, mapped to result codes
     * 1303, 1301 and 1302, or a body that is converted to an APK URL.
     */
    public void requestDownloadUrl(long appId, long userId, String androidId) {
        String url = String.format("http://api.appmarket.example/api/downloadApp/get?AppId=%s&UserId=%s&androidId=%s&versionCode=%s", appId, userId, androidId, getVersionCode());
        Log.d("WS_GET_DOWNLOAD_URL_URL", url);
        sendRequest(url, "WS_GET_DOWNLOAD_URL_NAME");
    }

    /**
     * The comment text is URL-encoded; ids go in through Long.toString. Every Java platform
     * supports UTF-8, so the catch branch does not normally run. The parsed acceptance flag
     * returns with code 1.
     */
    public void submitComment(long uId, long appId, String comment, int rate) {
        String encode = null;
        try {
            encode = URLEncoder.encode(comment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ErrorLogger.log(context, e);
        }

        String url = String.format("http://api.appmarket.example/api/addcomment/get?uid=%s&appid=%s&comment=%s&rate=%s&versionCode=%s", Long.toString(uId), Long.toString(appId), encode, rate, getVersionCode());

        sendRequest(url, "WS_SUBMITCOMMENT");
    }

    /**
     * The boolean status is formatted into the action parameter as true or false. The wishlist
     * flag reported with code 7 is simply whether the body contains true.
     */
    public void setWishlist(long userId, long appId, boolean status) {
        String url = String.format("http://api.appmarket.example/api/setwishlist/get?uid=%s&appid=%s&action=%s&versionCode=%s", userId, appId, status, getVersionCode());
        sendRequest(url, "WS_GET_WS_GET_ADD_TO_WISHLIST");
    }

    /**
     * Always sends status 2. Reusing the WS_GET_NOTIFICATION tag means the answer is parsed as a
     * notification and returned with code 24, just like loadNotifications.
     */
    public void updateNotificationStatus(long userId, String notificationId) {
        String status = "2";

        // Logs the ids next to the unformatted URL pattern, before the real URL is built.
        Log.d("OSKAR getUserNotificationStatus  ", userId + "  " + notificationId
                + "  http://api.appmarket.example/api/UpdateNotification?UserId=%s&notificationId=%s&status=%s&versionCode=%s");
        String url = String.format("http://api.appmarket.example/api/UpdateNotification?UserId=%s&notificationId=%s&status=%s&versionCode=%s", userId, notificationId, status, getVersionCode());
        Log.d("OSKAR getUserNotificationStatus", url);
        sendRequest(url, "WS_GET_NOTIFICATION");
    }

    /**
     * Sends a POST with both password values URL-encoded and the numeric fields as strings. If
     * encoding throws, the empty-string defaults are sent. The response must be an integer: a
     * value above 0 gives code 21, and 0 or below gives -21.
     */
    public void changeUserInfo(long userId, String oldPass, int action, String pass) {
        String encodeOldPass = "";
        String encodePass = "";
        try {
            encodeOldPass = URLEncoder.encode(oldPass, "UTF-8");
            encodePass = URLEncoder.encode(pass, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.log(context, e);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", "" + userId);
        params.put("CurrentPass", encodeOldPass);
        params.put("ChangeType", "" + action);
        params.put("Value", encodePass);
        params.put("versionCode", "" + getVersionCode());

        enqueueRequest("http://api.appmarket.example/api/changeUserInfo", "WS_CHANGE_USER_INFO", params);
    }

    /**
     * Counts down the attempts for the current request. For example, with retriesLeft at 3, the
     * first error leaves 2 and resends, the second leaves 1 and resends, and the third reaches 0
     * and reports the failure.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        retriesLeft--;
        if (retriesLeft == 0) {
            // The client's next request gets its three tries again.
            retriesLeft = 3;
            // Only the tags listed below produce a failure callback. For other tags, such as
            // comments, filtered categories or notifications, the listener hears nothing after the
            // last attempt.
            if (requestTag.equals("WS_GET_CATEGORY")) {

                callback.onResult("bi sharaf errore ", -1);

            } else if (requestTag.equals("WS_GET_APP_NAME")) {
                callback.onResult("bi sharaf errore ", -8);
            } else if (requestTag.equals("WS_SINUP")) {
                callback.onResult("bi sharaf errore ", -1);
            } else if (requestTag.equals("WS_GET_PAYMENT_ADDRESS_NAME")) {
                callback.onResult("bi sharaf errore ", -11);
            } else if (requestTag.equals("WS_GET_DOWNLOAD_URL_NAME")) {
                // The download-URL failure reuses the same "false" and -13 pair that onResponse
                // sends when the body cannot be converted, so the listener handles both alike.
                callback.onResult("false", -13);
            } else if (requestTag.equals("WS_GET_USER_CREDIT")) {
                callback.onResult("bi sharaf errore ", -15);
            } else if (requestTag.equals("WS_APP_PROFILE")) {
                callback.onResult(-1, -2);
            } else if (requestTag.equals("WS_FORGETPASS_NAME")) {
                callback.onResult(-1, -14);
            } else if (requestTag.equals("WS_GET_UPDATE_USER_APP")) {
                callback.onResult(-1, -17);
            } else if (requestTag.equals("WS_SET_UPDATE_USER_APP")) {
                callback.onResult(-1, -16);
            } else if (requestTag.equals("WS_GET_WS_SEARCH")) {
                // Search failures use the positive code 103, the same value onResponse uses when a
                // search body fails to parse.
                callback.onResult(-1, 103);
            } else if (requestTag.equals("WS_SET_APPLICATION_REPORT")) {
                callback.onResult(false, -20);
            } else if (requestTag.equals("WS_CHANGE_USER_INFO")) {
                callback.onResult(0, -21);
            } else if (requestTag.equals("WS_CONTACT_US_ALL_MSG")) {
                callback.onResult(-1, -22);
            } else if (requestTag.equals("WS_CONTACT_US_SEND_MSG")) {
                callback.onResult(-1, -23);
            }
        } else {
            // Resends from the stored fields. This also rewrites the same values into them, so the
            // tag seen by the next callback is unchanged.
            enqueueRequest(url, requestTag, params);
        }
    }

    /**
     * Runs for each successful response on this instance and dispatches on requestTag. Each parse
     * sits in its own try block, so a malformed body is logged and, in most branches, reported
     * with a negative code instead of escaping to Volley.
     */
    @Override
    public void onResponse(String response) {
        // Success restores the full attempt count for the next request this instance sends.
        retriesLeft = 3;
        // A null body produces no callback at all.
        if (response != null) {
            // This test stands alone before the else-if chain; the chain cannot match
            // WS_GET_CATEGORY, so exactly one branch runs.
            if (requestTag.equals("WS_GET_CATEGORY")) {
                try {
                    CategoryApps allCategories = ObjectWrapper.convertObjectToCategoryApps(response);
                    callback.onResult(allCategories, 4);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -4);
                }
            }
            if (requestTag.equals("WS_GET_CATEGORY_FILTERED")) {
                // The filtered-category parser gets this client and the raw body, and parsing
                // continues once start is called.
                FilteredCategoryParser parser = new FilteredCategoryParser(this, response);
                parser.start();
            } else if (requestTag.equals("WS_APP_PROFILE")) {
                try {
                    ApplicationData appdata = ObjectWrapper.convertObjectToApplicationDescription(response, context);
                    callback.onResult(appdata, 2);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR2", -2);
                }
            } else if (requestTag.equals("WS_LOGIN")) {
                try {
                    Bundle loginresult = ObjectWrapper.convertObjectToLoginResult(response, context);
                    callback.onResult(loginresult, 1);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();
                    callback.onResult("", -1);

                }
            } else if (requestTag.equals("WS_GET_USER_CREDIT")) {
                try {
                    // Credit is passed through as the raw body string with code 15; the
                    // after-purchase variant below differs only in code 18.
                    callback.onResult(response, 15);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();

                }
            } else if (requestTag.equals("WS_GET_USER_CREDIT_AFFTER_PERCHES_NAME")) {
                try {
                    callback.onResult(response, 18);

                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();

                }
            } else if (requestTag.equals("WS_SUBMITCOMMENT")) {
                try {
                    boolean commentAccepted = ObjectWrapper.convertObjectToCommentSubmitResult(response, context);
                    callback.onResult(commentAccepted, 1);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();

                }
            } else if (requestTag.equals("WS_FORGETPASS_NAME")) {
                try {
                    Bundle forgetPass = ObjectWrapper.convertObjectToForgetpass(response, context);
                    callback.onResult(forgetPass, 14);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();

                }
            } else if (requestTag.equals("WS_GETCOMMENT")) {
                Log.d("responseqqqqqqqqqqqqq", response);

                try {
                    // The server signals no comments with the word false, either bare or as a JSON
                    // string; both forms end here with code -3.
                    if (response.equals("false") || response.equals("\"false\"")) {
                          callback.onResult("bi sharaf", -3);
                          return;
                    }
                    AllComment allComment = ObjectWrapper.convertObjectToApplicationCommentArray(response);
                    callback.onResult(allComment, 3);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -1);
                }
            } else if (requestTag.equals("WS_SINUP")) {
                try {
                    Bundle signUp = ObjectWrapper.convertObjectToSignUpResult(response, context);
                    callback.onResult(signUp, 1);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    e.printStackTrace();
                    callback.onResult("", -1);

                }
            } else if (requestTag.equals("WS_GET_APP_IMAGE")) {
                try {
                    List<String> applicationimagelist = ObjectWrapper
                            .convertObjectToApplicationImageUrl(response);
                    callback.onResult(applicationimagelist, 4);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -1);

                }
            } else if (requestTag.equals("WS_GET_PROFILE_APPLICATION")) {
                try {
                    ApplicationData[] appdata = ObjectWrapper
                            .convertObjectToApplicationDataArray(response);

                    callback.onResult(appdata, 5);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -4);
                }
            } else if (requestTag.equals("WS_GET_WS_GET_ADD_TO_WISHLIST")) {
                try {
                    Log.d("WS_GET_ADD_TO_WISHLIST_NAME", response);
                    // Any body that contains true counts as wishlisted; for example "true" and
                    // "\"true\"" both give true, and "false" gives false.
                    boolean isWishListed = response.contains("true");
                    callback.onResult(isWishListed, 7);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    Log.d("WS_GET_ADD_TO_WISHLIST_NAME", response);
                    callback.onResult("KHAR2", -1);
                }
            } else if (requestTag.equals("WS_GET_WS_SEARCH")) {
                try {
                    Search appdata = ObjectWrapper
                            .convertObjectToSearchApplicationDataArray(response);
                    callback.onResult(appdata, 102);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", 103);
                }
            } else if (requestTag.equals("WS_GET_WS_SEARCH")) {
                try {
                    ApplicationData[] appdata = ObjectWrapper
                            .convertObjectToApplicationDataArray(response);
                    callback.onResult(appdata, 4);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -4);
                }
            } else if (requestTag.equals("WS_GET_APP_NAME")) {
                // Home-info bodies are handed to AppNameParser together with this client, instead
                // of being parsed inline.
                AppNameParser parser = new AppNameParser(this, response);
                parser.start();
            } else if (requestTag.equals("WS_GET_UPDATE_NAME")) {
                try {
                    Log.d("rrrrrrrr", response);
                    // Rewrites the lowercase key to VersionCode before conversion, so the
                    // converter finds the field under that spelling.
                    response = response.replace("versioncode", "VersionCode");
                    ApplicationData[] appdata = ObjectWrapper
                            .convertObjectToApplicationDataArray(response);
                    callback.onResult(appdata, 100);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -100);
                }
            } else if (requestTag.equals("WS_GET_APPLICATION_STATISTICS_NAME")) {
                try {
                    ApplicationStatistics appstatistics = ObjectWrapper
                            .convertObjectToApplicationStatistics(response);
                    callback.onResult(appstatistics, 9);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -4);
                }
            } else if (requestTag.equals("WS_GET_WS_GET_DROP_WISHLIST")) {
                try {
                    ApplicationStatistics appstatistics = ObjectWrapper
                            .convertObjectToApplicationStatistics(response);
                    callback.onResult(appstatistics, 6);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("KHAR1", -6);
                }
            } else if (requestTag.equals("WS_SET_DEVICE_INFO")) {
                try {

                    // The converted user id string goes back with code 10; a conversion failure
                    // sends an empty string with -10.
                    String strUserId = ObjectWrapper.convertObjectToStringUserId(response);
                    callback.onResult(strUserId, 10);

                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("", -10);
                }
            } else if (requestTag.equals("WS_GET_PAYMENT_ADDRESS_NAME")) {
                try {
                    String paymentAddress = ObjectWrapper.convertObjectToStringPayment(response);
                    callback.onResult(paymentAddress, 11);

                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("", -11);
                }
            } else if (requestTag.equals("WS_GET_CATEGORY_LIST_NAME")) {
                try {
                    // Files the body under the categoryId stored by loadChildCategories and
                    // returns that id with code 12, not the parsed list.
                    MonoApplication.saveChildCategories(context, categoryId, response);
                    callback.onResult(categoryId, 12);

                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("", -12);
                }
            } else if (requestTag.equals("WS_GET_DOWNLOAD_URL_NAME")) {
                try {

                    // compareTo equal to 0 means an exact string match, so "0", "1" and "2" are
                    // handled before any conversion is tried.
                    if (response.compareTo("0") == 0) {
                        callback.onResult(response, 1303);
                    } else if (response.compareTo("1") == 0) {
                        callback.onResult(response, 1301);
                    } else if (response.compareTo("2") == 0) {
                        callback.onResult(response, 1302);
                    } else {

                        Log.d("WS_GET_DOWNLOAD_URL_URL", response);
                        String SLSDownloanURL = ObjectWrapper.convertObjectToApkURL(response, context);
                        Log.i("TAGTEST", "add: " + SLSDownloanURL);
                        // The converter can yield the literal false, which is reported as failure
                        // code -13 rather than as a URL.
                        if (SLSDownloanURL.compareTo("false") == 0) {
                            callback.onResult(SLSDownloanURL, -13);
                        } else {
                            callback.onResult(SLSDownloanURL, 13);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("false", -13);
                }
            } else if (requestTag.equals("WS_CHECK_SELF_UPDATE_NAME")) {
                try {
                    // Only a body other than the quoted false or none is treated as a new version
                    // URL. No callback is sent in any case, including errors.
                    if (!response.equals("\"false\"") && !response.equals("\"none\"")) {
                        Log.d("urrrrrrrrrlllllll", "XXXXXXX" + response);
                        String newVersionURL = ObjectWrapper.convertObjectToApkURL(response, context);
                        String packageName = context.getPackageName();
                        DownloadingAPK downloadingApk = new DownloadingAPK();
                        downloadingApk.setDlURL(newVersionURL);
                        // The current time in milliseconds makes the file name differ on each
                        // check, so older downloads do not collide.
                        downloadingApk.setFileName("Mobibook_" + System.currentTimeMillis() + ".apk");
                        downloadingApk.setPackageName(packageName);
                        downloadingApk.setTitle(context.getResources().getString(R.string.app_name));
                        downloadingApk.setImageURL(DownloadingAPK.imageInvalid);
                        downloadingApk.setServerID(DownloadingAPK.idInvalid);

                        DownloadManager mgr = new DownloadManager(context);
                        // Removes any download already queued for this package before adding the
                        // new one, so only the latest update URL stays queued.
                        mgr.removeDownload(packageName);
                        mgr.addDownload(downloadingApk, DownloadingAPK.DL_TO_BE_STARTED);
                        // The user learns about the update from this notification, since no
                        // listener result is sent.
                        NotificationHelper.showSelfUpdateNotification(context);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                }
            } else if (requestTag.equals("WS_GET_UPDATE_USER_APP")) {
                try {
                    Log.d("XXXXXXXX", response);
                    AutoUpdateApps autoUpdateApps = ObjectWrapper
                            .convertObjectToAutoUpdateApps(response);
                    callback.onResult(autoUpdateApps, 17);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("", -17);
                }
            } else if (requestTag.equals("WS_GET_USER_APPLICATION_STATUS_URL")) {
                try {
                    // parseBoolean never throws: it gives true only for true in any case, so a
                    // quoted "\"true\"" or any other text yields false with code 19.
                    boolean status = Boolean.parseBoolean(response);
                    callback.onResult(status, 19);

                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult(false, -19);
                }
            } else if (requestTag.equals("WS_SET_UPDATE_USER_APP")) {
                try {
                    // A confirmed change returns the status that setUpdateUserApp stored, with
                    // code 16; any other body gives the quoted false string with -16.
                    if (response.contains("true")) {
                        callback.onResult(updateStatus, 16);
                    } else {
                        callback.onResult("\"false\"", -16);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("\"false\"", -16);
                }
            } else if (requestTag.equals("WS_GET_USER_APPLICATION_STATUS_NAME")) {
                try {
                    // Reports the stored updateStatus with code 16 without reading the body.
                    callback.onResult(updateStatus, 16);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("\"false\"", -16);
                }
            } else if (requestTag.equals("WS_SET_APPLICATION_REPORT")) {
                try {
                    if (response.contains("true")) {
                        callback.onResult(true, 20);
                    } else {
                        callback.onResult(false, -20);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult(false, -20);
                }
            } else if (requestTag.equals("WS_CHANGE_USER_INFO")) {
                try {
                    // A non-numeric body throws NumberFormatException, which ends in the catch
                    // branch as 0 with -21; for example "3" gives (3, 21) and "0" gives (0, -21).
                    int res = Integer.parseInt(response);
                    if (res <= 0) {
                        callback.onResult(res, -21);
                    } else {
                        callback.onResult(res, 21);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult(0, -21);
                }
            } else if (requestTag.equals("WS_CONTACT_US_ALL_MSG")) {
                try {
                    ContactUsMessage[] messages = ObjectWrapper.convertObjectToContactMessages(response);
                    callback.onResult(messages, 22);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult(-1, -22);
                }
            } else if (requestTag.equals("WS_CONTACT_US_SEND_MSG")) {
                try {
                    // Only exactly 1 counts as sent (code 23). For example, "0" gives (0, -23),
                    // and a non-numeric body gives (-1, -23) through the catch branch.
                    int res = Integer.parseInt(response);
                    if (res == 1) {
                        callback.onResult(res, 23);
                    } else {
                        callback.onResult(res, -23);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult(-1, -23);
                }
            } else if (requestTag.equals("WS_GET_NOTIFICATION")) {
                try {

                    // This branch serves both loadNotifications and updateNotificationStatus,
                    // since they share the tag.
                    MobiBookNotification mobiBookNotification = ObjectWrapper.convertObjectToNotification(response);
                    callback.onResult(mobiBookNotification, 24);
                } catch (Exception e) {
                    ErrorLogger.log(context, e);
                    callback.onResult("", -24);
                }
            }
        }
    }

    /**
     * The installed version code goes in as Counter, next to the client's own versionCode. A
     * parsed profile returns with code 2; a final network failure reports (-1, -2).
     */
    public void loadAppProfile(String packageName, int installedVersionCode) {
        String url = String.format("http://api.appmarket.example/api/GetNewAppDesc/get?PackName=%s&Counter=%s&versionCode=%s", packageName, installedVersionCode, getVersionCode());
        Log.d("WS_APP_PROFILE_URL", url);
        sendRequest(url, "WS_APP_PROFILE");
    }

    /**
     * Text and referrer are URL-encoded, and the page size is fixed at 10. If encoding throws, url
     * stays null and that null is still passed on to sendRequest.
     */
    public void searchApps(String query, int pageNo, long user, String urlRefferer) {

        String url = null;

        try {
            // A parsed Search result returns with code 102; parse and network failures both use
            // 103.
            url = String.format("http://api.appmarket.example/api/Search/get?Text=%s&PageNumber=%s&User=%s&UrlRefferer=%s&versionCode=%s&pagesize=%s", URLEncoder.encode(query, "UTF-8"), pageNo, user, URLEncoder.encode(urlRefferer, "UTF-8"), getVersionCode(), 10);
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.log(context, e);
            e.printStackTrace();
        }
        sendRequest(url, "WS_GET_WS_SEARCH");
    }

    /**
     * Credentials travel only in the POST parameter map, not in the URL. The parsed login Bundle
     * returns with code 1, and a parse failure sends an empty string with -1.
     */
    public void login(String userName, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Password", password);
        params.put("Username", userName);
        enqueueRequest("http://api.appmarket.example/api/Login", "WS_LOGIN", params);
    }

    public void signUp(String email, String password, String userName, String userId, String name, String mobile, Activity activity) {
        // The parameter map goes with the POST request and is kept for retries. A parsed sign-up
        // Bundle returns with code 1, and a final network failure reports -1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Email", email);
        params.put("Password", password);
        params.put("Username", userName);
        params.put("Mobile", mobile);
        params.put("Name", name);
        params.put("UserId", userId);
        enqueueRequest("http://api.appmarket.example/api/signup", "WS_SINUP", params);
    }

    /**
     * @param details Details of the caller device
     */
    public void setDeviceInfo(HashMap<String, String> details) {
        // Reads eight fixed keys from the map; a missing key yields null, which String.format
        // writes as the text null. Values go into the URL unencoded, and this URL carries no
        // versionCode.
        String mac = details.get("mac");
        String buildModel = details.get("model");
        String resolution = details.get("size");
        String manufacturer = details.get("manufacture");
        String operator = details.get("Operator");
        String version = details.get("version");
        String imei = details.get("Imei");
        String androidId = details.get("AndroidId");

        String url = String.format("http://api.appmarket.example/api/setdeviceinfo?mac=%s&model=%s&size=%s&manufacture=%s&Operator=%s&version=%s&imei=%s&androidId=%s", mac, buildModel, resolution
                , manufacturer, operator, version, imei, androidId);
        Log.d("BRUNO", "ooooooooo" + url);
        // Passes the details map as params even though the request is a GET, so it is what a retry
        // stores and resends alongside the URL.
        enqueueRequest(url, "WS_SET_DEVICE_INFO", details);

    }

    /**
     * Uses a fixed projectId with the running versionCode. The answer drives the self-update
     * download branch in onResponse rather than a listener callback.
     */
    public void checkSelfUpdate() {
        int projId = 2;
        String url = String.format("http://api.appmarket.example/api/getLastversion/get?projectId=%s&versionCode=%s", projId, getVersionCode());
        Log.d("qqqqqqqqqqqqqqq", "1111111111111" + url);
        sendRequest(url, "WS_CHECK_SELF_UPDATE_NAME");
    }

    /**
     * The converted payment string returns with code 11. A conversion failure sends an empty
     * string with -11, and a final network failure sends -11 as well.
     */
    public void loadPaymentAddress(long uId) {
        String url = String.format("http://api.appmarket.example/api/payment/get?userid=%s&versionCode=%s", uId, getVersionCode());
        Log.d("BRUNO", url + "uuuuuuuuu");
        sendRequest(url, "WS_GET_PAYMENT_ADDRESS_NAME");
    }

    /**
     * This query carries no versionCode. The parsed AutoUpdateApps returns with code 17, and
     * failures use -17.
     */
    public void loadUpdatableApps(long userId, int pageNo) {
        String url = String.format("http://api.appmarket.example/api/GetUpdateUserApp/get?UserId=%s&pageNumber=%s", userId, pageNo);
        sendRequest(url, "WS_GET_UPDATE_USER_APP");
    }

    /**
     * Stores the requested status before sending, because the success branch reports that stored
     * value rather than anything from the body.
     */
    public void setUpdateUserApp(long userId, long appId, boolean status) {
        this.updateStatus = status;
        String url = String.format("http://api.appmarket.example/api/SetUpdateUserApp/get?UserId=%s&AppId=%s&Status=%s&VersionCode=%s", userId, appId, status, getVersionCode());
        sendRequest(url, "WS_SET_UPDATE_USER_APP");
    }

    /**
     * Encodes the message the same way as sendReport, keeping the raw text if encoding throws; the
     * result is checked in the WS_CONTACT_US_SEND_MSG branch.
     */
    public void sendContactMessage(long userId, String msg) {
        try {
            msg = URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.log(context, e);
        }
        String url = String.format("http://api.appmarket.example/api/SendUserMsg/get?UserId=%s&Msg=%s&versionCode=%s", userId, msg, getVersionCode());
        sendRequest(url, "WS_CONTACT_US_SEND_MSG");
    }

    /**
     * Sends the package names as a single UniqeName POST parameter; the answer is parsed as an
     * ApplicationData array with code 100.
     */
    public void loadUpdatableApp(String packageNames) {
        String url = "http://api.appmarket.example/api/getUpdatableApp";
        Map<String, String> params = new HashMap<String, String>();
        params.put("UniqeName", packageNames);
        enqueueRequest(url, "WS_GET_UPDATE_NAME", params);
    }

    /**
     * Both fields are URL-encoded first. The %S conversion only upper-cases its output, which does
     * not change a number's digits. The parsed Bundle returns with code 14.
     */
    public void requestPasswordReminder(String name, String email) {
        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.log(context, e);
        }
        String url = String.format("http://api.appmarket.example/api/RememberPassword/get?username=%s&email=%s&versionCode=%S", name, email, getVersionCode());
        sendRequest(url, "WS_FORGETPASS_NAME");
    }

    /**
     * Shares its URL with loadUserCreditAfterPurchase; only the tag differs, so the listener tells
     * them apart by code 15 versus 18.
     */
    public void loadUserCredit(long uId) {
        String url = String.format("http://api.appmarket.example/api/getCreadit/get?uid=%s&versionCode=%s", uId, getVersionCode());
        sendRequest(url, "WS_GET_USER_CREDIT");
    }

    public void loadUserCreditAfterPurchase(long uId) {
        String url = String.format("http://api.appmarket.example/api/getCreadit/get?uid=%s&versionCode=%s", uId, getVersionCode());
        Log.d("BRUNO", "eeeeeeeeeeeeeurl" + url);
        sendRequest(url, "WS_GET_USER_CREDIT_AFFTER_PERCHES_NAME");
    }

    /**
     * The parsed ContactUsMessage array returns with code 22; parse and network failures both
     * report (-1, -22).
     */
    public void loadAllContactMessages(long userId) {
        String url = String.format("http://api.appmarket.example/api/getAllUserMsg/get?UserId=%s&versionCode=%s", userId, getVersionCode());
        sendRequest(url, "WS_CONTACT_US_ALL_MSG");
    }

    /**
     * Failures of this call are logged and reported as an empty string with -24, but only after a
     * successful HTTP response, because onErrorResponse has no branch for this tag.
     */
    public void loadNotifications(long userId) {
        String url = String.format("http://api.appmarket.example/api/GetNotifications?UserId=%s&VersionCode=%s", userId, getVersionCode());
        Log.d("OSKAR getUserNotification", url);
        sendRequest(url, "WS_GET_NOTIFICATION");
    }
}
