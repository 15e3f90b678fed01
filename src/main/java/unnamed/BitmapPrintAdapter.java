/*
 * Print document of one page that holds the bitmap, scaled to fit the page's printable area and
 * centred, for Android's print framework.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;

/**
 * Renders the bitmap as a one-page PDF for Android's print framework. onLayout stores the chosen
 * print attributes and reports one photo page; onWrite builds the PDF from those stored
 * attributes, so it depends on a finished onLayout having run first. The bitmap is scaled to fit
 * the page's content area whole and is centred there.
 */
public final class BitmapPrintAdapter extends PrintDocumentAdapter {
    public final Context context;
    public final Bitmap bitmap;
    public PrintAttributes attributes;

    public BitmapPrintAdapter(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout returns before storing attributes, so they keep the last finished
        // layout's value.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        this.attributes = newAttributes;
        // The second argument reports a changed layout only when the new attributes differ from
        // the old ones.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder("image.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), !newAttributes.equals(oldAttributes));
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        PrintedPdfDocument document = new PrintedPdfDocument(this.context, this.attributes);
        try {
            PdfDocument.Page page = document.startPage(0);
            Canvas canvas = page.getCanvas();
            Rect area = page.getInfo().getContentRect();
            // The smaller ratio keeps both sides inside the area: a 1000x1000 bitmap in a 500x800
            // area gives scale 0.5, so it is drawn at 500x500 with top offset (800 - 500) / 2 =
            // 150.
            float scale = Math.min((float) area.width() / this.bitmap.getWidth(), (float) area.height() / this.bitmap.getHeight());
            int w = (int) (this.bitmap.getWidth() * scale);
            int h = (int) (this.bitmap.getHeight() * scale);
            int left = area.left + (area.width() - w) / 2;
            int top = area.top + (area.height() - h) / 2;
            // Paint flag 3 combines anti-aliasing and bitmap filtering for smoother scaling.
            canvas.drawBitmap(this.bitmap, null, new Rect(left, top, left + w, top + h), new Paint(3));
            document.finishPage(page);
            FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
            document.writeTo(out);
            out.flush();
            // There is only one page, so the whole document is reported, whatever range was asked
            // for.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            document.close();
        }
    }
}
