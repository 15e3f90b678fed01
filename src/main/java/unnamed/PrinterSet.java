/*
 * Set of the names from WebViewProviderHolder.provider, built once when the class loads.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PrinterSet {
    public static final HashSet printerNames = new HashSet(Arrays.asList(WebViewProviderHolder.provider.getSupportedFeatures()));
}
