/*
 * Handles the confirm tap of an add-device dialog. It trims the host and port fields and checks
 * the host against PrinterManager.devicePattern and the port against 1 to 65535. On success it
 * saves the printer, using a mode value picked from the radio group, and stores the result in the
 * shared ValueHolder. It then shows a toast, dismisses the dialog and restarts scanning if the
 * helper dialog is still showing. On failure it shows the bad-ip toast and leaves the dialog open.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.obrario.panel.R;

public final class AddDeviceClickListener implements View.OnClickListener {
    public final EditText hostField;
    public final EditText portField;
    public final PrinterSetupHelper owner;
    public final RadioGroup modeGroup;
    public final RadioButton httpsButton;
    public final ValueHolder pending;
    public final AlertDialog dialog;

    public AddDeviceClickListener(PrinterSetupHelper owner, ValueHolder pending, AlertDialog dialog, EditText hostField, EditText portField, RadioButton httpsButton, RadioGroup modeGroup) {
        this.hostField = hostField;
        this.portField = portField;
        this.owner = owner;
        this.modeGroup = modeGroup;
        this.httpsButton = httpsButton;
        this.pending = pending;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int intValue;
        PrinterSetupHelper printerSetupHelper = this.owner;
        Context context = printerSetupHelper.activity;
        String obj = StringUtils.trim(this.hostField.getText().toString()).toString();
        Integer parseInt = NumberParser.parseInt(StringUtils.trim(this.portField.getText().toString()).toString());
        if (parseInt != null) {
            intValue = parseInt.intValue();
        } else {
            // An empty or unparseable port becomes 0, which fails the range check below and leads
            // to the bad-ip toast.
            intValue = 0;
        }
        obj.getClass();
        // Both checks must pass: a host the pattern rejects fails even with a valid port, and
        // ports 0 and 65536 fail for any host.
        if (PrinterManager.devicePattern.matches(obj) && 1 <= intValue && intValue < 65536) {
            // The fourth argument to savePrinter is 58 when the https button is the checked radio
            // and 80 for any other choice.
            int i = this.modeGroup.getCheckedRadioButtonId() == this.httpsButton.getId() ? 58 : 80;
            ValueHolder valueHolder = this.pending;
            // The saved result goes into the shared holder, so whoever supplied the holder can
            // read it after the dialog closes; the toast also formats it.
            valueHolder.value = PrinterManager.savePrinter(context, obj, intValue, i);
            String string = context.getString(R.string.added, valueHolder.value);
            string.getClass();
            printerSetupHelper.showToast(string);
            this.dialog.dismiss();
            // The dialog is dismissed first, and scanning restarts only when the helper still
            // reports its own dialog as showing.
            if (printerSetupHelper.isDialogShowing()) {
                printerSetupHelper.startScan();
                return;
            }
            return;
        }
        String string2 = context.getString(R.string.bad_ip);
        string2.getClass();
        printerSetupHelper.showToast(string2);
    }
}
