/*
 * Reads the package of the WebView that this process loaded, through the framework's hidden
 * android.webkit.WebViewFactory.getLoadedPackageInfo, for releases without a public getter.
 */
package unnamed;

import android.content.pm.PackageInfo;

import java.lang.reflect.InvocationTargetException;

public abstract class WebViewPackages {
    public static int state;

    public static PackageInfo loadCurrentPackage() throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
    }
}
