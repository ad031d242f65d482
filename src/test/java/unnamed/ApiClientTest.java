/*
 * Calls ApiClient's URL builders and async HTTP helpers against a local HTTP server started on a
 * free port with its data in a temporary folder. Before each test, setUp points the static
 * ApiClient.serverUrl at that server and registers one account. call() turns the callback-based
 * requests into blocking ones through a one-slot queue. The tests then check login refusal and
 * saved login, the emailed reset code, and posting and listing a game config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ServerStandIn;

/** ApiClient against the server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ServerStandIn server;
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which port() reports back for the URL.
        server = new ServerStandIn(0, new File(tmp.getRoot(), "data.json"));
        // serverUrl is static, so every build*Url call after this points at this test's server; it
        // is set anew for each test.
        ApiClient.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        // Every test relies on this registered account and its country code.
        assertEquals(0, call(ApiClient.buildRegisterUrl("ann@example.com", "secret1", "+44"), null).retCode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // GET, or POST when params is set; waits for the callback, which comes on the request thread.
    static ApiClient.ApiResponse call(String url, String params) throws Exception {
        // One slot, since each request delivers exactly one body through the callback.
        final BlockingQueue<String> q = new ArrayBlockingQueue<>(1);
        ApiClient.ResponseCallback cb = new ApiClient.ResponseCallback() {
            @Override
            public void onResult(Object tag, String body) {
                q.add(body);
            }
        };
        if (params == null) ApiClient.httpGetAsync(url, 5000, null, cb);
        else ApiClient.httpPostAsync(url, params, 5000, null, cb);
        // Waits up to 10 s, longer than the 5000 ms request timeout, so a timed-out request still
        // reports before the poll gives up.
        return new ApiClient.ApiResponse(q.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void wrongPasswordIsRefusedAndLoginIsKept() throws Exception {
        ApiClient.ApiResponse bad = call(ApiClient.buildLoginUrl("ann@example.com", "secret2"), null);
        assertNotEquals(0, bad.retCode);
        // getLocalizedMessage maps the server's failure to the app's display text for this
        // context.
        assertEquals("Wrong account or password", bad.getLocalizedMessage(ctx));

        ApiClient.ApiResponse good = call(ApiClient.buildLoginUrl("ann@example.com", "secret1"), null);
        assertEquals(0, good.retCode);
        // parseJson fills the shared userInfo from the login data, which must carry a positive
        // user id.
        ApiClient.userInfo.parseJson(good.data);
        long uid = ApiClient.userInfo.getUserId();
        assertTrue(uid > 0);
        ApiClient.saveLoginInfo(ctx, ApiClient.userInfo.toJson());
        // Clears userInfo so that loadLoginInfo can only restore it from what saveLoginInfo
        // stored.
        ApiClient.userInfo.parseJson("{}");
        assertTrue(ApiClient.loadLoginInfo(ctx));
        assertEquals(uid, ApiClient.account.getUserId());
        // The country code given at registration comes back through the saved login.
        assertEquals("+44", ApiClient.userInfo.getCountryCode());
    }

    @Test
    public void resetCodeFromServerLogChangesPassword() throws Exception {
        assertEquals(0, call(ApiClient.buildSendCodeUrl("ann@example.com"), null).retCode);
        Matcher m = Pattern.compile("reset code for ann@example.com: (\\d{6})")
                .matcher(new String(Files.readAllBytes(server.logFile.toPath()), "UTF-8"));
        assertTrue(m.find());
        // A wrong code is refused before the right one is used; after the change the old password
        // no longer logs in.
        assertNotEquals(0, call(ApiClient.buildUpdatePwdByCodeUrl("ann@example.com", "newpass", "x" + m.group(1)), null).retCode);
        assertEquals(0, call(ApiClient.buildUpdatePwdByCodeUrl("ann@example.com", "newpass", m.group(1)), null).retCode);
        assertEquals(0, call(ApiClient.buildLoginUrl("ann@example.com", "newpass"), null).retCode);
        assertNotEquals(0, call(ApiClient.buildLoginUrl("ann@example.com", "secret1"), null).retCode);
    }

    @Test
    public void postedConfigGetsNetIdAndIsListed() throws Exception {
        long uid = new JSONObject(call(ApiClient.buildLoginUrl("ann@example.com", "secret1"), null).data).getLong("userId");
        // The "&" and spaces in the config check that the value survives encoding in the POST
        // body; the map supplies the address under "url" and the body under "parm".
        Map<String, String> req = ApiClient.buildAddGameConfigParams(uid, "{\"gameModel\":4,\"gameName\":\"Mine & yours\"}");
        ApiClient.ApiResponse added = call(req.get("url"), req.get("parm"));
        assertEquals(0, added.retCode);
        // The new config's id comes back as a decimal string in data.
        long netId = Long.parseLong(added.data);

        ApiClient.ApiResponse list = call(ApiClient.buildGameConfigsUrl(uid), null);
        assertEquals(0, list.code);
        JSONObject entry = new JSONArray(list.data).getJSONObject(0);
        assertEquals(netId, entry.getLong("id"));
        // Configs are listed with their JSON as a string, which is parsed a second time.
        assertEquals("Mine & yours", new JSONObject(entry.getString("config")).getString("gameName"));
    }
}
