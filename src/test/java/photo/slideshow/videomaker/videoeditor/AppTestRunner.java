package photo.slideshow.videomaker.videoeditor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import photo.slideshow.videomaker.videoeditor.Utils.UtilsData;
import stubs.AndroidUrlHandlers;
import stubs.CatalogueServer;

/**
 * Runs the app as Android does, under Robolectric, with the stand-ins it needs: the catalogue
 * server is started and UtilsData's URLs point at it before AppImpl starts, and java.net.URL opens
 * http and https through the platform's own handlers, as on a device.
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
}
