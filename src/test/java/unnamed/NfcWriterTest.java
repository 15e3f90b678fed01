/*
 * Drives NfcWriter through the JavaScript interface the activity exposes on its WebView, using
 * Robolectric's NFC adapter with hardware and the NFC feature switched on. Each write() stores a
 * pending link and, once the main looper runs, arms reader mode. The test then hands a built Tag
 * to the adapter, and the tag's proxy service records every NDEF message written into the shared
 * list. The page's answer is read back as the last script the WebView evaluated: a call to
 * window.__onNfcResult with a success flag and a message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import ir.obrario.panel.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** NFC link writing as the page calls window.ObraRioNfc, with Robolectric's adapter. */
@RunWith(RobolectricTestRunner.class)
public class NfcWriterTest {
    MainActivity activity;
    NfcWriter nfc;
    NfcAdapter adapter;
    /**
     * Filled by the proxy built in tag(); JUnit makes a new test instance per test, so its size
     * counts only the writes of one test.
     */
    final List<NdefMessage> written = new ArrayList<>();

    @Before
    public void start() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the shadow's hardware flag and the package feature are set before the activity is
        // built, and hasHardware() is expected true in both tests.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The writer under test is the very object the WebView exposes to the page, not a separate
        // instance.
        nfc = (NfcWriter) shadowOf(activity.webView).getJavascriptInterface("ObraRioNfc");
        adapter = NfcAdapter.getDefaultAdapter(activity);
        // available() follows this enabled flag: the second test turns it off and expects false
        // while hasHardware() stays true.
        shadowOf(adapter).setEnabled(true);
    }

    /** A tag with the given technology (6 NDEF, 7 NDEF-formatable) whose service keeps what is written. */
    Tag tag(int tech, int cardState) {
        // Extras under the keys Tag reads for its NDEF technology: the maximum length, the card
        // state the caller passes (the tests use 2 for a writable card and 1 for one expected to
        // read as locked) and the NDEF type.
        Bundle extras = new Bundle();
        extras.putInt("ndefmaxlength", 137);
        extras.putInt("ndefcardstate", cardState);
        extras.putInt("ndeftype", 2);
        // The proxy answers every service call: booleans as true, ints as 0, anything else null;
        // for ndefWrite the second argument is the message, which is kept in written.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class[] {INfcTag.class}, (proxy, method, args) -> {
            if (method.getName().equals("ndefWrite")) written.add((NdefMessage) args[1]);
            Class<?> type = method.getReturnType();
            return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
        });
        Tag tag = new Tag(new byte[] {1, 2, 3, 4}, new int[] {tech}, new Bundle[] {extras}, 1, 0L, service);
        // Robolectric's connect() only sets a flag of its own; the tag is marked connected here.
        tag.setConnectedTechnology(tech);
        return tag;
    }

    /**
     * Runs what the writer posted to the main thread first, because the result reaches the page
     * only through a posted script.
     */
    String pageGets() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void writeArmsReaderModeAndTheNextTagGetsTheLink() {
        assertTrue(nfc.available());
        assertTrue(nfc.hasHardware());
        nfc.setLang("en");
        nfc.write("  https://panel.example/c/42 ");
        shadowOf(Looper.getMainLooper()).idle();
        // The stored link is trimmed of the surrounding spaces.
        assertEquals("https://panel.example/c/42", nfc.pendingUri);
        assertTrue(shadowOf(adapter).isInReaderMode());

        shadowOf(adapter).dispatchTagDiscovered(tag(6, 2));
        // Success is reported as true with an empty message; the && guard skips the call when the
        // page has no handler.
        assertEquals("window.__onNfcResult && window.__onNfcResult(true, \"\");", pageGets());
        assertEquals(1, written.size());
        assertEquals("https://panel.example/c/42", written.get(0).getRecords()[0].toUri().toString());
        // After a successful write reader mode is off and the pending link is cleared, so a later
        // tag is not written again.
        assertFalse(shadowOf(adapter).isInReaderMode());
        assertNull(nfc.pendingUri);

        // A blank card that can be formatted gets the link while it is formatted.
        nfc.write("https://panel.example/c/43");
        shadowOf(Looper.getMainLooper()).idle();
        // Technology 7 takes the formatting path, which also ends in ndefWrite, so the proxy
        // records a second message.
        shadowOf(adapter).dispatchTagDiscovered(tag(7, 2));
        assertEquals(2, written.size());
        assertTrue(pageGets().contains("(true, \"\")"));
    }

    @Test
    public void failuresAreToldInThePageLanguage() {
        nfc.setLang("en");
        nfc.write("https://panel.example/c/1");
        shadowOf(Looper.getMainLooper()).idle();
        // Card state 1 is answered as locked and nothing reaches the proxy.
        shadowOf(adapter).dispatchTagDiscovered(tag(6, 1));
        assertTrue(pageGets().contains("(false, \"This card is read-only (locked)\")"));
        assertTrue(written.isEmpty());
        nfc.write("https://panel.example/c/1");
        shadowOf(Looper.getMainLooper()).idle();
        // Technology 1 is neither NDEF nor NDEF-formatable, so the card is refused as not
        // compatible.
        shadowOf(adapter).dispatchTagDiscovered(tag(1, 1));
        assertTrue(pageGets().contains("(false, \"This card isn't NDEF-compatible;"));

        // A link that trims to nothing is refused at once, without arming reader mode or waiting
        // for a tag.
        nfc.write(" ");
        assertTrue(pageGets().contains("(false, \"The link is empty\")"));

        nfc.setLang(null);
        nfc.write("https://panel.example/c/2");
        shadowOf(Looper.getMainLooper()).idle();
        // cancel() switches reader mode off; calling onTagDiscovered directly afterwards still
        // writes nothing, so the pending link was dropped as well.
        nfc.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(adapter).isInReaderMode());
        nfc.onTagDiscovered(tag(6, 2));
        assertTrue(written.isEmpty());

        // With NFC present but disabled, write() fails straight away, and after setLang(null) the
        // message is expected in text other than the English wording.
        shadowOf(adapter).setEnabled(false);
        assertFalse(nfc.available());
        assertTrue(nfc.hasHardware());
        nfc.write("https://panel.example/c/3");
        assertTrue(pageGets().contains("(false, \"NFC \u06AF\u0648\u0634\u06CC"));
    }
}
