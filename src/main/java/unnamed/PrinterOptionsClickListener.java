/*
 * Click handler that opens a per-printer action menu. It pairs each label with a PrinterTask whose
 * byte code picks the action. Codes 0 and 1 are the two paper widths, offered unless the type is
 * "system". Code 2 is the test print, always offered. Code 3 is removal, offered only for "lan"
 * printers. For example, a "lan" printer gets four entries and a "system" printer gets one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import ir.obrario.panel.R;

import java.util.ArrayList;

public final class PrinterOptionsClickListener implements View.OnClickListener {
   public final PrinterSetupHelper holder;
   public final PrinterRef printer;

   public PrinterOptionsClickListener(PrinterSetupHelper holder, PrinterRef printer) {
      super();
      this.holder = holder;
      this.printer = printer;
   }

   @Override
   public final void onClick(View v) {
      Context context = this.holder.activity;
      ArrayList<KeyValue> items = new ArrayList<>();
      if(!this.printer.type.equals("system")) {
         items.add(new KeyValue(context.getString(R.string.paper_58), new PrinterTask(this.holder, this.printer, (byte)0)));
         items.add(new KeyValue(context.getString(R.string.paper_80), new PrinterTask(this.holder, this.printer, (byte)1)));
      }

      items.add(new KeyValue(context.getString(R.string.test_print), new PrinterTask(this.holder, this.printer, (byte)2)));
      if(this.printer.type.equals("lan")) {
         items.add(new KeyValue(context.getString(R.string.remove), new PrinterTask(this.holder, this.printer, (byte)3)));
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(this.printer.name);
      // Copies the labels in list order, so the index of the tapped dialog row is also the index
      // of its KeyValue in items.
      ArrayList<String> labels = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(items, 10));
      int size = items.size();
      int i = 0;
      while(i < size) {
         Object item = items.get(i);
         i++;
         labels.add((String)((KeyValue)item).key);
      }

      // BatteryDialogOkListener receives the same items list and resolves the chosen row against
      // it; cancel just dismisses the dialog.
      builder.setItems(labels.toArray(new String[0]), new BatteryDialogOkListener(items, (byte)1)).setNegativeButton(R.string.cancel, null).show();
   }
}
