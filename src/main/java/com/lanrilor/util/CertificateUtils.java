package com.lanrilor.util;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

/**
 * Helpers for parsing X.509 certificates and validating certificate chains.
 */
public class CertificateUtils {

    /**
     *
     * @param clientCertificate is the certificate to check validity of.
     * @return true if the certificate is currently valid, false in all other cases.
     */
    public static boolean isCurrentlyValid(X509Certificate clientCertificate) {
        if (clientCertificate == null)
            return false;

        try {
            // Checks against the current device clock, so a wrong clock gives a wrong answer.
            clientCertificate.checkValidity();
            return true;
        } catch (CertificateExpiredException e) {
            AppLogger.errorWithTagAndThrowable("CertificateUtils", "Certificate Expired", e);
        } catch (CertificateNotYetValidException e) {
            AppLogger.warnWithTagAndThrowable("CertificateUtils", "Certificate not yet valid: ", e);
        }
        return false;
    }

    /**
     * Method to parse byte array to X.509 certificate.
     * Should be preferred if the input bytes are a single X.509 certificate.
     *
     * @param bytes array containing X.509 certificate data
     * @return the certificate, or null if the bytes are empty or cannot be parsed
     */
    public static X509Certificate parseCertificate(final byte[] bytes) {
        if (ArrayUtils.isEmpty(bytes)) {
            return null;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Only the first certificate in the bytes is read; any further ones are ignored.
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            AppLogger.errorWithTagAndThrowable("CertificateUtils", "Error during X.509 certificate generation", e);
            return null;
        }
    }

    /**
     * Method to parse byte array to X.509 certificate[].
     *
     * @param bytes array containing X.509 certificate data
     * @return the certificates, or null if the bytes are empty or cannot be parsed
     */
    public static Collection<X509Certificate> parseCertificates(final byte[] bytes) {
        if (ArrayUtils.isEmpty(bytes)) {
            return null;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Accepts several certificates, DER or PEM; an input holding none may give an empty
            // collection rather than null.
            return (Collection<X509Certificate>) factory.generateCertificates(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            AppLogger.errorWithTagAndThrowable("CertificateUtils", "Error during X.509 certificate generation", e);
            return null;
        }
    }


    /**
     * Build the full cert chain upto root trust anchor certificate using the potentially untrusted
     * certs list. This method iteratively validates certificates for SignatureExceptions in order to build
     * the chain.
     * The provided chain is validated first, but the added certs are NOT checked for validity,
     * nor is the built chain checked for trust.
     *
     * @param end_entity_cert The chain of certs whose validity needs to be tested.
     * @param intermediateCerts All the potential certs that can help in building the cert chain
     * @return List - All the certificates in the chain up to the Anchor.
     */

    public List<X509Certificate> buildChainToRoot(X509Certificate[] end_entity_cert, List<X509Certificate> intermediateCerts) {
        AppLogger.debugWithTag("CertificateUtils","getCertificateChainUptoRoot");
        // Validate the provided chain first
        if(!isChainValid(end_entity_cert)) {
            // A null result means either the given chain is invalid or no issuer could be found;
            // callers cannot tell which.
            return null;
        }
        //Start the full chain with the provided certs
        ArrayList<X509Certificate> fullCertChain = new ArrayList<X509Certificate>(
                Arrays.asList(end_entity_cert));
        //Try to iterate to the Trust anchor
        boolean verified = false;
        // The walk starts from the last given cert, so the array must be ordered leaf first,
        // issuer after.
        X509Certificate currentCert = end_entity_cert[end_entity_cert.length - 1];

        //Iterate until a self-issued cert is reached
        while (!currentCert.getSubjectDN().getName().equals(currentCert.getIssuerDN().getName())) {
            verified = false;
            // Certs in the pool that matched by name but failed verification are skipped, so two
            // CAs sharing a DN still resolve to the right one.
            for (X509Certificate certInChainFile : intermediateCerts) {
                //The Issuing cert should have a Subject DN equivalent to the cert's Issuer DN
                if (!fullCertChain.contains(certInChainFile)
                        && currentCert.getIssuerDN().getName().equals(certInChainFile.getSubjectDN().getName())) {
                    try {
                        //If the issuer cert was actually used to sign the current cert, it should
                        // be able to verify the signature successfully
                        currentCert.verify(certInChainFile.getPublicKey());
                        //Add the cert to the full chain list and set it as the cert in context
                        fullCertChain.add(certInChainFile);
                        AppLogger.debugWithTag("CertificateUtils","Issuer for " + currentCert.getSubjectDN().getName() + " found.");
                        currentCert = certInChainFile;
                        verified = true;
                        break;
                    } catch (SignatureException ex) {
                        AppLogger.debugWithTag("CertificateUtils","Issuer found, but signature verification failed");
                    }
                    //Catching a few other exceptions thrown by verify()
                    catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | CertificateException keyEx) {
                        AppLogger.debugWithTag("CertificateUtils","Issuer found, but signature verification failed");
                    }
                    // IllegalBlockSizeException counts as a failed verification; anything else is rethrown.
                    catch (Exception illegalBlockExcep) {
                        if (illegalBlockExcep instanceof IllegalBlockSizeException) {
                            AppLogger.debugWithTag("CertificateUtils", "Issuer found, but signature verification failed");
                        } else {
                            // Any other runtime exception from verify() escapes to the caller
                            // instead of failing the chain.
                            throw illegalBlockExcep;
                        }
                    }
                }
            }
            //We have searched through all the certInfos but did not find an issuer for the cert in context
            if(!verified) {
                AppLogger.errorWithTag("CertificateUtils","Unable to complete the chain");
                return null;
            }
        }
        //Looks like we have successfully iterated to the trust anchor CA
        return fullCertChain;
    }

    /**
     * Method to form a certificate chain: The cert in context, followed by its issuer.
     * This will NOT check if the built chain is valid, nor if it is trusted.
     *
     * @param currentCert The cert in context
     * @param intermediateCerts All the potential certs that can help in building the cert chain
     * @return List - The cert in context, followed by the cert that issued it.
     */
    public List<X509Certificate> buildChainWithIssuer(X509Certificate currentCert, List<X509Certificate> intermediateCerts) {
        AppLogger.debugWithTag("CertificateUtils","getChainWithIssuerCert");
        try {
            // Only the given cert's dates are checked; the issuer found below is not.
            currentCert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException validityExcep) {
            AppLogger.debugWithTag("CertificateUtils","Invalid cert : "+currentCert.getSubjectDN().getName());
            return null;
        }
        List<X509Certificate> certChain = new ArrayList<>();
        certChain.add(currentCert);

        for(X509Certificate certInChainFile : intermediateCerts) {
            if (currentCert.getIssuerDN().getName().equals(certInChainFile.getSubjectDN().getName())) {
                try {
                    //If the issuer cert was actually used to sign the current cert, it should
                    // be able to verify the signature successfully.
                    currentCert.verify(certInChainFile.getPublicKey());

                    certChain.add(certInChainFile);
                    AppLogger.debugWithTag("CertificateUtils","Issuer for " + currentCert.getSubjectDN().getName() + " found.");
                    // Returns at the first issuer that verifies, so the list always holds exactly
                    // two certs on success.
                    return certChain;
                } catch (SignatureException ex) {
                    AppLogger.debugWithTag("CertificateUtils","Issuer found, but signature verification failed");
                }
                //Catching a few other exceptions thrown by verify()
                catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | CertificateException keyexcep) {
                    AppLogger.debugWithTag("CertificateUtils","Issuer found, but signature verification failed");
                }
                // IllegalBlockSizeException counts as a failed verification; anything else is rethrown.
                catch (Exception illegalBlockExcep) {
                    if (illegalBlockExcep instanceof IllegalBlockSizeException) {
                        AppLogger.debugWithTag("CertificateUtils", "Issuer found, but signature verification failed");
                    } else {
                        throw illegalBlockExcep;
                    }
                }

            }
        }
        // Null covers both an invalid cert and no matching issuer in the pool.
        return null;
    }

    /**
     * Method to get the SHA 256 thumbprint for the cert
     * @param certificate The cert whose finger print needs to be found.
     * @return String The finger print
     */
    public String getSha256Fingerprint(X509Certificate certificate) {
        byte[] cert_value= null;
        MessageDigest digest;
        try {
            cert_value = certificate.getEncoded();
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException nsaex) {
            throw new RuntimeException(nsaex);
        } catch (CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
        digest.reset();
        digest.update(cert_value);
        // BigInteger drops leading zeros, so the hex can be shorter than 64 chars; e.g. a digest
        // starting 0x0a gives "a..." and is not comparable with toHex output.
        return new BigInteger(1,digest.digest()).toString(16);
    }

    /**
     * Method to validate that the certificate is a CA Cert
     *
     * @return true if the certificate is a CA Cert, else false
     */

    public boolean isCaCertificate(X509Certificate cert) {
        //Check if this is a CA certificate using basic constraints extension
        boolean isCAUsingBasicConstraints = cert.getBasicConstraints() != -1;
        //Check if the this can be used to sign certificates
        boolean[] keyUsageField = cert.getKeyUsage();
        // getKeyUsage() returns null when the extension is absent; this then counts as not a CA.
        boolean isKeyUsagePresent = keyUsageField!=null;
        //In case the keyUsage field is present, make sure that the bit corresponding to signing certificates is set
        boolean isSigningKeyUsagePresent = isKeyUsagePresent && keyUsageField[5];
        AppLogger.debugWithTag("CertificateUtils","Verifying CA Certificate using basic constraints extensions and key usage: " +
                (isCAUsingBasicConstraints && isSigningKeyUsagePresent));
        return isCAUsingBasicConstraints && isSigningKeyUsagePresent;
    }

    /**
     * Method to validate if the certificate chain is valid
     * Verifies all the certs in the chain are valid and that every cert, except for the last, is signed by the next cert in the chain.
     *
     * Returns false in case of:
     *  1. Validity exception
     *  2. Invalid signature in any of the certs in the chain
     *
     * @param currentCertChain List of the certs whose validity needs to be tested.
     * The first one in the list is the one who's validity we are testing, the rest make the chain of issuing certs.
     * @return True / False depending on validity of the entire chain in context
     */
    public boolean isChainValid(X509Certificate[] currentCertChain) {
        // Throws on an empty array; callers must pass at least one cert.
        String origSubjectName = currentCertChain[0].getSubjectDN().getName();
        AppLogger.debugWithTag("CertificateUtils","isChainValid called for " +origSubjectName +" with chain length: "+currentCertChain.length);
        try {
            for (int i = 0; i < currentCertChain.length - 1; i++) {
                //i.e. For SSL if we have cert chain Cert1->Cert2->Cert3 and the current index is i=0,
                // let me name currentCertChain[0] as Cert1. Cert1 should verify consistently against Cert2's public key,
                // and should also be valid. Similarly, for i=1 i.e. Cert2, this process will search for and verify Cert2's signature
                // and current time validity against Cert3. Therefore, we exit this loop after we have done this for the second last index
                // because the last index corresponds to the CA cert. At the second last index, we verify the last cert in the loop using the CA cert.
                currentCertChain[i].verify(currentCertChain[i + 1].getPublicKey());
                // Each pair is checked for signature before dates, so a bad signature is reported
                // even for an expired cert.
                currentCertChain[i].checkValidity();
            }
            // The last cert is only date-checked; its own signature is never verified here.
            currentCertChain[currentCertChain.length - 1].checkValidity();
            AppLogger.debugWithTag("CertificateUtils","Chain for " + origSubjectName + " is valid");
            return true;
        } catch(CertificateExpiredException|CertificateNotYetValidException validityExcep) {
            AppLogger.errorWithTag("CertificateUtils","Cert chain for " + origSubjectName + " not valid. " + validityExcep.toString());
            return false;
        } catch(SignatureException | CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException veryifyExcep) {
            AppLogger.debugWithTag("CertificateUtils","Exception while validating cert chain for "+ origSubjectName + veryifyExcep.toString());
            return false;
        }
        // IllegalBlockSizeException counts as an invalid chain; anything else is rethrown.
        catch(Exception illegalBlockExcep) {
            if(illegalBlockExcep instanceof IllegalBlockSizeException) {
                AppLogger.debugWithTag("CertificateUtils","Exception while validating cert chain for "+ origSubjectName + illegalBlockExcep.toString());
                return false;
            }
            else {
                throw illegalBlockExcep;
            }
        }
    }

    /**
     * Method to validate that the certificate chain is trusted
     * Verifies that the chain is valid (as per isChainValid())
     * Also verifies that a cert of the chain is in the provided trust store, or that the last cert is issued by a CA in it
     * Returns false if the above criteria are not met
     * Returns true otherwise.
     * This method does not verify the entire chain up to root since that would entail searching the trust
     * store client-side for certs for every cert in the chain.
     *
     * @param currentCertChain List of the certs whose validity needs to be tested.
     * The first one in the list is the one who's validity we are testing, the rest make the chain of issuing certs.
     * @param trustStore The truststore to check for certs in the chain (if the chain maps onto the anchor) and to
     * search for the cert that actually issued the last cert in the chain.
     * @return True / False depending on validity of the cert in context
     */

    public boolean isChainTrusted(X509Certificate[] currentCertChain, List<X509Certificate> trustStore) {
        //Is the chain valid?
        String origSubjectName = currentCertChain[0].getSubjectDN().getName();
        AppLogger.debugWithTag("CertificateUtils","isTrusted called for " +origSubjectName +" with chain length: "+currentCertChain.length);
        // Validity is checked first, so an expired chain is untrusted even when a cert of it is in
        // the trust store.
        if (!isChainValid(currentCertChain)) {
            AppLogger.debugWithTag("CertificateUtils", origSubjectName + " is not trusted");
            return false;
        } else {
            //Is any of the certs in the chain also present in the trust store? Iterate from the anchor to the cert
            //because that is the order in which the certs are likely to be present in the truststore
            for(int i=currentCertChain.length-1;i>=0;i--) {
                X509Certificate certFromChain = currentCertChain[i];
                for(X509Certificate trustStoreInfo:trustStore) {
                    //Look for the same certificate (compared by its full encoded form)
                    if(certFromChain.equals(trustStoreInfo)) {
                        AppLogger.debugWithTag("CertificateUtils","Cert in provided chain found in trust store. Cert chain is valid.");
                        return true;
                    }
                }
            }
            //Does the truststore have the issuer for the last cert in the list?
           X509Certificate lastCertInChain = currentCertChain[currentCertChain.length-1];
            for(X509Certificate currentCertInTrustStore:trustStore) {
                    //The Issuing cert should have a Subject DN equivalent to the cert's Issuer DN
                    if (lastCertInChain.getIssuerDN().getName().equals(currentCertInTrustStore.getSubjectDN().getName())) {
                        try {
                            //If the issuer cert was actually used to sign the current cert, it should
                            // be able to verify the signature successfully
                            lastCertInChain.verify(currentCertInTrustStore.getPublicKey());
                            //Issuer cert found! chain is trusted!
                            AppLogger.debugWithTag("CertificateUtils","Issuer found for: "+origSubjectName +" in trust store. Cert chain is trusted.");
                            return true;
                        } catch (SignatureException ex) {
                            AppLogger.debugWithTag("CertificateUtils","Issuer name matched, but not signature. Continuing to check for right issuer");
                        }
                        //Catching a few other exceptions thrown by verify()
                        catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | CertificateException keyEx) {
                            AppLogger.debugWithTag("CertificateUtils","Issuer name matched, but not signature. Continuing to check for right issuer");
                        }
                        // IllegalBlockSizeException counts as a failed verification; anything else is rethrown.
                        catch (Exception illegalBlockExcep) {
                            if (illegalBlockExcep instanceof IllegalBlockSizeException) {
                                AppLogger.debugWithTag("CertificateUtils", "Issuer found, but signature verification failed");
                            } else {
                                // Other runtime exceptions propagate instead of counting as
                                // untrusted.
                                throw illegalBlockExcep;
                            }
                        }
                    }
            }
            //If we reach here, it means that the truststore does not contain the last cert or its issuer.
            AppLogger.debugWithTag("CertificateUtils", origSubjectName + " is not trusted");
            return false;
        }
    }

}
