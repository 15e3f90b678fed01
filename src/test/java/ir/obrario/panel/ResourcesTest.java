/*
 * Confirms that Robolectric loads the app's strings from its built resources, including one whose
 * placeholder is filled with the argument "P1".
 */
package ir.obrario.panel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appStringsComeFromTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Obrario Panel", context.getString(R.string.app_name));
        assertEquals("Printer not found: P1", context.getString(R.string.err_not_found, "P1"));
    }
}
