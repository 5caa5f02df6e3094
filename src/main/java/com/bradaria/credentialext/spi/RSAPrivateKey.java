/*
 * A private key type that also exposes an alias string.
 */
package com.bradaria.credentialext.spi;

import java.security.PrivateKey;

public interface RSAPrivateKey extends PrivateKey{

    String getKeyAlias();
}
