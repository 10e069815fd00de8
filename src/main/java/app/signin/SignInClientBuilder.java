/*
 * Builds the client for the public sign-in API. It hands SignInClientImpl the given context,
 * looper, settings and both listeners, together with a bundle that createBundle derives from those
 * same settings.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import internal.ClientSettings;
import signinclient.SignInClientImpl;

final class SignInClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper, ClientSettings clientSettings,
            Object options,
            ApiClient.ConnectionCallbacks connectedListener,
            ApiClient.ConnectionFailedListener connectionFailedListener) {

        // The options must be SignInOptions or null; any other type throws ClassCastException
        // here.
        SignInOptions signInOptions = (SignInOptions) options;
        return new SignInClientImpl(context, looper, true, clientSettings,
                SignInClientImpl.createBundle(clientSettings), connectedListener, connectionFailedListener);
    }
}
