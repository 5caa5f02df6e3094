/*
 * Carries the settings for one SCEP enrollment request. Instances come only from the nested
 * Builder: its constructor takes the enrollment URL, challenge and subject name, its chained
 * setters adjust the optional values, and build() copies everything into the private constructor.
 * The model itself exposes getters only.
 */
package com.lanrilor.sdk.certificate.scep;

/**
 * POJO representing info that is used to perform SCEP enrollment.
 *
 * Note: Any value that is not set will be assigned to the corresponding enrollment parameter
 * associated with the class.
 */
public class SCEPEnrollmentDataModel {

    private String enrollmentUrl;
    private String challenge;
    private String subjectName;
    private String subjectAlternativeName;
    /**
     * Passed unchanged into the native enrollment parameters by SCEPEnrollmentSWIGWrapper; no
     * range check is made here.
     */
    private int keyUsageFlags;
    private int keySize;
    private String keyType;

    public String getChallenge() { return challenge; }

    public String getEnrollmentUrl() { return enrollmentUrl; }

    public int getKeySize() { return keySize; }

    public String getKeyType() { return keyType; }

    public int getKeyUsageFlags() { return keyUsageFlags; }

    public String getSubjectAlternativeName() { return subjectAlternativeName; }

    public String getSubjectName() { return subjectName; }

    /**
     * Private, so every instance is created by Builder.build() and starts from the builder's
     * defaults.
     */
    private SCEPEnrollmentDataModel(String enrollmentUrl, String challenge, String subjectName,
                                    String subjectAlternativeName, int keyUsageFlags, int keySize,
                                    String keyType) {
        this.enrollmentUrl = enrollmentUrl;
        this.challenge = challenge;
        this.subjectName = subjectName;
        this.subjectAlternativeName = subjectAlternativeName;
        this.keyUsageFlags = keyUsageFlags;
        this.keySize = keySize;
        this.keyType = keyType;
    }

    public static class Builder {
        private String enrollmentUrl;
        private String challenge;
        private String subjectName;
        /**
         * These defaults apply when a setter is never called: new Builder(url, challenge,
         * name).build() gives an empty alternative name, flags 0, key size 2048 and key type RSA.
         */
        private String subjectAlternativeName = "";
        private int keyUsageFlags = 0;
        private int keySize = 2048;
        private String keyType = "RSA";

        public Builder (String enrollmentUrl, String challenge, String subjectName) {
            this.enrollmentUrl = enrollmentUrl;
            this.challenge = challenge;
            this.subjectName = subjectName;
        }

        /**
         * Copies the builder's current values, so setter calls made afterwards affect only later
         * builds, not models already returned.
         */
        public SCEPEnrollmentDataModel build() {
            return new SCEPEnrollmentDataModel(this.enrollmentUrl, this.challenge, this.subjectName,
                    this.subjectAlternativeName, this.keyUsageFlags, this.keySize, this.keyType);
        }

        /**
         * Each setter stores the value as given, without validation, and returns this so calls can
         * be chained.
         */
        public Builder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        public Builder setKeyType(String keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setKeyUsageFlags(int keyUsageFlags) {
            this.keyUsageFlags = keyUsageFlags;
            return this;
        }

        public Builder setSubjectAlternativeName(String subjectAlternativeName) {
            this.subjectAlternativeName = subjectAlternativeName;
            return this;
        }
    }
}
