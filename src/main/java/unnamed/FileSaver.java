/*
 * Decodes a Base64 payload and writes the bytes as a file named by the caller into a Downloads
 * location, then reports the outcome to the activity. On API 29 and above the file is inserted
 * through the MediaStore Downloads collection. Below that it is written directly, either into the
 * shared Downloads folder or into the app's own Downloads folder, falling back to internal
 * storage. Any exception is logged and leaves the result false. Either way, a PageTask carrying
 * the success flag and file name is posted to the activity's main handler, so the UI update runs
 * on the main thread.
 */
package unnamed;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import ir.obrario.panel.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class FileSaver implements Runnable {
   public final String encodedData;
   public final MainActivity activity;
   public final boolean usePublicDownloads;
   public final String fileName;
   public final String mimeType;

   public FileSaver(String encodedData, MainActivity activity, boolean usePublicDownloads, String fileName, String mimeType) {
      super();
      this.encodedData = encodedData;
      this.activity = activity;
      this.usePublicDownloads = usePublicDownloads;
      this.fileName = fileName;
      this.mimeType = mimeType;
   }

   @Override
   public final void run() {
      String encoded = this.encodedData;
      String name = this.fileName;
      String mime = this.mimeType;
      boolean saved = false;
      try {
         // Malformed input throws here and skips all writing.
         byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
         // On this branch usePublicDownloads is not read; the file always goes to the shared
         // Downloads collection under the given display name and MIME type.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("mime_type", mime);
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
            Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
               throw new IllegalStateException("insert");
            }

            OutputStream stream = activity.getContentResolver().openOutputStream(uri);
            // Turns a null stream into a NullPointerException, which the outer catch reports as a
            // failed save.
            stream.getClass();
            try {
               stream.write(bytes);
            } catch (Throwable failure) {
               // Closes the stream before rethrowing, so a failed write does not leave it open;
               // the outer catch then logs it.
               DbUtils.closeQuietly(stream, failure);
               throw failure;
            }
            stream.close();
         } else {
            File directory;
            if (this.usePublicDownloads) {
               directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
               directory.mkdirs();
            } else {
               directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
               // getExternalFilesDir returns null when external storage is unavailable, so
               // internal storage is used instead.
               if (directory == null) {
                  directory = activity.getFilesDir();
               }
            }

            File target = new File(directory, name);
            // Rejects names that resolve outside the chosen directory; for example, "../x"
            // canonicalizes to the parent folder and fails the prefix check.
            if (!target.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
               throw new IllegalArgumentException("name");
            }

            FileOutputStream stream = new FileOutputStream(target);
            try {
               stream.write(bytes);
            } catch (Throwable failure) {
               DbUtils.closeQuietly(stream, failure);
               throw failure;
            }
            stream.close();
         }

         saved = true;
      } catch (Exception e) {
         Log.e("PanelApp", "saveBytes: " + e.getMessage());
      }

      // Runs after both success and failure, so the activity is always told the outcome.
      activity.mainHandler.post(new PageTask(activity, saved, name, (byte) 1));
   }
}
