package com.lanrilor.certpinning;

/**
 * The trust a message asks for in place of its {@link TrustSpecs}: the platform's own trust, or
 * the chain checked against the bundled trust-service root.
 */
public enum TrustType {
    /**
     * Declaration order sets ordinal(), so new constants belong at the end.
     */
    DEFAULT,
    TRUST_WITH_AW_ROOT
}
