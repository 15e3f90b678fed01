/*
 * Resolves, once at class load, the factory used for WebView provider features. It casts a
 * reflected provider-factory handler to the boundary interface, or falls back to PanelSession's
 * incompatible-WebView factory when the provider class cannot be found.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderHolder {
  public static final WebViewFactory provider;

  static {
    WebViewFactory factory;
    resolve: {
      final InvocationHandler handler;
      try {
        handler = InvocationHandlers.getProviderFactory();
      } catch (final IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        // Any other reflection failure aborts static initialisation, so the first use of this
        // class throws ExceptionInInitializerError.
        throw new RuntimeException(e);
      } catch (final ClassNotFoundException e) {
        // پیاده‌سازی پشتیبان وقتی کلاس provider در دسترس نیست
        factory = PanelSession.WEBVIEW_FACTORY;
        break resolve;
      }
      factory = new Decision((WebViewProviderFactoryBoundaryInterface) ReportHelpers.createProxy(
          WebViewProviderFactoryBoundaryInterface.class, handler), (byte)7);
    }
    provider = factory;
  }
}
