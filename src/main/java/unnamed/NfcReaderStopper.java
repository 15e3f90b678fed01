/*
 * Turns off NFC reader mode on the owner's activity as a best effort. A missing adapter, or an
 * exception while looking it up or disabling it, simply ends the run. Both kinds run identical
 * code, so kind does not change the outcome.
 */
package unnamed;

import android.nfc.NfcAdapter;

import ir.obrario.panel.MainActivity;

/**
 * Turns off NFC reader mode for the writer's activity; both kinds do the same.
 */
public final class NfcReaderStopper implements Runnable {
    public final byte kind;

    public final NfcWriter owner;

    public NfcReaderStopper(NfcWriter owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = owner.activity;
                NfcAdapter adapter = null;
                try {
                    // getDefaultAdapter returns null on devices without NFC, which the check below
                    // treats as nothing to stop.
                    adapter = NfcAdapter.getDefaultAdapter(activity);
                } catch (Exception ignored) {
                }
                if (adapter != null) {
                    try {
                        // Errors here are ignored, so stopping reader mode never throws out of
                        // run().
                        adapter.disableReaderMode(activity);
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            default: {
                MainActivity activity = owner.activity;
                NfcAdapter adapter = null;
                try {
                    adapter = NfcAdapter.getDefaultAdapter(activity);
                } catch (Exception ignored) {
                }
                if (adapter != null) {
                    try {
                        adapter.disableReaderMode(activity);
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }
}
