/*
 * Provider that creates a new SplitInstallInfoProvider on each get call, built from the object its
 * supplier returns. That object must be a Context, or the cast throws ClassCastException.
 */
package app.splitinstall;

import android.content.Context;

import splitcore.Provider;

public final class SplitInstallInfoProviderFactory implements Provider {

    private final Provider contextSupplier;

    public SplitInstallInfoProviderFactory(Provider contextSupplier) {
        this.contextSupplier = contextSupplier;
    }

    @Override
    public final Object get() {
        final Context context = (Context) contextSupplier.get();
        return new SplitInstallInfoProvider(context);
    }
}
