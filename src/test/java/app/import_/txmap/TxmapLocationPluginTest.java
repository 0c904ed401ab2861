package app.import_.txmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.flutter.FlutterEngineManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The inke_location_txmap_kernel plugin on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class TxmapLocationPluginTest {

    @Test
    public void attachingCopiesTheManifestKeyAndEveryMethodIsNotImplemented() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("cupid-txmap-key", TencentLocationManagerOptions.getKey());

        DartExecutor dart = FlutterEngineManager.getInstance().getFlutterEngine().getDartExecutor();
        assertTrue(dart.invokeFromDart("inke_location_txmap_kernel", "getPlatformVersion", null).isNotImplemented());
    }
}
