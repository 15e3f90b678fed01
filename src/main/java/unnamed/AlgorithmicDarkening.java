/*
 * Decides whether algorithmic darkening counts as enabled. It starts from the flag value that
 * DebugAwareFlag gives for the name passed to it, and on older Android releases it also requires
 * the installed WebView package to be new enough.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlgorithmicDarkening extends DebugAwareFlag {
    public final Pattern versionPattern = Pattern.compile("\\A\\d+");

    @Override
    public final boolean isEnabled() {
        boolean enabled = super.isEnabled();
        // The WebView version is checked only below API 29. From 29 up, and whenever the base flag
        // is off, the base result is returned unchanged.
        if (enabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int loaderState = WebViewPackages.state;
            PackageInfo webViewPackage;
            // API 26 and up have a public getter for the WebView package. Older releases go
            // through WebViewPackages, and any reflection failure leaves the package null, so the
            // flag reads as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webViewPackage = WebView.getCurrentWebViewPackage();
            } else {
                webViewPackage = null;
                try {
                    webViewPackage = WebViewPackages.loadCurrentPackage();
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // The package stays unknown.
                }
            }
            if (webViewPackage == null) {
                return false;
            }
            // The pattern takes only the digits at the very start of versionName: "105.0.1" yields
            // 105 and passes, "104.9" fails, and a name starting with a non-digit never matches.
            Matcher matcher = this.versionPattern.matcher(webViewPackage.versionName);
            if (matcher.find()) {
                int version = Integer.parseInt(webViewPackage.versionName.substring(matcher.start(), matcher.end()));
                return version >= 105;
            }
            return false;
        }

        return enabled;
    }

    public AlgorithmicDarkening() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }
}
