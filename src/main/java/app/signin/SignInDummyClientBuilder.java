/*
 * Client builder of the internal sign-in API. It casts the options to SignInNoOptions and reads
 * the SignInClientImpl version, then throws NullPointerException, so it never returns a client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import internal.ClientSettings;
import signinclient.SignInClientImpl;

final class SignInDummyClientBuilder extends Api.ClientBuilder {
    @Override
    public final Api.Client buildClient(
            final Context context, Looper looper,
            final ClientSettings clientSettings, final Object options,
            ApiClient.ConnectionCallbacks connectedListener, ApiClient.ConnectionFailedListener connectionFailedListener) {
        SignInNoOptions noOptions = (SignInNoOptions) options;
        int version = SignInClientImpl.version;
        throw null;
    }
}
