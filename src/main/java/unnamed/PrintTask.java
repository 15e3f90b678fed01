/*
 * Sends a bitmap to the Android print framework as a monochrome ISO A4 job through
 * BitmapPrintAdapter. The job name is the activity's taskTitle, or "Demo Panel" when that title is
 * null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;

import ir.obrario.panel.MainActivity;

public final class PrintTask implements Runnable {
  public final byte kind;
  public final MainActivity activity;
  public final Bitmap bitmap;

  public PrintTask(MainActivity activity, Bitmap bitmap, byte kind) {
    this.kind = kind;
    this.activity = activity;
    this.bitmap = bitmap;
  }

  @Override
  public final void run() {
    // A null taskTitle falls back to the fixed label, so the job name passed to print is never
    // null.
    String name = activity.taskTitle != null ? activity.taskTitle : "Demo Panel";
    final PrintManager pm = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
    final PrintAttributes attrs = new PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME).build();
        switch (kind){
          case 0: pm.print(name, new BitmapPrintAdapter(activity, bitmap), attrs); return;
          default: pm.print(name, new BitmapPrintAdapter(activity, bitmap), attrs); return;
        }
  }
}
