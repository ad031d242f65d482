package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sys.lummic.R;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud account: the logged-in user, the server's request builders and GET/POST over
 * HttpRequestHelper. Every reply is {"retCode": 0 ok, "message": text, "data": value}.
 */
public class ApiClient {
    public static final String TAG = "ApiClient";

    public static final String LOGIN_INFO_KEY = "LoginInfoKey";
    public static final String SERVER_URL_KEY = "ServerUrlKey";
    // The server runs on this machine by default; the system property "lummic.server" or the pref
    // ServerUrlKey point the app at another address.
    public static final String DEF_SERVER_URL = "http://127.0.0.1:18080/";
    public static String serverUrl = System.getProperty("lummic.server", DEF_SERVER_URL);

    // One object under both names; a user id below 0 means not logged in.
    public static final UserInfo userInfo = new UserInfo();
    public static final UserInfo account = userInfo;

    // The profile fields in the order setBasicInfo and buildUpdateAppUserUrl take them.
    public static final String[] USER_KEYS = {"nickName", "headImg", "email1", "email2", "sex", "countryCode"
            , "linkPhone1", "linkPhone2", "userdata1", "userdata2", "userdata3"};

    public interface ResponseCallback extends HttpRequestHelper.StringCallback {
        void onResult(Object tag, String body);
    }

    public static class UserInfo {
        // The user as the server sends it: userId, userType (0 email/password, 1 Google,
        // 2 Facebook), account and the USER_KEYS fields.
        public JSONObject js = new JSONObject();
        public final FlyStats flyStats = new FlyStats();

        public class FlyStats {
            public long getTotalMs() { return js.optLong("totalMs", 0); }
        }

        public long getUserId() { return js.optLong("userId", -1); }
        public int getUserType() { return js.optInt("userType", 0); }
        public int getSex() { return js.optInt("sex", 0); }
        public String getAccount() { return str(js, "account"); }
        public String getNickName() { return str(js, "nickName"); }
        public String getEmail1() { return str(js, "email1"); }
        public String getEmail2() { return str(js, "email2"); }
        public String getLinkPhone1() { return str(js, "linkPhone1"); }
        public String getUserdata1() { return str(js, "userdata1"); }
        public String getCountryCode() { return str(js, "countryCode"); }

        // A null value is not sent by buildUpdateAppUserUrl, so it keeps the old one here too.
        public void setBasicInfo(String nickName, String headImg, String email1, String email2, int sex, String countryCode
                , String linkPhone1, String linkPhone2, String userdata1, String userdata2, String userdata3) {
            Object[] values = {nickName, headImg, email1, email2, sex, countryCode, linkPhone1, linkPhone2, userdata1, userdata2, userdata3};
            try {
                for (int i = 0; i < USER_KEYS.length; i++) {
                    if (values[i] != null) js.put(USER_KEYS[i], values[i]);
                }
            } catch (Exception e) {
            }
        }

        // 0 when json is a user object; "{}" logs out (user id -1).
        public int parseJson(String json) {
            try {
                js = new JSONObject(json);
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        public String toJson() {
            return js.toString();
        }
    }

    public static class ApiResponse {
        public int retCode = -1;
        public int code = -1;
        public String message = null;
        public String data = null;

        // An empty or unreadable body (HttpRequestHelper gives "" on any error) keeps retCode -1.
        public ApiResponse(String body) {
            try {
                JSONObject json = new JSONObject(body);
                retCode = code = json.has("retCode") ? json.getInt("retCode") : json.getInt("code");
                message = str(json, "message");
                data = str(json, "data");
            } catch (Exception e) {
            }
        }

        public String getLocalizedMessage(Context context) {
            return TextUtils.isEmpty(message) ? context.getString(R.string.rqFail) : message;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "retCode:%d message:%s data:%s", retCode, message, data);
        }
    }

    public static boolean hasKey(JSONObject json, String key) {
        return AppUtils.hasJsonValue(json, key);
    }

    public static String str(JSONObject json, String key) {
        return hasKey(json, key) ? json.optString(key) : null;
    }

    public static void saveLoginInfo(Context context, String json) {
        PrefsUtil.put(context, LOGIN_INFO_KEY, json);
    }

    /**
     * At start: reads the server address pref and the saved login back into userInfo; false when
     * no login is saved.
     */
    public static boolean loadLoginInfo(Context context) {
        serverUrl = (String) PrefsUtil.get(context, SERVER_URL_KEY, serverUrl);
        String json = (String) PrefsUtil.get(context, LOGIN_INFO_KEY, null);
        return json != null && userInfo.parseJson(json) == 0;
    }

    // The callback runs on the request thread, not the UI thread.
    public static void httpGetAsync(String url, int timeoutMs, Object tag, ResponseCallback callback) {
        new HttpRequestHelper().getUrlAsync(url, tag, timeoutMs, callback);
    }

    // timeoutMs bounds connecting, as for a GET.
    public static void httpPostAsync(String url, String params, int timeoutMs, Object tag, ResponseCallback callback) {
        new HttpRequestHelper().postUrlAsync(url, params, tag, timeoutMs, callback);
    }

    // A built url's query goes in the POST body, so a password is not sent in the address.
    public static void httpPostAsync(String url, int timeoutMs, Object tag, ResponseCallback callback) {
        int query = url.indexOf('?');
        httpPostAsync(query < 0 ? url : url.substring(0, query), query < 0 ? "" : url.substring(query + 1), timeoutMs, tag, callback);
    }

    // "name=value&..." from name, value pairs, URL-encoded; a null value is left out.
    public static String buildParams(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            try {
                sb.append(sb.length() > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    public static String buildUrl(String path, Object... pairs) {
        String params = buildParams(pairs);
        return serverUrl + path + (params.isEmpty() ? "" : "?" + params);
    }

    public static String buildLoginUrl(String email, String pwd) {
        return buildUrl("appUser/login", "email", email, "pwd", pwd);
    }

    public static String buildRegisterUrl(String email, String pwd, String countryCode) {
        return buildUrl("appUser/register", "email", email, "pwd", pwd, "countryCode", countryCode);
    }

    // userType 1 Google, 2 Facebook; thirdId is that account's id.
    public static String buildThirdLoginUrl(int userType, String thirdId, String email, String nickName) {
        return buildUrl("appUser/thirdLogin", "userType", userType, "thirdId", thirdId, "email", email, "nickName", nickName);
    }

    public static String buildUpdateAppUserUrl(long userId, String nickName, String headImg, String email1, String email2, int sex, String countryCode
            , String linkPhone1, String linkPhone2, String userdata1, String userdata2, String userdata3) {
        Object[] values = {nickName, headImg, email1, email2, sex, countryCode, linkPhone1, linkPhone2, userdata1, userdata2, userdata3};
        Object[] pairs = new Object[2 + 2 * values.length];
        pairs[0] = "userId";
        pairs[1] = userId;
        for (int i = 0; i < values.length; i++) {
            pairs[2 + 2 * i] = USER_KEYS[i];
            pairs[3 + 2 * i] = values[i];
        }
        return buildUrl("appUser/updateAppUser", pairs);
    }

    public static String buildSendCodeUrl(String email) {
        return buildUrl("appUser/sendCode", "email", email);
    }

    public static String buildUpdatePwdByCodeUrl(String email, String pwd, String code) {
        return buildUrl("appUser/updatePwdByCode", "email", email, "pwd", pwd, "code", code);
    }

    public static String buildUpdatePwdByOldPwdUrl(long userId, String pwd, String oldPwd) {
        return buildUrl("appUser/updatePwdByOldPwd", "userId", userId, "pwd", pwd, "oldPwd", oldPwd);
    }

    // Deletes the account after checking its password.
    public static String buildLogoutUrl(long userId, String pwd, String reason) {
        return buildUrl("appUser/logout", "userId", userId, "pwd", pwd, "reason", reason);
    }

    public static String buildFeedbackUrl(long userId, String orderNo, String countryCode, String phone, String content, String imgs) {
        return buildUrl("feedback/add", "userId", userId, "orderNo", orderNo, "countryCode", countryCode, "phone", phone, "content", content, "imgs", imgs);
    }

    public static String buildGameConfigsUrl(long userId) {
        return buildUrl("gameConfig/list", "userId", userId);
    }

    public static String buildOnlineGameUrl() {
        return buildUrl("onlineGame/list");
    }

    public static String buildDelGameConfigUrl(long userId, long id) {
        return buildUrl("gameConfig/delete", "userId", userId, "id", id);
    }

    // POST: "url" and "parm" (the body); the reply's data is the new net id.
    public static Map<String, String> buildAddGameConfigParams(long userId, String config) {
        Map<String, String> map = new HashMap<>();
        map.put("url", serverUrl + "gameConfig/add");
        map.put("parm", buildParams("userId", userId, "config", config));
        return map;
    }

    public static Map<String, String> buildUpdateGameConfigParams(long userId, long id, String config) {
        Map<String, String> map = new HashMap<>();
        map.put("url", serverUrl + "gameConfig/update");
        map.put("parm", buildParams("userId", userId, "id", id, "config", config));
        return map;
    }
}
