/*
 * Keys, builders, profile and email scopes, and two Api definitions for sign-in. The public API
 * pairs SignInClientBuilder with CLIENT_KEY, and INTERNAL_API pairs SignInDummyClientBuilder with
 * INTERNAL_CLIENT_KEY.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import api.Api;
import signinclient.SignInClientImpl;

/**
 * Client keys, client builders, scopes and API definitions for signing in.
 */
public final class SignInConstants {

    public static final Api.ClientKey<SignInClientImpl> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.ClientKey<SignInClientImpl> INTERNAL_CLIENT_KEY = new Api.ClientKey<>();


    public static final Api.ClientBuilder<SignInClientImpl, SignInOptions> CLIENT_BUILDER = new SignInClientBuilder();
    static final Api.ClientBuilder<SignInClientImpl, SignInNoOptions> INTERNAL_CLIENT_BUILDER = new SignInDummyClientBuilder();


    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");



    /**
     * Static fields initialize in textual order, so the builder and key must be declared above
     * this line or the Api would receive null.
     */
    public static final Api<SignInOptions> API = new Api<>(
            "SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Api<SignInNoOptions> INTERNAL_API = new Api<>(
            "SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
