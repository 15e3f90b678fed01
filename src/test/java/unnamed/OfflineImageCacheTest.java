/*
 * Checks that the OfflineImageCache held by a created MainActivity as syncStore maps a store path
 * to a file and fills it from a local PanelBackend. The file sits in a directory ending
 * offline/imgs and is named by 40 lowercase hex characters plus the path's extension in lower
 * case. downloadTo returns true for a known path, and for an unknown one returns false and leaves
 * no file. responseFor then serves the saved bytes as image/png with a max-age of 31536000
 * seconds, which is 365 days.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import backend.PanelBackend;
import ir.obrario.panel.MainActivity;

import java.io.File;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineImageCacheTest {
    @Test
    public void imageIsDownloadedToOfflineImgsAndServedFromThere() throws Exception {
        PanelBackend backend = PanelBackend.start();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        backend.addFile("/store-files/s1/Logo.PNG", png);
        OfflineImageCache cache = Robolectric.buildActivity(MainActivity.class).create().get().syncStore;
        File file = cache.fileFor("/store-files/s1/Logo.PNG");
        assertTrue(cache.cacheDir.getPath().endsWith("offline/imgs"));
        assertEquals(cache.cacheDir, file.getParentFile());
        assertTrue(file.getName().matches("[0-9a-f]{40}\\.png"));
        try {
            // Downloads run on a worker thread and the test blocks on get(); the backend is
            // stopped in finally so a failed assertion does not leave it running.
            assertTrue(Executors.newSingleThreadExecutor().submit(() -> cache.downloadTo(file, "/store-files/s1/Logo.PNG")).get());
            File missing = cache.fileFor("/store-files/none.png");
            assertFalse(Executors.newSingleThreadExecutor().submit(() -> cache.downloadTo(missing, "/store-files/none.png")).get());
            assertFalse(missing.exists());
        } finally {
            backend.stop();
        }
        WebResourceResponse response = OfflineImageCache.responseFor(file, "/store-files/s1/Logo.PNG");
        assertEquals("image/png", response.getMimeType());
        assertEquals("max-age=31536000", response.getResponseHeaders().get("Cache-Control"));
        assertArrayEquals(png, response.getData().readAllBytes());
    }
}
