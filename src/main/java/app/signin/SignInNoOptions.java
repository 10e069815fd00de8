package app.signin;

import api.Api;

/**
 * Options type of the internal sign-in API.
 */
public final class SignInNoOptions implements Api.Options.Optional {

    @Override
    public final boolean equals(Object o) {
        // Throws NullPointerException, so instances must not be compared or used as hash keys.
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
