package photo.slideshow.videomaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, under Robolectric (AppImpl, then the launcher activity of the
 * manifest), and lets the user drive it: each argument is the id name of a view to tap, or the text
 * it shows, or "back"; the files of the launcher.media property are put in the emulated storage.
 * Prints each screen's activity and visible text, and writes a PNG of the last screen to
 * target/screen.png. Not a test: surefire runs only *Test classes; the tests drive the app through
 * the same methods.
 */
public class Launcher {
    public static final String SCREENSHOT = "target/screen.png";
    private static final Deque<Activity> screens = new ArrayDeque<>();
    private static String lastToast;
    private static boolean verbose;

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
            verbose = true;
            File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            camera.mkdirs();
            for (String media : System.getProperty("launcher.media", "").trim().split("\\s+")) {
                if (!media.isEmpty()) {
                    Files.copy(Paths.get(media), new File(camera, new File(media).getName()).toPath());
                }
            }
            start();
            for (String tap : System.getProperty("launcher.taps", "").trim().split("\\s+")) {
                if (!tap.isEmpty() && current() != null) {
                    System.out.println("> " + tap);
                    tap(tap);
                }
            }
            if (current() == null) {
                System.out.println("the app is closed");
                return;
            }
            View root = current().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + SCREENSHOT);
        }
    }

    /** Opens the launcher activity of the manifest. */
    public static Activity start() throws InterruptedException {
        screens.clear();
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return current();
    }

    /**
     * Taps the view of that id name, else the one showing that text, on the current screen, or
     * presses back, and follows the app.
     */
    public static Activity tap(String name) throws InterruptedException {
        Activity activity = current();
        if (name.equals("back")) {
            activity.onBackPressed();
        } else {
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            if (view == null) {
                view = withText(activity.getWindow().getDecorView(), name);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view '" + name + "' on " + activity.getClass().getSimpleName());
            }
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
            } else {
                view.performClick();
            }
        }
        follow();
        return current();
    }

    /** The screen in front, or null once the app is closed. */
    public static Activity current() {
        return screens.peek();
    }

    /** The visible text of the screen in front. */
    public static String text() {
        StringBuilder text = new StringBuilder();
        collectText(current().getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Lets the app's pending work run: the main looper, and the answers of its background requests. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's finishAffinity finishes only its own activity; on Android it also finishes the
     * activities below it in the task.
     */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            if (screens.contains(activity)) {
                for (Activity below : screens) {
                    below.finish();
                }
            }
        }
    }

    /** Lets the app run, its clock moving with real time, until done holds; fails after 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void open(Intent intent) throws InterruptedException {
        screens.push(Robolectric.buildActivity(resolve(intent), intent).setup().get());
        follow();
    }

    /** Opens the activity the current one started, drops those that finished, and prints the screen. */
    private static void follow() throws InterruptedException {
        settle();
        Intent next = current() == null ? null : Shadows.shadowOf(current()).getNextStartedActivity();
        while (current() != null && current().isFinishing()) {
            Activity gone = screens.pop();
            if (verbose) {
                System.out.println("(" + gone.getClass().getSimpleName() + " finished)");
            }
            if (next == null) {
                next = Shadows.shadowOf(gone).getNextStartedActivity();
            }
        }
        if (next != null && next.getComponent() != null) {
            open(next);
            return;
        }
        if (!verbose) {
            return;
        }
        if (next != null) {
            System.out.println("(opens " + next.getAction() + " " + next.getDataString() + ")");
        }
        if (current() != null) {
            System.out.println("[" + current().getClass().getSimpleName() + "]" + text());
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

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
