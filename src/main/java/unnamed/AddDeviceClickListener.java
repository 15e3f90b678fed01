/*
 * Handles the confirm tap of an add-device dialog. It trims the host and port fields and checks
 * the host against PrinterManager.devicePattern and the port against 1 to 65535. On success it
 * saves the printer, using the paper width from the radio group, and stores the result in the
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
    public final RadioGroup paperGroup;
    public final RadioButton paper58Button;
    public final ValueHolder pending;
    public final AlertDialog dialog;

    public AddDeviceClickListener(PrinterSetupHelper owner, ValueHolder pending, AlertDialog dialog, EditText hostField, EditText portField, RadioButton paper58Button, RadioGroup paperGroup) {
        this.hostField = hostField;
        this.portField = portField;
        this.owner = owner;
        this.paperGroup = paperGroup;
        this.paper58Button = paper58Button;
        this.pending = pending;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int port;
        PrinterSetupHelper printerSetupHelper = this.owner;
        Context context = printerSetupHelper.activity;
        String host = StringUtils.trim(this.hostField.getText().toString()).toString();
        Integer parsedPort = NumberParser.parseInt(StringUtils.trim(this.portField.getText().toString()).toString());
        if (parsedPort != null) {
            port = parsedPort.intValue();
        } else {
            // An empty or unparseable port becomes 0, which fails the range check below and leads
            // to the bad-ip toast.
            port = 0;
        }
        host.getClass();
        // Both checks must pass: a host the pattern rejects fails even with a valid port, and
        // ports 0 and 65536 fail for any host.
        if (PrinterManager.devicePattern.matches(host) && 1 <= port && port < 65536) {
            // The paper width is 58 when the 58 mm button is the checked radio and 80 for any other
            // choice.
            int widthMm = this.paperGroup.getCheckedRadioButtonId() == this.paper58Button.getId() ? 58 : 80;
            ValueHolder valueHolder = this.pending;
            // The saved result goes into the shared holder, so whoever supplied the holder can
            // read it after the dialog closes; the toast also formats it.
            valueHolder.value = PrinterManager.savePrinter(context, host, port, widthMm);
            String message = context.getString(R.string.added, valueHolder.value);
            message.getClass();
            printerSetupHelper.showToast(message);
            this.dialog.dismiss();
            // The dialog is dismissed first, and scanning restarts only when the helper still
            // reports its own dialog as showing.
            if (printerSetupHelper.isDialogShowing()) {
                printerSetupHelper.startScan();
                return;
            }
            return;
        }
        String message = context.getString(R.string.bad_ip);
        message.getClass();
        printerSetupHelper.showToast(message);
    }
}
