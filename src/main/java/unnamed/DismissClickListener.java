/*
 * Closes the dialog whichever button was pressed; the value read beforehand is never used.
 */
package unnamed;

import android.content.DialogInterface;

import ir.obrario.panel.MainActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dlg, int i) {
        // Reading the field triggers MainActivity's static initialisation.
        RegexWrapper regexWrapper = MainActivity.HOST_PATTERN;
        dlg.dismiss();
    }
}
