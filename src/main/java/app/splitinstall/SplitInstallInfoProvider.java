/*
 * Holds a Context and that context's package name, read once at construction. The package-private
 * constructor means instances are created within this package, for example by
 * SplitInstallInfoProviderFactory.
 */
package app.splitinstall;

import android.content.Context;

import splitcore.Logger;

public final class SplitInstallInfoProvider {

    private static final Logger LOGGER = new Logger("SplitInstallInfoProvider");

    private final Context context;

    private final String packageName;

    SplitInstallInfoProvider(final Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }
}
