/*
 * Decides whether two public keys hold the same key. Matching algorithm names come first; RSA and
 * EC keys are then compared field by field, and any other pair by its encoded bytes.
 */
package com.lanrilor.certpinning;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

/*
 * Compares public keys by algorithm and key material instead of PublicKey#equals.
 */
class PublicKeyComparator {
    /**
     * Both arguments must be non-null; a null key throws NullPointerException at getAlgorithm.
     */
    static boolean keysEqual(PublicKey first, PublicKey second) {
        if (!first.getAlgorithm().equals(second.getAlgorithm())) {
            return false;
        }
        if (first instanceof RSAPublicKey && second instanceof RSAPublicKey) {
            return rsaKeysEqual((RSAPublicKey) first, (RSAPublicKey) second);
        }
        if (first instanceof ECPublicKey && second instanceof ECPublicKey) {
            return ecKeysEqual((ECPublicKey) first, (ECPublicKey) second);
        }

        // This line is also reached when only one key implements the RSA or EC interface, so such
        // a pair is judged by its encoded bytes alone.
        return Arrays.equals(first.getEncoded(), second.getEncoded());
    }

    private static boolean ecKeysEqual(ECPublicKey first, ECPublicKey second) {
        // The same point on a different curve is not the same key, so order, generator, cofactor
        // and curve are all checked after W.
        if (!first.getW().equals(second.getW())) {
            return false;
        }

        ECParameterSpec firstParams = first.getParams();
        ECParameterSpec secondParams = second.getParams();
        if (!firstParams.getOrder().equals(secondParams.getOrder())) {
            return false;
        }

        if (!firstParams.getGenerator().equals(secondParams.getGenerator())) {
            return false;
        }

        if (firstParams.getCofactor() != secondParams.getCofactor()) {
            return false;
        }

        return firstParams.getCurve().equals(secondParams.getCurve());
    }

    private static boolean rsaKeysEqual(RSAPublicKey first, RSAPublicKey second) {
        // A match needs both fields equal: the same modulus with exponents 3 and 65537 gives
        // false.
        if (!first.getPublicExponent().equals(second.getPublicExponent())) {
            return false;
        }
        return first.getModulus().equals(second.getModulus());
    }
}
