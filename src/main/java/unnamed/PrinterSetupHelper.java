/*
 * Builds parts of the printer setup UI on MainActivity: full-width buttons, dp-to-pixel scaling,
 * labels for printer kinds and long toasts. showAddNetworkDialog puts an IP, port and paper-width
 * form in an AlertDialog. It gives the fields, the dialog and a ValueHolder to
 * PrinterDialogShowListener, and gives the same holder and the StoreWriter to DismissListener.
 * startScan runs a LogUploader, built on this helper, on its own thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import java.util.ArrayList;

public final class PrinterSetupHelper {
    public final MainActivity activity;
    public AlertDialog dialog;
    public LinearLayout container;
    public final ArrayList items = new ArrayList<>();
    /**
     * Density is read once, in the constructor, and toPx always scales by this stored value.
     */
    public final float density;

    public PrinterSetupHelper(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.density = mainActivity.getResources().getDisplayMetrics().density;
    }

    /**
     * Takes a string resource id and a ClickAction. The button fills the width, wraps its height
     * and has a 4 dp top margin, but it isn't added to any layout here.
     */
    public final Button addButton(int i, ClickAction action) {
        Button button = new Button(this.activity);
        button.setText(i);
        button.setAllCaps(false);
        button.setOnClickListener(new ClickDispatcher(action, (byte) 0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = toPx(4);
        button.setLayoutParams(layoutParams);
        return button;
    }

    public final void showAddNetworkDialog(StoreWriter storeWriter) {
        // objectRef is shared by the show and dismiss listeners, so both work on the same holder.
        final ValueHolder objectRef = new ValueHolder();
        final MainActivity mainActivity = this.activity;
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(toPx(22), toPx(8), toPx(22), 0);
        String prefix = PanelUtils.getLocalIpPrefix(mainActivity);
        final EditText editText = new EditText(mainActivity);
        editText.setHint(mainActivity.getString(R.string.ip_hint));
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // Addresses and port numbers stay left to right in right-to-left locales.
        editText.setTextDirection(View.TEXT_DIRECTION_LTR);
        editText.setSingleLine();
        // Example: a prefix P prefills the field with "P." and puts the cursor at the end; an
        // empty prefix leaves the field blank so only the hint shows.
        if (prefix.length() > 0) {
            editText.setText(prefix + ".");
            editText.setSelection(editText.getText().length());
        }
        final EditText editText2 = new EditText(mainActivity);
        editText2.setHint(mainActivity.getString(R.string.port_hint));
        // The port starts at 9100.
        editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText2.setTextDirection(View.TEXT_DIRECTION_LTR);
        editText2.setSingleLine();
        editText2.setText("9100");
        RadioGroup radioGroup = new RadioGroup(mainActivity);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        final RadioButton radioButton = new RadioButton(mainActivity);
        radioButton.setId(View.generateViewId());
        radioButton.setText(R.string.paper_58);
        RadioButton radioButton2 = new RadioButton(mainActivity);
        radioButton2.setId(View.generateViewId());
        radioButton2.setText(R.string.paper_80);
        radioGroup.addView(radioButton);
        radioGroup.addView(radioButton2);
        // The paper_80 button is checked by default.
        radioGroup.check(radioButton2.getId());
        linearLayout.addView(editText);
        linearLayout.addView(editText2);
        linearLayout.addView(radioGroup);
        // The Add button gets no click listener here; PrinterDialogShowListener receives the
        // dialog and the fields once the dialog is shown.
        AlertDialog create = new AlertDialog.Builder(mainActivity).setTitle(R.string.add_network).setView(linearLayout).setPositiveButton(R.string.add, null).setNegativeButton(R.string.cancel, null).setOnDismissListener(new DismissListener(storeWriter, objectRef)).create();
        Window window = create.getWindow();
        if (window != null) {
            // The keyboard opens together with the dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        create.setOnShowListener(new PrinterDialogShowListener(this, objectRef, create, editText, editText2, radioButton, radioGroup));
        create.show();
        editText.requestFocus();
    }

    public final boolean isDialogShowing() {
        Dialog dialog = this.dialog;
        // True only when the dialog field is set and that dialog is currently showing.
        return dialog != null && dialog.isShowing();
    }

    public final String kindLabel(String str) {
        int i2;
        // The label is chosen by hash code and then confirmed with equals, so unknown kinds and
        // hash collisions get kind_system. A null str throws NullPointerException.
        switch (str.hashCode()) {
            case 3154:
                if (str.equals("bt")) {
                    i2 = R.string.kind_bt;
                    break;
                } else {
                    i2 = R.string.kind_system;
                    break;
                }
            case 106905:
                if (str.equals("lan")) {
                    i2 = R.string.kind_lan;
                    break;
                } else {
                    i2 = R.string.kind_system;
                    break;
                }
            case 116100:
                if (str.equals("usb")) {
                    i2 = R.string.kind_usb;
                    break;
                } else {
                    i2 = R.string.kind_system;
                    break;
                }
            case 230960163:
                if (str.equals("builtin")) {
                    i2 = R.string.kind_builtin;
                    break;
                } else {
                    i2 = R.string.kind_system;
                    break;
                }
            default:
                i2 = R.string.kind_system;
                break;
        }
        return this.activity.getString(i2);
    }

    public final int toPx(int i) {
        // Truncates toward zero: with density 2.75, toPx(22) gives 60.5, which becomes 60.
        return (int) (i * this.density);
    }

    public final void startScan() {
        // Each call starts a new thread.
        Thread thread = new Thread(new LogUploader(this, (byte) 2));
        thread.start();
    }

    public final void showToast(String str) {
        Toast.makeText(this.activity, str, Toast.LENGTH_LONG).show();
    }
}
