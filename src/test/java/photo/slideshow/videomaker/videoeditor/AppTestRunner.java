package photo.slideshow.videomaker.videoeditor;

import android.os.Environment;
import android.provider.MediaStore;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

import photo.slideshow.videomaker.videoeditor.Utils.UtilsData;
import stubs.AndroidUrlHandlers;
import stubs.CatalogueServer;
import stubs.MediaStoreProvider;

/**
 * Runs the app as Android does, under Robolectric, with the stand-ins it needs: the catalogue
 * server is started and UtilsData's URLs point at it before AppImpl starts, java.net.URL opens http
 * and https through the platform's own handlers, as on a device, and the media store stand-in
 * answers for the emulated storage.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        String base = CatalogueServer.start();
        Class<?> data = sandbox.bootstrappedClass(UtilsData.class);
        data.getField("app_data_service").set(null, base + "/json_data/video.php");
        data.getField("app_Ad_service").set(null, base + "/appdata/all_native_data.php");
        sandbox.bootstrappedClass(AndroidUrlHandlers.class).getMethod("install").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[]{Launcher.TaskActivity.class};
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /** Runs in the app's sandbox before each test or run. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void prepareTest(Object test) {
            super.prepareTest(test);
            // the emulated storage holds the public folders (DCIM), as on a device
            ShadowEnvironment.setExternalStorageDirectory(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
    }
}
