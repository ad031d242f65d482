/*
 * HOST STAND-IN: the Android system's part for running this app here. It runs the app under Robolectric
 * from its launcher activity (or from a named activity with extras, as `am start` would), follows the
 * activities it starts and finishes, delivers taps, typing, back, scrolling and waiting from a steps file,
 * and prints the current activity and the texts of its windows (popups too) after each step.
 * The app's own classes are instrumented, so its threads read the app's clock; it moves a frame at a time.
 * It starts the server stand-in (stubs.server) and the stand-in pods (stubs.pods) first.
 *   mvn test -Dtest=Driver -Dsteps=FILE -Dsurefire.failIfNoSpecifiedTests=false [-Dpods=4] [-Dserver.data=FILE]
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import com.shawnlin.numberpicker.NumberPicker;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.pods.Pod;
import stubs.pods.Pods;
import stubs.server.ServerStandIn;
import unnamed.ApiClient;
import unnamed.BleUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = {"com.sys.lummic", "unnamed"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Driver {
    static class Frame {
        final ActivityController<? extends Activity> ctl;
        final Intent startIntent;   // the intent that started it (to deliver the result to the one below)
        final int requestCode;
        Frame(ActivityController<? extends Activity> ctl, Intent startIntent, int requestCode) {
            this.ctl = ctl; this.startIntent = startIntent; this.requestCode = requestCode;
        }
        Activity a() { return ctl.get(); }
    }

    private final Deque<Frame> stack = new ArrayDeque<>();
    private ServerStandIn server;
    private Intent launcher;
    private long t0;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        Assume.assumeTrue("no -Dsteps given", steps != null && !steps.isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // the app's clock (its System.currentTimeMillis too) starts at today's time and moves only in settle
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowChoreographer.setPaused(true);
        t0 = SystemClock.uptimeMillis();
        // the stand-ins: the cloud server on this machine, and the pods (Bluetooth on before the app looks)
        File data = new File(System.getProperty("server.data", Files.createTempDirectory("lummic").resolve("data.json").toString()));
        server = new ServerStandIn(0, data);
        ApiClient.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        Pods.install(app, Integer.getInteger("pods", 4));
        Pods.keepAdvertising(1000);
        BleUtil.getInstance().init(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String cls = found.get(0).activityInfo.name;
        launch.setClassName(app, cls);
        launcher = launch;
        List<String> lines = Files.readAllLines(Paths.get(steps));
        String first = lines.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst().orElse("");
        if (first.startsWith("start ")) {   // start CLASS [key=value ...]: a named activity with extras
            String[] w = first.split("\\s+");
            launch = new Intent().setClassName(app, w[1].startsWith(".") ? app.getPackageName() + w[1] : w[1]);
            for (int i = 2; i < w.length; i++) putExtra(launch, w[i]);
        }
        push(launch, -1);
        settle(50);
        dump();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || (first.startsWith("start ") && line.equals(first))) continue;
            System.out.println("> " + line + "   (at " + (SystemClock.uptimeMillis() - t0) + " ms)");
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "tap": tapText(arg); break;
                case "tapid": tapId(arg); break;
                case "tapxy": { String[] p = arg.split("\\s+"); tapXY(Float.parseFloat(p[0]), Float.parseFloat(p[1])); break; }
                case "type": type(arg); break;
                case "field": field(arg); break;
                case "back": back(); break;
                case "launch": push(launcher, -1); break;
                case "scroll": scroll(arg.equals("up") ? -1 : 1); break;
                case "wait": settle(Long.parseLong(arg)); break;
                case "shot": shot(new File(arg)); break;
                case "dump": break;
                case "podtap": Pods.all.get(Integer.parseInt(arg) - 1).tap(); break;
                case "autotap": Pods.autoTap(Long.parseLong(arg)); break;
                case "pods": for (Pod p : Pods.all) System.out.println("  " + p.name + " connected=" + p.isConnected()
                        + String.format(" color=%06x standby=%06x blink=%d sound=%d mode=%d", p.color, p.standby, p.blink, p.sound, p.mode)); break;
                case "serverlog": for (String l : Files.readAllLines(server.logFile.toPath())) System.out.println("  " + l); break;
                default: throw new IllegalArgumentException("unknown step " + line);
            }
            settle(50);   // a frame or three: layouts and animations catch up, as after a real touch
            dump();
        }
    }

    // ---- activity stack ----
    private void push(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) stack.peek().ctl.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
        Frame below = stack.peek();
        stack.push(new Frame(ctl, intent, requestCode));
        if (below != null) below.ctl.stop();
        System.out.println("started " + c.getSimpleName() + " requestCode=" + requestCode);
    }

    private void pop() {
        Frame top = stack.pop();
        Activity a = top.a();
        top.ctl.pause();
        Frame below = stack.peek();
        if (below != null) {
            below.ctl.restart();   // onRestart + onStart
            if (top.requestCode >= 0) {
                int rc = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                // not receiveResult(intent, ...): it finds the request code by Intent.filterEquals, so a later
                // start of an equal intent (requestCode -1) overwrites it
                shadowOf(below.a()).internalCallDispatchActivityResult(null, top.requestCode, rc, data);
            }
            below.ctl.resume();
        }
        top.ctl.stop().destroy();
        System.out.println("finished " + a.getClass().getSimpleName() + (below == null ? " (stack empty)" : ", back to " + below.a().getClass().getSimpleName()));
    }

    /** Follows started / finished activities until nothing changes. */
    private void follow() throws Exception {
        for (boolean changed = true; changed; ) {
            changed = false;
            List<IntentForResult> started = new ArrayList<>();
            for (IntentForResult r; (r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
            for (IntentForResult r : started) {
                if (r.intent.getComponent() == null || !r.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("intent for another app: " + r.intent);   // a browser, a share sheet, a sign-in...
                    if (r.requestCode >= 0) {   // the other app answers at once, handing the intent back
                        shadowOf(stack.peek().a()).internalCallDispatchActivityResult(null, r.requestCode, Activity.RESULT_OK, r.intent);
                    }
                    continue;
                }
                push(r.intent, r.requestCode);
                changed = true;
            }
            for (Frame f : new ArrayList<>(stack)) {   // finished below the top: gone without a result
                if (f != stack.peek() && f.a().isFinishing()) { f.ctl.stop().destroy(); stack.remove(f); }
            }
            if (!stack.isEmpty() && stack.peek().a().isFinishing()) { pop(); changed = true; }
            if (changed) ShadowLooper.idleMainLooper();
        }
    }

    /** Advances the clock by ms a frame (16 ms) at a time; before each frame the main looper runs, and the app's
     *  threads get real time, as much as the clock has moved (the server and other I/O take real time). */
    private void settle(long ms) throws Exception {
        long start = SystemClock.uptimeMillis(), end = start + ms, wall = System.nanoTime();
        do {
            Thread.sleep(Math.max(1, SystemClock.uptimeMillis() - start - (System.nanoTime() - wall) / 1_000_000));
            ShadowLooper.idleMainLooper();
            follow();
            long step = Math.min(16, end - SystemClock.uptimeMillis());
            if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            draw();
        } while (SystemClock.uptimeMillis() < end);
        ShadowLooper.idleMainLooper();
        follow();
    }

    private Bitmap screen;

    /** Draws the windows that changed, as a phone does each frame (scrollers and view animations move in draw). */
    private void draw() {
        for (View w : windows()) {
            if (!w.isDirty() || w.getWidth() == 0) continue;
            if (screen == null) screen = Bitmap.createBitmap(decor().getWidth(), decor().getHeight(), Bitmap.Config.ARGB_8888);
            ReflectionHelpers.setField(ReflectionHelpers.getField(w, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());  // the frame's time, for view animations
            w.draw(new Canvas(screen));
        }
    }

    // ---- input ----
    private View decor() { return stack.peek().a().getWindow().getDecorView(); }

    /** The top activity's window and the windows above it (popups, dialogs), top one last. */
    private List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews(), out = new ArrayList<>();
        if (stack.isEmpty()) return out;
        for (View w : all.subList(Math.max(0, all.indexOf(decor())), all.size())) if (w.isShown()) out.add(w);
        return out;
    }

    /** The windows a finger reaches, top first, down to the first one that takes every touch. */
    private List<View> reach() {
        List<View> out = windows();
        Collections.reverse(out);
        for (int i = 0; i < out.size(); i++) {
            int f = ((WindowManager.LayoutParams) out.get(i).getLayoutParams()).flags;
            if ((f & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) return out.subList(0, i + 1);
        }
        return out;
    }

    private View find(P p) {
        for (View w : reach()) { View v = find(w, p); if (v != null) return v; }
        return null;
    }

    private static boolean onScreen(View v) { return v.isShown() && v.getGlobalVisibleRect(new Rect()); }

    /** The lists and scroll views on screen that can scroll, outer ones first. */
    private List<View> scrollables() {
        List<View> out = new ArrayList<>();
        for (View w : reach()) collect(w, out);
        out.removeIf(v -> !onScreen(v) || !v.canScrollVertically(1) && !v.canScrollVertically(-1));
        return out;
    }

    /** Scrolls the list or scroll view one screen down (dir 1) or up (-1), as a finger's swipe. */
    private static void scrollBy(View s, int dir) {
        if (s instanceof AbsListView) ((AbsListView) s).scrollListBy(dir * s.getHeight());
        else s.scrollBy(0, dir * s.getHeight());
    }

    private void scroll(int dir) {
        for (View s : scrollables()) {
            if (s.canScrollVertically(dir)) { scrollBy(s, dir); System.out.println("scrolled " + s.getClass().getSimpleName()); return; }
        }
        throw new AssertionError("nothing to scroll " + (dir > 0 ? "down" : "up"));
    }

    private void tapText(String text) {
        P p = x -> x instanceof TextView && onScreen(x) && text.equals(((TextView) x).getText().toString().split("\n")[0]);
        View v = find(p);
        if (v == null) for (View s : scrollables()) {   // scroll each list down, then up, to the text
            for (int dir = 1; v == null && dir >= -1; dir -= 2)
                for (int i = 0; v == null && i < 100 && s.canScrollVertically(dir); i++) { scrollBy(s, dir); v = find(p); }
            if (v != null) { System.out.println("scrolled " + s.getClass().getSimpleName() + " to it"); break; }
        }
        if (v == null) throw new AssertionError("no visible view with text '" + text + "'");
        Rect seen = new Rect();
        if (v.getGlobalVisibleRect(seen) && (seen.width() < v.getWidth() || seen.height() < v.getHeight())
                && v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true)) {   // partly hidden: scroll it in
            ShadowLooper.idleMainLooper();
            System.out.println("scrolled it into view");
        }
        View shown = v;
        while (!v.isClickable() && !readsTouches(v) && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {   // a list row
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                System.out.println("performItemClick row " + pos + " -> " + list.performItemClick(v, pos, list.getItemIdAtPosition(pos)));
                return;
            }
            v = (View) v.getParent();
        }
        if (v.isClickable()) System.out.println("performClick " + v.getClass().getSimpleName() + " -> " + v.performClick());
        else {   // a view that only handles touches: touch its middle
            int[] at = new int[2];
            shown.getLocationOnScreen(at);
            tapXY(at[0] + shown.getWidth() / 2f, at[1] + shown.getHeight() / 2f);
        }
    }

    /** A view of the app's own that handles touches itself (overrides onTouchEvent): a finger on it goes to it. */
    private static boolean readsTouches(View v) {
        try { return !v.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName().startsWith("android"); }
        catch (NoSuchMethodException e) { return false; }
    }

    private void tapId(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = find(x -> x.getId() == id && x.isShown());
        if (v == null) throw new AssertionError("no view with id " + name);
        System.out.println("performClick " + v.getClass().getSimpleName() + " -> " + v.performClick());
    }

    /** key=value, key=int:5, key=long:5, key=bool:true, key=pods:N (String list); a value of @FILE is read from that file. */
    private static void putExtra(Intent intent, String kv) throws Exception {
        int eq = kv.indexOf('=');
        String k = kv.substring(0, eq), v = kv.substring(eq + 1);
        if (v.startsWith("int:")) intent.putExtra(k, Integer.parseInt(v.substring(4)));
        else if (v.startsWith("long:")) intent.putExtra(k, Long.parseLong(v.substring(5)));
        else if (v.startsWith("bool:")) intent.putExtra(k, Boolean.parseBoolean(v.substring(5)));
        else if (v.startsWith("@")) intent.putExtra(k, new String(Files.readAllBytes(Paths.get(v.substring(1))), "UTF-8").trim());
        else if (v.startsWith("pods:")) {   // the first N stand-in pods, connected as the pod list leaves them: their addresses
            ArrayList<String> macs = new ArrayList<>();
            BleUtil.getInstance().startScan();
            ShadowLooper.idleMainLooper();
            for (Pod p : Pods.all.subList(0, Integer.parseInt(v.substring(5)))) { BleUtil.getInstance().findDevice(p.mac()).start2(); macs.add(p.mac()); }
            ShadowLooper.idleMainLooper();
            intent.putStringArrayListExtra(k, macs);
        }
        else intent.putExtra(k, v);
    }

    /** Touches the top window at (x, y) on screen, or the one below where a window does not cover it and lets touches through. */
    private void tapXY(float x, float y) {
        List<View> ws = reach();
        View d = ws.get(ws.size() - 1);
        int[] at = new int[2];
        for (View w : ws) {
            w.getLocationOnScreen(at);
            if (x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight()) { d = w; break; }
        }
        d.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - at[0], y - at[1], 0);
        boolean a = d.dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper();
        boolean b = d.dispatchTouchEvent(up);
        down.recycle(); up.recycle();
        System.out.println("touch at " + x + "," + y + (d == decor() ? "" : " on " + d.getClass().getSimpleName()) + " handled=" + a + "/" + b);
    }

    /** Focuses and empties the shown EditText whose hint or text is the given one. */
    private void field(String hintOrText) {
        View v = find(x -> x instanceof EditText && x.isShown() && (hintOrText.equals(String.valueOf(((EditText) x).getHint()))
                || hintOrText.equals(((EditText) x).getText().toString())));
        if (v == null) throw new AssertionError("no EditText '" + hintOrText + "'");
        v.requestFocus();
        ((EditText) v).setText("");
    }

    private void type(String text) {
        View v = find(x -> x instanceof EditText && x.isShown() && x.hasFocus());
        if (v == null) v = find(x -> x instanceof EditText && x.isShown() && ((EditText) x).getText().length() == 0);
        if (v == null) throw new AssertionError("no empty EditText");
        EditText e = (EditText) v;
        e.requestFocus();
        e.getText().append(text);
        System.out.println("typed into EditText hint=" + e.getHint());
    }

    private void back() {
        List<View> ws = reach();
        if (ws.get(0) != decor()) {   // a popup or dialog on top has the keys: back closes it
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) ws.get(0).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            return;
        }
        Activity a = stack.peek().a();
        a.onBackPressed();   // the screen's own back handling (the app overrides it)
    }

    // ---- output ----
    private String lastToast;

    private void dump() {
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
        lastToast = toast;
        if (stack.isEmpty()) { System.out.println("[no activity]"); return; }
        View d = decor();
        System.out.println("[" + stack.peek().a().getClass().getName() + "] decor " + d.getWidth() + "x" + d.getHeight());
        for (View w : windows()) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            if (w != d) System.out.println(" [window " + w.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " " + w.getWidth() + "x" + w.getHeight() + "]");
            List<View> all = new ArrayList<>();
            collect(w, all);
            for (View v : all) {
                if (v instanceof TextView && onScreen(v)) {
                    TextView t = (TextView) v;
                    String s = t.getText().toString();
                    if (s.isEmpty() && t.getHint() != null) s = "(hint) " + t.getHint();
                    System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
                } else if (v instanceof NumberPicker && onScreen(v)) {   // a wheel draws its value itself
                    NumberPicker n = (NumberPicker) v;
                    String[] vs = n.getDisplayedValues();
                    System.out.println("  NumberPicker: " + (vs == null ? "" + n.getValue() : vs[n.getValue() - n.getMinValue()]));
                }
            }
        }
    }

    private void shot(File f) throws Exception {
        View d = decor();
        Bitmap bmp = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        for (View w : windows()) {   // the popups and dialogs too, each at its place
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            c.save();
            c.translate(at[0], at[1]);
            w.draw(c);
            c.restore();
        }
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("saved " + f.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight()
                + " pixel(10,10)=#" + Integer.toHexString(bmp.getPixel(10, 10)));
    }

    interface P { boolean test(View v); }

    private static View find(View v, P p) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View x : all) if (p.test(x)) return x;
        return null;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
