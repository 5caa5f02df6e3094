/*
 * Holds the settings for when a client TLS certificate should be rotated: how long before expiry,
 * a percentage, and a minimum validity period. Instances are made only through Builder, which
 * starts from defaults and copies its values into the private constructor; nothing checks the
 * values for range.
 */
package com.lanrilor.mutualtls;

/*
    CertificateRenewalPolicy is a parametrized configuration for controlling how the TLS client certificate lifecycle is
    managed.
 */
public class CertificateRenewalPolicy {
    // This is the amount of time before the certificate expiration, at which the certificate
    // will actually be renewed.
    private long rotateCertBeforeExpMillis;
    /**
     * Stored as an int but handed out by getRotatePercentage as a float, so 67 comes back as 67.0.
     */
    private int rotatePercentage;
    private long minCertValidityPeriodMillis;

    private CertificateRenewalPolicy(Builder builder) {
        this.rotateCertBeforeExpMillis = builder.rotateCertBeforeExpMillis;
        this.rotatePercentage = builder.rotatePercentage;
        this.minCertValidityPeriodMillis = builder.minCertValidityPeriodMillis;
    }

    public long getMinCertValidityPeriodMillis() {
        return minCertValidityPeriodMillis;
    }

    public long getRotateCertBeforeExpMillis() {
        return rotateCertBeforeExpMillis;
    }

    /**
     * Widens the int field to float; callers see whole numbers only.
     */
    public float getRotatePercentage() {
        return rotatePercentage;
    }

    // Only rotateCertBeforeExpMillis and rotatePercentage take part in equality
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (other == null || CertificateRenewalPolicy.class != other.getClass()) return false;

        CertificateRenewalPolicy otherPolicy = (CertificateRenewalPolicy) other;

        // minCertValidityPeriodMillis is left out of equality, so two policies differing only
        // there are equal.
        return rotateCertBeforeExpMillis == otherPolicy.rotateCertBeforeExpMillis
                && rotatePercentage == otherPolicy.rotatePercentage;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low 32 bits, then mixes in
        // rotatePercentage. hashCode uses the same two fields as equals, so equal policies hash
        // alike.
        int result = (int) (rotateCertBeforeExpMillis ^ (rotateCertBeforeExpMillis >>> 32));
        result = 31 * result + rotatePercentage;
        return result;
    }

    @Override
    public String toString() {
        return "CertificateRenewalPolicy{" +
                "rotateCertBeforeExpMillis=" + rotateCertBeforeExpMillis +
                ", minCertValidityPeriodMillis=" + minCertValidityPeriodMillis +
                ", rotatePercentage=" + rotatePercentage +
                '}';
    }

    public static class Builder {
        /**
         * 90 days in milliseconds: 90 × 86,400,000 = 7,776,000,000.
         */
        private long rotateCertBeforeExpMillis = 7776000000L; // 90 days
        private int rotatePercentage = 67;

        /**
         * 180 days in milliseconds: 180 × 86,400,000 = 15,552,000,000.
         */
        private long minCertValidityPeriodMillis = 15552000000L; // 180 days

        public Builder setMinCertValidityPeriodMillis(long minCertValidityPeriodMillis) {
            this.minCertValidityPeriodMillis = minCertValidityPeriodMillis;
            return this;
        }

        public Builder setRotateCertBeforeExpMillis(long rotateCertBeforeExpMillis) {
            this.rotateCertBeforeExpMillis = rotateCertBeforeExpMillis;
            return this;
        }

        public Builder setRotatePercentage(int rotatePercentage) {
            this.rotatePercentage = rotatePercentage;
            return this;
        }

        /**
         * Each build makes a new policy from the builder's current values, so one builder can
         * produce several policies.
         */
        public CertificateRenewalPolicy build() {
            return new CertificateRenewalPolicy(this);
        }
    }
}
