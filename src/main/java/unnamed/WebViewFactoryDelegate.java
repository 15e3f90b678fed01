/*
 * WebViewFactory that hands each call on to a factory found in the installed WebView, and says
 * whether it is supported.
 */
package unnamed;

public interface WebViewFactoryDelegate extends WebViewFactory {
    boolean isSupported();
}
