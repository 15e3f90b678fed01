/*
 * Dialog listener that saves the chosen list entry as a printer through PrinterManager and shows a
 * toast built from the result. It rescans only if the helper's dialog is still open.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import ir.obrario.panel.R;

import java.util.List;

// Adds the address picked from the list as a printer and reports it.
public final class AddItemClickListener implements DialogInterface.OnClickListener {
    public final List items;
    public final PrinterSetupHelper owner;

    public AddItemClickListener(PrinterSetupHelper helper, List list) {
        this.owner = helper;
        this.items = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed before saving, so the dialog closes even if saving fails.
        dialog.dismiss();
        PrinterSetupHelper helper = this.owner;
        // The Add button opens the manual form.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            helper.showAddNetworkDialog(null);
            return;
        }
        String ip = (String) items.get(which);
        Context context = helper.activity;
        // The fixed values 9100 and 80 are always passed.
        String message = context.getString(R.string.added, PrinterManager.savePrinter(context, ip, 9100, 80));
        helper.showToast(message);
        if (helper.isDialogShowing()) {
            helper.startScan();
        }
    }
}
