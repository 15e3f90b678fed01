/*
 * Builds, once at class load, a list holding the single ServiceProvider by passing its iterator
 * through ProviderIterator and ProviderIterable. A failure while creating the provider surfaces as
 * ServiceConfigurationError, keeping the original message and cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ServiceRegistry {
    public static final List services;

    static {
        Iterator iterator;
        try {
            iterator = Arrays.asList(new ServiceProvider[]{new ServiceProvider()}).iterator();
        } catch (Throwable throwable) {
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }

        services = CollectionConversions.toList(new ProviderIterable(new ProviderIterator(iterator)));
    }
}
