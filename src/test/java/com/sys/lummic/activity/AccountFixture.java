package com.sys.lummic.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.ServerStandIn;
import unnamed.ApiClient;
import unnamed.PlayerStore;

/**
 * For the account screens' tests: the server stand-in on a free port with one registered user,
 * logging in and out as the app's sign-in does, and waiting for the app's replies.
 */
public class AccountFixture {
    public static final String EMAIL = "ann@example.com";
    public static final String PWD = "secret1";
    public final Context ctx = RuntimeEnvironment.getApplication();
    public final ServerStandIn server;

    public AccountFixture(File dir) throws Exception {
        server = new ServerStandIn(0, new File(dir, "data.json"));
        ApiClient.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        call(ApiClient.buildRegisterUrl(EMAIL, PWD, "GB"));
    }

    // userInfo, the saved login and that user's players, as the sign-in and ActHome set them up.
    public long login() throws Exception {
        ApiClient.userInfo.parseJson(call(ApiClient.buildLoginUrl(EMAIL, PWD)).data);
        ApiClient.saveLoginInfo(ctx, ApiClient.userInfo.toJson());
        PlayerStore.getInstance().loadPlyList(ApiClient.userInfo);
        return ApiClient.userInfo.getUserId();
    }

    public void logout() {
        ApiClient.userInfo.parseJson("{}");
        PlayerStore.getInstance().loadPlyList(ApiClient.userInfo);
    }

    public static ApiClient.ApiResponse call(String url) throws Exception {
        final BlockingQueue<String> q = new ArrayBlockingQueue<>(1);
        ApiClient.httpGetAsync(url, 5000, null, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(Object tag, String body) {
                q.add(body);
            }
        });
        return new ApiClient.ApiResponse(q.poll(10, TimeUnit.SECONDS));
    }

    // Lets the request threads answer and runs what they post to the UI thread.
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public String serverLog() throws Exception {
        return server.logFile.exists() ? new String(Files.readAllBytes(server.logFile.toPath()), "UTF-8") : "";
    }

    // The views of a type under root, in the order they were added.
    @SuppressWarnings("unchecked")
    public static <T extends View> java.util.List<T> find(View root, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(root)) out.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }

    public static <T extends View> T find(View root, Class<T> type, int index) {
        return find(root, type, new java.util.ArrayList<T>()).get(index);
    }
}
