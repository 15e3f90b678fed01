/*
 * Runs its script in the activity's WebView at run time, and both kinds do the same thing. Nothing
 * happens when the view is null, and any exception is swallowed, so a failed script goes
 * unreported.
 */
package unnamed;

import android.webkit.WebView;

import ir.obrario.panel.MainActivity;

public final class EvaluateJsTask implements Runnable {
    public final byte kind;
    public final String script;
    public final MainActivity activity;

    public EvaluateJsTask(MainActivity activity, String script, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.script = script;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {

                MainActivity owner = this.activity;
                String js = this.script;


                try {
                    // The view is read when the task runs, so a view set or cleared after the task
                    // was created is the one used.
                    WebView view = owner.webView;
                    if (view != null) {
                        // Passing null as the callback discards the script's result.
                        view.evaluateJavascript(js, null);
                        return;
                    }

                    return;

                } catch (Exception e) {
                    return;
                }
            }
            // Any kind other than 0 lands here and behaves exactly like case 0.
            default: {
                MainActivity owner = this.activity;
                String js = this.script;


                try {
                    WebView view = owner.webView;
                    if (view != null) {
                        view.evaluateJavascript(js, null);
                        return;
                    }

                    return;

                } catch (Exception e) {
                    return;
                }

            }
        }
    }
}
