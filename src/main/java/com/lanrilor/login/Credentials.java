package com.lanrilor.login;

/**
 * The name the SDK's cached-credential step uses for {@link Credentials2}.
 */
public class Credentials extends Credentials2 {

    /**
     * The password array is kept as given, so wiping the caller's array wipes this one.
     */
    public Credentials(String username, char[] password) {
        super(username, password);
    }
}
