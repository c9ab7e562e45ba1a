/*
 * Sends HTTP POST requests through xUtils to remoteHost plus "/Api" plus an action path, attaching
 * the access token as a header. Asynchronous calls go through asynPost. The server's JSON reply is
 * split into its "code" and "message" fields and passed to an OnPostExecutedListener, with the
 * code as the tag. post is the blocking form and returns an ApiResult. The token is cached in
 * memory and persisted in ApplicationBase.LocalData. login stores both the returned token and the
 * parsed LoginUser before reporting success.
 */
package com.ellaria.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ellaria.R;
import com.ellaria.bean.ApiResult;
import com.ellaria.bean.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebApiBase {
    public static final int API_SUCCESS_CODE = 0;
    public static final int API_FAILURE_CODE = 1;

    public static final String API_PATH = "/Api";
    public static final String API_TOKEN_KEY = "access-token";
    public static final String API_LOGIN_URL = "/login";
    public static final String API_CHANGEPASSWORD_URL = "/changePassword";
    public static final String API_ADDSUGGEST_URL = "/addSuggest";
    public static final String API_LOGOUT_URL = "/logout";

    public static final String API_CODE = "code";
    public static final String API_DATA = "message";

    private String token;
    private String remoteHost;

    /**
     * Lazily loads the stored token the first time, or after the field was set to null. A missing
     * stored value falls back to the empty default.
     */
    public String getToken() {
        if (token == null)
            token = ApplicationBase.LocalData.getString("access-token", "");
        return token;
    }

    /**
     * Only non-empty tokens are persisted, but the field always takes the argument. Passing null
     * therefore makes the next getToken reread storage.
     */
    public void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            ApplicationBase.LocalData.edit().putString("access-token", token).commit();
        }
        this.token = token;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    /**
     * Passing a null token, as both shorter constructors do, leaves storage untouched and defers
     * to the stored token on first use.
     */
    public WebApiBase(String remoteHost, String token) {
        setToken(token);
        this.remoteHost = remoteHost;
    }

    public WebApiBase(String remoteHost) {
        this(remoteHost, null);
    }

    public WebApiBase() {
        this(null, null);
    }

    protected void postExecuted(ApplicationListener.OnPostExecutedListener callback, int tag, Object result) {
        if (callback != null) {
            callback.postExecuted(tag, result);
        }
    }

    /**
     * Compares the whole string literally and ignores case, so " []" with a space still counts as
     * data.
     */
    protected boolean hasJsonData(String json) {
        return !json.equalsIgnoreCase("null") && !json.equalsIgnoreCase("[]") && !json.equalsIgnoreCase("{}");
    }

    /**
     * For example, remoteHost "H" and action "/login" give the URL "H/Api/login".
     */
    protected RequestParams getBaseRequestParams(String action) {
        return new RequestParams(remoteHost + API_PATH + action);
    }

    protected void asynPost(RequestParams requestParams, final ApplicationListener.OnPostExecutedListener callback) {
        // When offline, the callback is invoked at once on the caller's thread with
        // API_FAILURE_CODE, and no request is made.
        if (!ApplicationBase.checkNetworkAvailable()) {
            String errString = ApplicationBase.Context.getResources().getString(R.string.err_http_response);
            postExecuted(callback, API_FAILURE_CODE, errString);
        } else {
            // The header is added whenever getToken returns non-null, which includes an empty
            // token.
            if (getToken() != null)
                requestParams.addHeader(API_TOKEN_KEY, getToken());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The tag is the server's own code, so callers compare it with
                        // API_SUCCESS_CODE rather than expecting only 0 or 1.
                        postExecuted(callback, json.getInt(API_CODE), json.getString(API_DATA));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        postExecuted(callback, API_FAILURE_CODE, e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    String errString = ApplicationBase.Context.getResources().getString(R.string.err_http_response);
                    // The error text is the resource message followed directly by the exception
                    // message.
                    postExecuted(callback, API_FAILURE_CODE, errString + ex.getMessage());
                }

                // Cancellation and completion report nothing, so a cancelled request never reaches
                // the callback.
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Blocks the calling thread until the reply is mapped to ApiResult. Unlike asynPost, it does
     * no network check first.
     */
    protected ApiResult post(RequestParams requestParams) {
        if (getToken() != null)
            requestParams.addHeader(API_TOKEN_KEY, getToken());
        ApiResult result;
        try {
            result = x.http().postSync(requestParams, ApiResult.class);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any Throwable, including network and parse errors, becomes a failure ApiResult with
            // a fixed message.
            result = new ApiResult(WebApiBase.API_FAILURE_CODE, "网络连接错误");
        }
        return result;
    }

    public void login(String account, String password, final ApplicationListener.OnPostExecutedListener callback) {
        RequestParams params = getBaseRequestParams(API_LOGIN_URL);
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);

        asynPost(params, new ApplicationListener.OnPostExecutedListener() {
            @Override
            public void postExecuted(int tag, Object result) {
                if (tag == API_SUCCESS_CODE) {
                    try {
                        String json = result.toString();
                        // The success payload must be a JSON object with "access-token" and "user"
                        // fields. If hasJsonData rejects it, the caller's callback is not invoked.
                        if (hasJsonData(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            setToken(jsonObject.getString(WebApiBase.API_TOKEN_KEY));

                            LoginUser user = new Gson().fromJson(jsonObject.getString("user"), LoginUser.class);
                            LoginUser.setInstance(user);

                            WebApiBase.this.postExecuted(callback, API_SUCCESS_CODE, user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WebApiBase.this.postExecuted(callback, API_FAILURE_CODE, e.getMessage());
                    }
                } else {
                    // Any non-success server code is reported as API_FAILURE_CODE, with the
                    // server's message as the result.
                    WebApiBase.this.postExecuted(callback, API_FAILURE_CODE, result.toString());
                }
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword, ApplicationListener.OnPostExecutedListener callback) {
        RequestParams params = getBaseRequestParams(API_CHANGEPASSWORD_URL);
        params.addBodyParameter("old_password", oldPassword);
        params.addBodyParameter("new_password", newPassword);
        asynPost(params, callback);
    }

    public void addSuggest(String title, String content, ApplicationListener.OnPostExecutedListener callback) {
        RequestParams params = getBaseRequestParams(API_ADDSUGGEST_URL);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        asynPost(params, callback);
    }

    public void logout() {
        RequestParams params = getBaseRequestParams(API_LOGOUT_URL);
        // A null callback is allowed because postExecuted checks for it, so the logout reply is
        // discarded.
        asynPost(params, null);
    }
}
