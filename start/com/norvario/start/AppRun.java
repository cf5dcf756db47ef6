package com.norvario.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestParser;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as it starts: the stub server on a free local port with a data folder, the one server setting
 * (system property norvario.server) pointed at it, and ManifestActivity launched under Robolectric.
 * Used by the start command (StartApp) and the tests.
 */
public final class AppRun implements AutoCloseable {
    public final StubServer server;
    public ActivityController<ManifestActivity> controller;

    public AppRun(File data) throws Exception {
        resetSingletons();
        server = StubServer.start(0, data);
        System.setProperty("norvario.server", server.url());
    }

    /** The manifest parser and builder live as long as the process: a new run starts without them. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {ManifestParser.class, ManifestBuilder.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Launches ManifestActivity (with an optional intent) and waits until it has loaded. */
    public ManifestActivity launch(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(ManifestActivity.class)
                : Robolectric.buildActivity(ManifestActivity.class, intent);
        controller.setup();
        settle();
        return controller.get();
    }

    /** Closes the activity and starts the app again, as after a restart: the cache stays, the singletons go. */
    public ManifestActivity restart() throws Exception {
        controller.pause().stop().destroy();
        resetSingletons();
        return launch(null);
    }

    /** The server goes away and the device reports no network. */
    public void goOffline() {
        server.stop();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper while background requests come back, until nothing changes and nothing loads:
     * the looper idle for 5 rounds, or (where an animation keeps it busy) the screen's texts unchanged for 15.
     */
    public void settle() {
        int quiet = 0, same = 0;
        List<String> last = null;
        for (int i = 0; i < 200 && quiet < 5 && same < 15; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // the clock moves on a frame at a time, so layout passes and posted delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ManifestActivity act = controller == null ? null : controller.get();
            boolean loading = act != null && act.isLoading();
            quiet = busy || loading ? 0 : quiet + 1;
            List<String> now = act == null || loading ? null : texts();
            same = now != null && now.equals(last) ? same + 1 : 0;
            last = now;
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    public View root() {
        return controller.get().getWindow().getDecorView();
    }

    /** The visible texts of the screen, top to bottom. */
    public List<String> texts() {
        List<int[]> pos = new ArrayList<>();
        List<String> out = new ArrayList<>();
        collect(root(), pos, out);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < out.size(); i++) order.add(i);
        order.sort((a, b) -> pos.get(a)[1] != pos.get(b)[1] ? pos.get(a)[1] - pos.get(b)[1] : pos.get(a)[0] - pos.get(b)[0]);
        List<String> sorted = new ArrayList<>();
        for (int i : order) sorted.add(out.get(i));
        return sorted;
    }

    private static void collect(View v, List<int[]> pos, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                int[] xy = new int[2];
                v.getLocationOnScreen(xy);
                pos.add(xy);
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewRootForTest) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            collect(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), xy, pos, out);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), pos, out);
        }
    }

    /** The texts of a Compose screen, from its semantics tree. */
    private static void collect(SemanticsNode node, int[] origin, List<int[]> pos, List<String> out) {
        List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) {
            for (AnnotatedString t : text) {
                if (t.getText().trim().isEmpty()) continue;
                pos.add(new int[] {origin[0] + (int) node.getBoundsInRoot().getLeft(), origin[1] + (int) node.getBoundsInRoot().getTop()});
                out.add(t.getText().trim());
            }
        }
        for (SemanticsNode child : node.getChildren()) collect(child, origin, pos, out);
    }

    /** Taps the visible view showing this text (or its nearest clickable parent), then lets the app settle. */
    public void click(String text) {
        View v = find(root(), text);
        if (v == null) throw new AssertionError("no visible view shows \"" + text + "\" in " + texts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen on top of the fragment stack (null while only the main menu shows). */
    public androidx.fragment.app.Fragment top() {
        java.util.Stack<androidx.fragment.app.Fragment> stack = controller.get().fragmentCoordinator.getFragStack();
        return stack.isEmpty() ? null : stack.peek();
    }

    /** Writes a PNG of the screen (Robolectric's native graphics draw real pixels; PixelCopy also draws Compose). */
    public void screenshot(File png) throws Exception {
        View root = root();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        PixelCopy.request(controller.get().getWindow(), bmp, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.clearProperty("norvario.server");
    }
}
