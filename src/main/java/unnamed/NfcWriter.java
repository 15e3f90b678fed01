/*
 * Lets a web page write a single NDEF URI record to the next NFC tag the platform reports. write()
 * checks the link and the adapter, stores the link in pendingUri and posts an ActionTask to the
 * main thread. onTagDiscovered() takes that link and tries an NDEF write, then a format, or
 * explains why neither fits. It then clears pendingUri, posts an NfcReaderStopper and reports
 * through showStatus(). cancel() clears the link and posts a stopper as well. All user text is
 * chosen by language through localized().
 */
package unnamed;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import ir.obrario.panel.MainActivity;

// Bridge for the page's JavaScript: writes a link to an NFC tag as an NDEF URI
// record. Work that has to run on the UI thread is posted to the main looper.
public final class NfcWriter implements NfcAdapter.ReaderCallback {
    public final MainActivity activity;
    public final Handler handler;
    /**
     * Set by write() on the JavaScript thread and read by onTagDiscovered() on another thread,
     * hence volatile; null means no write is waiting, and the callback then ignores tags.
     */
    public volatile String pendingUri;
    public final FactoryTask bridge;
    /**
     * Changed by setLang() from the page and read on whichever thread builds a message, so it is
     * volatile too.
     */
    public volatile String language = "fa";

    public NfcWriter(MainActivity activity, FactoryTask bridge) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.bridge = bridge;
    }

    @JavascriptInterface
    public boolean available() {
        // Any exception from getDefaultAdapter counts as no adapter, so the page gets false
        // instead of an exception.
        NfcAdapter n = null;
        try { n = NfcAdapter.getDefaultAdapter(activity); } catch (Exception ignored) {}
        return n != null && n.isEnabled();
    }

    // Picks the message for the current language; Persian is the default.
    public String localized(String fa, String en, String ar) {
        // Unknown or unset codes fall through to the Persian text; for example, "de" returns the
        // fa argument.
        if ("en".equals(language)) return en;
        if ("ar".equals(language)) return ar;
        return fa;
    }

    @JavascriptInterface
    public void cancel() {
        // Cleared before the stopper is posted, so a tag that arrives before the stopper runs is
        // ignored by onTagDiscovered().
        pendingUri = null;
        handler.post(new NfcReaderStopper(this, (byte) 1));
    }

    @JavascriptInterface
    public boolean hasHardware() {
        // Unlike available(), this returns true even when NFC is switched off.
        NfcAdapter n = null;
        try { n = NfcAdapter.getDefaultAdapter(activity); } catch (Exception ignored) {}
        return n != null;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // Read once into a local so that a concurrent cancel() can't null it midway; with nothing
        // pending, the tag is left untouched.
        String uri = pendingUri;
        if (uri == null) return;
        String err = null;
        NdefMessage msg = new NdefMessage(new NdefRecord[]{NdefRecord.createUri(uri)});
        err = localized("\u0646\u0648\u0634\u062A\u0646 \u0631\u0648\u06CC \u06A9\u0627\u0631\u062A \u0646\u0634\u062F", "Writing to the card failed", "\u0641\u0634\u0644\u062A \u0627\u0644\u0643\u062A\u0627\u0628\u0629 \u0639\u0644\u0649 \u0627\u0644\u0628\u0637\u0627\u0642\u0629");
        Ndef ndef = null;
        try { ndef = Ndef.get(tag); } catch (Exception ignored) {}
        if (ndef != null) {
            // Up to three attempts; only I/O errors are retried, after a short pause.
            for (int attempt = 0; attempt < 3; attempt++) {
                boolean retryable = false;
                try {
                    ndef.connect();
                    // The read-only and too-small outcomes leave retryable false, so the loop
                    // stops after a single attempt.
                    if (!ndef.isWritable()) { err = localized("\u0627\u06CC\u0646 \u06A9\u0627\u0631\u062A \u0641\u0642\u0637 \u062E\u0648\u0627\u0646\u062F\u0646\u06CC \u0627\u0633\u062A (\u0642\u0641\u0644 \u0634\u062F\u0647)", "This card is read-only (locked)", "\u0647\u0630\u0647 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u0644\u0644\u0642\u0631\u0627\u0621\u0629 \u0641\u0642\u0637 (\u0645\u0642\u0641\u0644\u0629)"); }
                    else if (ndef.getMaxSize() < msg.toByteArray().length) { err = localized("\u062D\u0627\u0641\u0638\u0647\u0654 \u06A9\u0627\u0631\u062A \u06A9\u0645 \u0627\u0633\u062A\u061B NTAG215 \u06CC\u0627 216 \u0628\u06AF\u06CC\u0631\u06CC\u062F", "The card's memory is too small; use NTAG215 or 216", "\u0630\u0627\u0643\u0631\u0629 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u0635\u063A\u064A\u0631\u0629\u061B \u0627\u0633\u062A\u062E\u062F\u0645 NTAG215 \u0623\u0648 216"); }
                    else { ndef.writeNdefMessage(msg); err = null; }
                } catch (Exception e) {
                    // Only thrown errors are retried. One success sets err to null, so a failure
                    // followed by a success ends with null. After three failures, err keeps the
                    // last exception's message.
                    err = localized("\u062E\u0637\u0627: ", "Error: ", "\u062E\u0637\u0623: ") + e.getMessage();
                    retryable = true;
                    try { Thread.sleep(60L); } catch (Exception ignored) {}
                } finally {
                    // Closed after every attempt, so the next attempt reconnects from scratch.
                    try { ndef.close(); } catch (Exception ignored) {}
                }
                if (!retryable) break;
            }
        } else {
            // A tag without NDEF that can be formatted gets the message written during formatting,
            // in a single step with no retry.
            NdefFormatable fmt = null;
            try { fmt = NdefFormatable.get(tag); } catch (Exception ignored) {}
            if (fmt != null) {
                try {
                    fmt.connect();
                    fmt.format(msg);
                    err = null;
                } catch (Exception e) {
                    err = localized("\u062E\u0637\u0627 \u062F\u0631 \u0641\u0631\u0645\u062A \u06A9\u0627\u0631\u062A: ", "Couldn't format the card: ", "\u062A\u0639\u0630\u0631 \u062A\u0647\u064A\u0626\u0629 \u0627\u0644\u0628\u0637\u0627\u0642\u0629: ") + e.getMessage();
                } finally {
                    try { fmt.close(); } catch (Exception ignored) {}
                }
            } else {
                String techs = "";
                try {
                    String[] tl = tag.getTechList();
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    // Joins tech names with commas; for example, NfcA and MifareClassic give
                    // "android.nfc.tech.NfcA,android.nfc.tech.MifareClassic", which contains
                    // "MifareClassic".
                    for (String tech : tl) { if (++count > 1) sb.append(","); sb.append(tech); }
                    techs = sb.toString();
                } catch (Exception ignored) {}
                // If the tech lookup fails, techs stays empty, so the generic not-NDEF message is
                // shown.
                err = techs.contains("MifareClassic") ? localized("\u0627\u06CC\u0646 \u06A9\u0627\u0631\u062A MIFARE Classic \u062E\u0627\u0645 \u0627\u0633\u062A\u061B \u0627\u0632 \u06A9\u0627\u0631\u062A NTAG213/215/216 \u0627\u0633\u062A\u0641\u0627\u062F\u0647 \u06A9\u0646\u06CC\u062F", "This is a blank MIFARE Classic card; use an NTAG213/215/216 card", "\u0647\u0630\u0647 \u0628\u0637\u0627\u0642\u0629 MIFARE Classic \u0641\u0627\u0631\u063A\u0629\u061B \u0627\u0633\u062A\u062E\u062F\u0645 \u0628\u0637\u0627\u0642\u0629 NTAG213/215/216") : localized("\u0627\u06CC\u0646 \u06A9\u0627\u0631\u062A \u0628\u0627 NFC \u0627\u0633\u062A\u0627\u0646\u062F\u0627\u0631\u062F (NDEF) \u0633\u0627\u0632\u06AF\u0627\u0631 \u0646\u06CC\u0633\u062A\u061B NTAG213/215/216 \u0628\u06AF\u06CC\u0631\u06CC\u062F", "This card isn't NDEF-compatible; use NTAG213/215/216", "\u0647\u0630\u0647 \u0627\u0644\u0628\u0637\u0627\u0642\u0629 \u063A\u064A\u0631 \u0645\u062A\u0648\u0627\u0641\u0642\u0629 \u0645\u0639 NDEF\u061B \u0627\u0633\u062A\u062E\u062F\u0645 NTAG213/215/216");
            }
        }
        // Every outcome clears the link, so one write() serves exactly one tag, and writing again
        // needs a new write() call.
        pendingUri = null;
        handler.post(new NfcReaderStopper(this, (byte) 0));
        final String finalErr = err;
        // On success, the page gets an empty message with ok true.
        showStatus(finalErr == null ? "" : finalErr, finalErr == null);
    }

    @JavascriptInterface
    public void setLang(String v) {
        // Null resets to Persian; any other value is stored as given, and localized() treats unknown codes
        // as Persian.
        this.language = v != null ? v : "fa";
    }

    public void showStatus(final String msg, final boolean ok) {
        // Line breaks become spaces, so a'b followed by a newline and c becomes a'b c; PageTask
        // quotes the message for the page.
        final String safe = StringUtils.replace(StringUtils.replace(msg, "\n", " "), "\r", " ");
        handler.post(new PageTask(this, ok, safe, (byte) 2));
    }

    @JavascriptInterface
    public void write(String url) {
        // Surrounding whitespace is trimmed; a null or blank link stops here with an error status.
        final String u = url == null ? null : StringUtils.trim(url).toString();
        if (u == null || u.length() == 0) { showStatus(localized("\u0644\u06CC\u0646\u06A9 \u062E\u0627\u0644\u06CC \u0627\u0633\u062A", "The link is empty", "\u0627\u0644\u0631\u0627\u0628\u0637 \u0641\u0627\u0631\u063A"), false); return; }
        NfcAdapter n = null;
        try { n = NfcAdapter.getDefaultAdapter(activity); } catch (Exception ignored) {}
        // The checks run in order, missing adapter first and then NFC switched off; either one
        // returns before anything is stored.
        if (n == null) { showStatus(localized("\u0627\u06CC\u0646 \u06AF\u0648\u0634\u06CC NFC \u0646\u062F\u0627\u0631\u062F", "This phone has no NFC", "\u0647\u0630\u0627 \u0627\u0644\u0647\u0627\u062A\u0641 \u0628\u0644\u0627 NFC"), false); return; }
        if (!n.isEnabled()) { showStatus(localized("NFC \u06AF\u0648\u0634\u06CC \u062E\u0627\u0645\u0648\u0634 \u0627\u0633\u062A\u061B \u0627\u0632 \u062A\u0646\u0638\u06CC\u0645\u0627\u062A \u06AF\u0648\u0634\u06CC \u0631\u0648\u0634\u0646\u0634 \u06A9\u0646\u06CC\u062F", "NFC is off; turn it on in the phone settings", "NFC \u0645\u0637\u0641\u0623\u061B \u0634\u063A\u0651\u0644\u0647 \u0645\u0646 \u0625\u0639\u062F\u0627\u062F\u0627\u062A \u0627\u0644\u0647\u0627\u062A\u0641"), false); return; }
        // Stored before posting, so the link is in place by the time the posted ActionTask runs.
        this.pendingUri = u;
        handler.post(new ActionTask(n, this, (byte) 2));
    }
}
