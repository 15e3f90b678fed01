/*
 * Runs one printer action chosen by kind. Kinds 0 and 1 save a width of 58 or 80 for the printer.
 * Kind 2 draws a test bitmap and starts a HostScanTask with it on a new thread. Any other kind
 * deletes the printer from the saved list. Every branch returns Unit.INSTANCE, and all but
 * kind 2 end by calling startScan on the controller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import ir.obrario.panel.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public final class PrinterTask implements Task {
    public final byte kind;
    public final PrinterSetupHelper controller;
    public final PrinterRef printer;

    @Override
    public final Object execute() {
        byte kind = this.kind;
        Unit done = Unit.INSTANCE;
        PrinterRef printer = this.printer;
        PrinterSetupHelper controller = this.controller;
        Object result;
        switch (kind) {
            case 0: {
                PrinterManager.saveWidth(controller.activity, printer.name, 58);
                controller.startScan();
                result = done;
                break;
            }
            case 1: {
                PrinterManager.saveWidth(controller.activity, printer.name, 80);
                controller.startScan();
                result = done;
                break;
            }
            case 2: {
                String type = printer.type;
                boolean isSystem = type.equals("system");
                int w = 576;
                // Builtin printers, and printers that are neither system nor builtin with widthMm
                // of 58 or less, get 384. System printers and the others get 576, so an 80 mm
                // printer of another type stays at 576.
                if (!isSystem && !type.equals("builtin") ? printer.widthMm <= 58 : type.equals("builtin")) {
                    w = 384;
                }

                String name = printer.name;
                float pageSize = (float) w;
                // Height is 62% of the width, truncated: 576 gives 357 and 384 gives 238. Text
                // sizes and positions below are fractions of these so the layout scales with
                // either width.
                int bh = (int) (0.62F * pageSize);
                Bitmap bmp = Bitmap.createBitmap(w, bh, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                c.drawColor(Color.WHITE);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.BLACK);
                p.setTextAlign(Paint.Align.CENTER);
                float cx = pageSize / 2.0F;
                p.setTextSize(0.085F * pageSize);
                p.setTypeface(Typeface.DEFAULT_BOLD);
                float bHm = (float) bh;
                c.drawText("Sample POS", cx, 0.18F * bHm, p);
                p.setTypeface(Typeface.DEFAULT);
                p.setTextSize(pageSize * 0.05F);
                Context context = controller.activity;
                c.drawText(context.getString(R.string.test_title), cx, bHm * 0.32F, p);
                c.drawText(StringUtils.take(36, name), cx, 0.45F * bHm, p);
                // Short date and time style in the default locale.
                String ts = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
                c.drawText(ts, cx, 0.57F * bHm, p);
                p.setTextSize(0.042F * pageSize);
                c.drawText(context.getString(R.string.test_line), cx, 0.7F * bHm, p);
                Paint frame = new Paint();
                frame.setColor(Color.BLACK);
                frame.setStyle(Paint.Style.STROKE);
                frame.setStrokeWidth(3.0F);
                // The frame is inset 4 pixels and ends at 78% of the height, leaving the bottom
                // strip for the tick marks.
                c.drawRect(4.0F, 4.0F, pageSize - 4.0F, bHm * 0.78F, frame);

                // A tick every 8 pixels rises from 2 pixels above the bottom, 5% of the height
                // tall, or 12% at multiples of 80.
                for (int x = 0; x < w; x += 8) {
                    float h = x % 80 == 0 ? 0.12F * bHm : bHm * 0.05F;
                    float barY = bHm - 2.0F;
                    c.drawLine((float) x, barY, (float) x, barY - h, frame);
                }

                (new Thread(new HostScanTask(controller, printer, bmp, (byte) 6))).start();
                result = done;
                break;
            }
            default: {
                Context context = controller.activity;
                String name = printer.name;
                // Keeps every saved entry that differs from the name, so all copies of the name
                // are dropped.
                ArrayList saved = PrinterManager.loadSavedPrinters(context);
                ArrayList remaining = new ArrayList<>();
                int size = saved.size();
                int i = 0;
                while (i < size) {
                    Object entry = saved.get(i);
                    i++;
                    if (!Checks.areEqual((String) entry, name)) {
                        remaining.add(entry);
                    }
                }

                // Writes the filtered list back as a JSON array under "lan" and removes the "w:"
                // key for the name in the same edit; apply() saves without waiting.
                context.getSharedPreferences("printers", Context.MODE_PRIVATE).edit().putString("lan", new JSONArray(remaining).toString()).remove("w:".concat(name)).apply();
                String message = context.getString(R.string.removed);
                controller.showToast(message);
                controller.startScan();
                result = done;
            }
        }
        return result;
    }

    public PrinterTask(PrinterSetupHelper controller, PrinterRef printer, byte kind) {
        this.kind = kind;
        this.controller = controller;
        this.printer = printer;
    }
}
