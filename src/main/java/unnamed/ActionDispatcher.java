/*
 * Runs one of several small actions chosen by a byte kind, applying the captured target to the
 * value passed in. Kinds 1 and 2 drive a USB thermal printer, kind 3 pushes a sync status into the
 * activity's web page, and kind 4 stores a database wrapper in a holder. Kind 7 wraps a SQL
 * statement and forwards it to another dispatcher, and the default kind binds recorded arguments
 * onto a statement. Kind 5 always throws, and kind 6 returns the result of a ClickAction.
 */
package unnamed;

import android.graphics.Bitmap;

import com.common.apiutil.printer.UsbThermalPrinter;

import ir.obrario.panel.MainActivity;

public final class ActionDispatcher implements Transform {
   public final byte kind;
   public final Object target;

   public ActionDispatcher(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object apply(Object value) {
      Unit done = Unit.INSTANCE;
      switch(kind) {
      case 0:
         // This is an identity test, so a collection that contains itself prints a marker instead
         // of recursing forever while building its string.
         if (value == target) {
            return "(this Collection)";
         }

         return String.valueOf(value);
      case 1:
         Bitmap logo = (Bitmap)target;
         UsbThermalPrinter logoPrinter = (UsbThermalPrinter)value;
         logoPrinter.printLogo(logo, false);
         // Paper is fed after the logo so the next printed output does not start on top of it.
         logoPrinter.walkPaper(12);
         return done;
      case 2:
         byte[] command = (byte[])target;
         UsbThermalPrinter commandPrinter = (UsbThermalPrinter)value;
         commandPrinter.EscPosCommandExe(command);
         return done;
      case 3:
         MainActivity activity = (MainActivity)target;
         SyncStatus status = (SyncStatus)value;
         // The && guard means the call does nothing if the page has not defined window.__fsSync.
         String script = "window.__fsSync&&window.__fsSync(" + status.toJson() + ")";
         // The script is posted to the activity's handler, so it runs on the thread that handler
         // serves rather than the caller's.
         activity.mainHandler.post(new EvaluateJsTask(activity, script, (byte)0));
         return done;
      case 4:
         TransactionHolder holder = (TransactionHolder)target;
         holder.wrapper = (DatabaseWrapper)value;
         return done;
      case 5:
         throw new OperationNotImplementedError(0);
      case 6:
         return ((ClickAction)target).run();
      case 7:
         SqlStatement boundStatement = (SqlStatement)value;
         ((ActionDispatcher)target).apply(new StatementAction(boundStatement, (byte)0));
         return done;
      default:
         SqliteStatement source = (SqliteStatement)target;
         SqlStatement statement = (SqlStatement)value;
         // Types 1 to 5 bind NULL, long, double, text and blob, and any other type leaves that
         // position unbound. For example, count 2 with types[1]=2 and types[2]=4 gives bindLong(1,
         // longs[1]) and then bindText(2, strings[2]). The arrays are read from index 1 up to
         // count, and a count below 1 binds nothing.
         int count = source.argCount;
         // Binds each recorded argument (1-based) by its recorded type.
         if (1 <= count) {
            int index = 1;

            while(true) {
               int type = source.types[index];
               if (type != 1) {
                  if (type != 2) {
                     if (type != 3) {
                        if (type != 4) {
                           if (type == 5) {
                              byte[] blob = source.blobs[index];
                              if (blob == null) {
                                 // A null blob is reported through Preconditions.throwIllegalArgument
                                 // rather than bound as NULL; only type 1 binds NULL.
                                 Preconditions.throwIllegalArgument("Required value was null.");
                                 return null;
                              }
                              statement.bindBlob(index, blob);
                           }
                        } else {
                           String text = source.strings[index];
                           if (text == null) {
                              Preconditions.throwIllegalArgument("Required value was null.");
                              return null;
                           }
                           statement.bindText(index, text);
                        }
                     } else {
                        statement.bindDouble(index, source.doubles[index]);
                     }
                  } else {
                     statement.bindLong(index, source.longs[index]);
                  }
               } else {
                  statement.bindNull(index);
               }

               if (index == count) {
                  return done;
               }

               ++index;
            }
         }

         return done;
      }
   }
}
