/*
 * Wires the add-printer dialog's confirm button once the dialog is on screen, handing the two text
 * fields, the mode radio group and its default choice to an AddDeviceClickListener. AlertDialog
 * buttons only exist after show, which is why this runs as an OnShowListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** attaches the click handler to the add-printer dialog's positive button once it is shown. */
public final class PrinterDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText firstInput;
    public final EditText secondInput;
    public final PrinterSetupHelper printerUi;
    public final RadioGroup modeGroup;
    public final RadioButton defaultRadio;
    public final ValueHolder owner;

    public PrinterDialogShowListener(PrinterSetupHelper printerUi, ValueHolder owner, AlertDialog dialog, EditText firstInput, EditText secondInput, RadioButton defaultRadio, RadioGroup modeGroup) {
        this.dialog = dialog;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.printerUi = printerUi;
        this.modeGroup = modeGroup;
        this.defaultRadio = defaultRadio;
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // A plain OnClickListener on the button replaces the dialog's own handler, so a press no
        // longer dismisses the dialog by itself.
        Button buttonPositive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        AddDeviceClickListener addDeviceClickListener = new AddDeviceClickListener(
                this.printerUi,
                this.owner,
                this.dialog,
                this.firstInput,
                this.secondInput,
                this.defaultRadio,
                this.modeGroup
        );
        buttonPositive.setOnClickListener(addDeviceClickListener);
    }

}
