/*
 * Contract for a sign-in client built on Api.Client, adding session teardown, delivery of an
 * account result, and callback registration.
 */
package app.signin;

import api.Api;
import internal.AccountAccessor;
import signinclient.SignInCallbacks;

public interface SignInClient extends Api.Client {

    public void disconnect();

    public void signOut();

    void handleResult(AccountAccessor result, boolean ignored);

    void setCallbacks(SignInCallbacks callbacks);

}
