package photo.slideshow.videomaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import stubs.MediaStoreProvider;

/**
 * Starts the app as Android does, under Robolectric (AppImpl, then the launcher activity of the
 * manifest), and lets the user drive it: each argument is the id name of a view to tap, or "back".
 * Prints each screen's activity and visible text, and writes a PNG of the last screen to
 * target/screen.png. Not a test: surefire runs only *Test classes.
 */
public class Launcher {
    public static final String SCREENSHOT = "target/screen.png";
    private static final Deque<Activity> screens = new ArrayDeque<>();
    private static String lastToast;

    public static void main(String[] args) {
        System.setProperty("launcher.taps", String.join(" ", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            registerMediaStore();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("photo.slideshow.videomaker.videoeditor");
            open(launch);
            for (String tap : System.getProperty("launcher.taps", "").trim().split("\\s+")) {
                if (tap.isEmpty() || screens.isEmpty()) {
                    continue;
                }
                System.out.println("> " + tap);
                if (tap.equals("back")) {
                    screens.peek().onBackPressed();
                } else {
                    Activity activity = screens.peek();
                    int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                    View view = id == 0 ? null : activity.findViewById(id);
                    if (view == null) {
                        System.out.println("no view '" + tap + "' on this screen");
                        continue;
                    }
                    view.performClick();
                }
                follow();
            }
            if (!screens.isEmpty()) {
                View root = screens.peek().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen written to " + SCREENSHOT);
            } else {
                System.out.println("the app is closed");
            }
        }
    }

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Lets the app's pending work run: the main looper, and the answers of its background requests. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(resolve(intent), intent).setup().get();
        screens.push(activity);
        follow();
    }

    /** Opens the activities the current one started, drops those that finished, and prints the screen. */
    private static void follow() throws InterruptedException {
        settle();
        Intent next = screens.isEmpty() ? null : Shadows.shadowOf(screens.peek()).getNextStartedActivity();
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            Activity gone = screens.pop();
            if (next == null) {
                next = Shadows.shadowOf(gone).getNextStartedActivity();
            }
        }
        if (next != null && next.getComponent() != null) {
            open(next);
            return;
        }
        if (next != null) {
            System.out.println("(opens " + next.getAction() + " " + next.getDataString() + ")");
        }
        if (!screens.isEmpty()) {
            Activity activity = screens.peek();
            StringBuilder text = new StringBuilder();
            collectText(activity.getWindow().getDecorView(), text);
            System.out.println("[" + activity.getClass().getSimpleName() + "]" + text);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("(toast: " + toast + ")");
            lastToast = toast;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
