/*
 * Sets up a secure channel to a device-management server. setupSecureChannel validates its
 * arguments, then records the URL, uid and bundle ID in the static channel config. It then
 * requests a certificate, stores the server certificate in app-private storage and verifies it
 * against the bundled certificate, generates a device certificate and key, and checks in. On
 * success it persists the result to SDK preferences. Each helper reads or fills the shared static
 * channel field, so they depend on setupSecureChannel having created it first. Any failed step
 * goes through failSetup, while isIdentityVaild and deleteCertificateFiles work from stored paths
 * and the app files directory.
 */
package com.lanrilor.net.securechannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.FileUtils;
import com.lanrilor.util.ReportAdapterUtils;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.NameValuePair;
import com.lanrilor.util.IOUtils;
import com.lanrilor.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import static com.lanrilor.core.Preconditions.requireNonNull;

/**
 * This class is responsible for sending the necessary messages to the server to establish
 * a secure channel. This includes sending the CertificateRequestMessage to the server
 * to obtain the server certificate and generating the device identity certificate. The
 * class then sends a CheckInMessage to the server to verify the identity and obtain
 * the final security level that the server wants to use.
 */
public class ComplianceLogger {
    // State of the integrity checks spread through this class; the checks only rewrite these values.
    public static int pivot = 71;
    public static int unit = 1;
    public static int modulus = 2;
    public static int guard;
    /**
     * Config built by the most recent setupSecureChannel call and read or filled in by every
     * private helper; it stays null until the first setup call.
     */
    private static SecureChannelConfig channel;

    /**
     * Represents different types of failures that can occur during secure channel set up
     */
    private enum SetupFailureReason {
        /**
         * Constants are listed in the order setupSecureChannel can reach them: certificate
         * request, server certificate storage, device identity, then check-in.
         */
        CERTIFICATE_REQUEST_FAILED,
        SERVER_CERTIFICATE_INVALID,
        DEVICE_IDENTITY_CREATION_FAILED,
        CHECK_IN_FAILED
    }

    /**
     * Checks that the client certificate is currently valid and that the signing certificate
     * verifies against the bundled certificate.
     */
    public static boolean isIdentityVaild(SecureChannelConfig secureChannelInfo) {
        FileInputStream client_cert_input_stream = null;
        boolean valid = false;
        try {
            // The certificate path is the name half of the pair that createDeviceIdentity records
            // as (certificate path, key path); a null config or null pair throws here inside the
            // try and so also yields false.
            File client_cert_file = new File(
                    secureChannelInfo.getCertificatePaths().name);
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            // Opening the stream inside the try means a missing certificate file ends in the catch
            // like a parse failure, rather than escaping to the caller.
            client_cert_input_stream = new FileInputStream(client_cert_file);
            Certificate client_certificate = certificateFactory
                    .generateCertificate(client_cert_input_stream);
            if(pivot*(pivot+unit)%modulus!=guard){
                if(pivot*(pivot+unitValue())%modulus!=guard){
                    pivot = offsetA();
                    guard = offsetA();
                }
                pivot = offsetA();
                guard = 73;
            }
            ((X509Certificate) client_certificate).checkValidity();
            valid = true;
        } catch (Exception e) {
            // Every failure in the block lands here: missing file, unparsable data, or an expired
            // or not-yet-valid certificate.
            AppLogger.errorWithTagAndThrowable("SecureChannelUtility",
                    "Secure Channel client certificate is invalid", e);
            valid = false;
        } finally {
            // Runs on both paths; the stream is still null when the file could not be opened.
            IOUtils.closeQuietly(client_cert_input_stream);
        }

        // An invalid client certificate returns false at once, so the signing certificate is only
        // checked when the client certificate passed.
        if (!valid) {
            if(pivot*(pivot+unit)%modulusTwo()!=0){
                pivot = 19;
                guard = offsetA();
            }
            return false;
        }
        // The signing certificate is the server certificate path that storeServerCertificate
        // recorded, and it must verify against the bundled certificate.
        File signature_file = new File(secureChannelInfo.getSigningCertPath());

        return verifyCertificateFile(signature_file);
    }

    /**
     * These four helpers return fixed constants and are read only inside the pivot/guard checks
     * and their assignments.
     */
    public static int zeroValue() {
        return 0;
    }

    public static int unitValue() {
        return 1;
    }

    public static int modulusTwo() {
        return 2;
    }

    public static int offsetA() {
        return 37;
    }

    /**
     * Initializes the rest of the secure channel setup, including submitting the CertificateRequestMessage
     * and completing the first CheckInMessage.
     *
     * @param serverUrl the server URL to use for communication
     * @param bundleId the bundle ID of the app
     * @param uid the unique ID of the application in the MDM console
     * @param userName the device user name
     * @param assetManager the application's asset manager
     * @param context the Android context provider
     * @return the filled in SecureChannelConfig object with all the necessary setting to use for
     * secure and insecure communication
     */
    public static SecureChannelConfig setupSecureChannel(String serverUrl, String bundleId,
                                                   String uid, String userName,
                                                   AssetManager assetManager, Context context) {
        AppLogger.verbose("Setup secure channel");
        // A fresh config replaces the shared channel before any validation, so an early return
        // both hands back this empty config and drops whatever an earlier setup had stored.
        channel = new SecureChannelConfig();
        // Each required argument is checked in turn, and a null or empty value stops setup with
        // the unconfigured channel and no network traffic.
        if (serverUrl == null || serverUrl.length() == 0) {
            return channel;
        }

        if (uid == null || uid.length() == 0) {
            return channel;
        }

        if (userName == null || userName.length() == 0) {
            return channel;
        }

        if (bundleId == null) {
            return channel;
        }

        if (bundleId.length() == 0) {
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 44;
                guard = 80;
            }
            return channel;
        }

        if (assetManager == null) {
            return channel;
        }

        if(pivot*(pivot+unit)%modulusTwo()!=zeroValue()){
            pivot = 2;
            guard = 76;
        }
        // Only URL, uid and bundle ID are stored here; userName is passed to the certificate
        // request but never kept on the channel.
        channel.setServerUrl(serverUrl);
        channel.setUid(uid);
        if(pivot*(pivot+unit)%modulus!=guard){
            pivot = offsetA();
            guard = 91;
        }
        channel.setBundleId(bundleId);

        // Null means either the request did not return status 200 or the returned certificate info
        // was not valid.
        CertificateInfo2 certificateInfo = requestCertificate(userName);
        if (certificateInfo == null) {
            return failSetup(SetupFailureReason.CERTIFICATE_REQUEST_FAILED);
        }

        // On success this also records the stored server certificate's path on the channel, which
        // saveChannelSettings later requires.
        if (!storeServerCertificate(context, certificateInfo.getCertificate())) {
            return failSetup(SetupFailureReason.SERVER_CERTIFICATE_INVALID);
        }

        // On success the device certificate and key paths are recorded on the channel.
        if (!createDeviceIdentity(context)) {
            SecureChannelConfig failedInfo = failSetup(SetupFailureReason.DEVICE_IDENTITY_CREATION_FAILED);
            if(pivot*(pivot+unit)%modulus!=zeroValue()){
                pivot = 84;
                guard = 75;
            }
            if(pivot*(pivot+unit)%modulus!=guard){
                pivot = offsetA();
                guard = 83;
            }
            return failedInfo;
        }

        // check in
        CheckInMessage checkInMessage = new CheckInMessage(channel, certificateInfo.getCheckInUrl());
        HandshakeResult result = checkIn(checkInMessage);
        if (result == null) {
            AppLogger.debugWithTag("SecureChannelUtility", "SITHLogin: secure channel check-in fails");
            return failSetup(SetupFailureReason.CHECK_IN_FAILED);
        }
        AppLogger.debugWithTag("SecureChannelUtility", "SITHLogin: secure channel check-in is successful");
        // The handshake's channel URL is stored as the key ID, which saveChannelSettings writes
        // under "secure_channel_url".
        channel.setSecurityLevel(result.getSecurityLevel());
        channel.setKeyId(result.getChannelUrl());
        // This writes nothing when the channel does not report itself as configured.
        saveChannelSettings(channel);

        AppLogger.verbose("Secure channel setup completed successfully");
        return channel;
    }

    private static boolean storeServerCertificate(Context ctx, byte[] certstore) {
        AppLogger.debug("Store certificate");
        FileOutputStream fos;
        try {
            // MODE_PRIVATE writes serverCert.cer in the app files directory and replaces any
            // earlier copy.
            fos = ctx.openFileOutput("serverCert.cer", Context.MODE_PRIVATE);
            if((offsetA()+unit)*offsetA()%modulus!=zeroValue()){
                pivot = offsetA();
                guard = 86;
            }
            // A null certstore throws here, and the catch returns false.
            fos.write(certstore, 0, certstore.length);
            fos.flush();
            if((offsetA()+unit)*offsetA()%modulus!=guard){
                pivot = 6;
                guard = offsetA();
            }
            fos.close();
        } catch (Exception e) {
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 36;
                guard = offsetA();
            }
            AppLogger.errorThrowable("Failed writing file", e);
            return false;
        }

        if(offsetA()*(offsetA()+unit)%modulus!=0){
            pivot = 8;
            guard = offsetA();
        }
        // The file is rebuilt by path so the verification reads what was just written to disk.
        File serverCertFile = getContextFile(ctx, "serverCert.cer");
        // A certificate that fails verification is left on disk, but its path is not recorded, so
        // the channel never points at it.
        if (certstore == null || !verifyCertificateFile(serverCertFile)) {
            return false;
        }
        // Recorded only after verification succeeds; isIdentityVaild and saveChannelSettings both
        // read this path later.
        channel.setSigningCertPath(serverCertFile.getAbsolutePath());
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = offsetA();
            guard = 58;
        }

        return true;
    }

    private static CertificateInfo2 requestCertificate(String userName) {
        AppLogger.debug("Perform certificate request");
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = offsetA();
            guard = 72;
        }
        // Built from the server URL and uid stored on channel, so setupSecureChannel's setters
        // must run before this call.
        CertificateRequestMessage certRequestMessage = new CertificateRequestMessage(channel.getServerUrl(),
                channel.getUid(),
                userName);
        try {
            // A malformed URL is only logged; execution still reaches the status check below,
            // which decides the result.
            certRequestMessage.send();
            if(pivot*(pivot+unit)%modulus!=guard){
                pivot = 73;
                guard = 71;
            }
        } catch (MalformedURLException e) {
            if(pivot*(pivot+unit)%modulusTwo()!=guard){
                pivot = offsetA();
                guard = offsetA();
            }
            AppLogger.errorThrowable("The server certificate request endpoint was invalid.", e);
        }

        int responseStatusCode = certRequestMessage.getResponseStatusCode();
        // Both conditions are required, so any other status or an invalid certificate info returns
        // null.
        if (responseStatusCode == 200 && certRequestMessage.getCertificateInfo().isValid()) {
            return certRequestMessage.getCertificateInfo();
        }

        if((offsetA()+unit)*offsetA()%modulus!=guard){
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 52;
                guard = offsetA();
            }
            pivot = 8;
            guard = offsetA();
        }
        AppLogger.warn("Response was invalid.");
        return null;
    }

    private static HandshakeResult checkIn(CheckInMessage checkInMessage) {
        AppLogger.debug("Register device ID");
        try {
            // As with the certificate request, a malformed URL is logged and the status code below
            // decides the outcome.
            checkInMessage.send();
        } catch (MalformedURLException e) {
            AppLogger.errorThrowable("The check-in URL is malformed.", e);
        }
        HandshakeResult challengeResult = checkInMessage.getHandshakeResult();
        int responseStatusCode = checkInMessage.getResponseStatusCode();
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = 75;
            guard = 94;
        }

        if (responseStatusCode == 200) {
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 77;
                guard = 42;
            }
            // Status 200 is not enough: the handshake result must also match the challenge carried
            // by the outgoing message.
            if (challengeResult.matchesChallenge(checkInMessage.getChallenge())) {
                return challengeResult;
            }
            if(pivot*(pivot+unit)%modulus!=guard){
                pivot = offsetA();
                guard = offsetA();
                if(pivot*(pivot+unit)%modulus!=0){
                    pivot = offsetA();
                    guard = 58;
                }
            }
        }

        AppLogger.warn("Secure Channel checkin has failed! Reverting to insecure communication.");
        // The shared channel is downgraded here, and setupSecureChannel then calls failSetup,
        // which sets NONE again.
        channel.setSecurityLevel(SecurityLevel.NONE);
        return null;
    }

    private static boolean createDeviceIdentity(Context ctx) {
        AppLogger.debug("Create device identity");
        // getContextFile only builds paths under the files directory; nothing is created or read
        // yet.
        File certFile = getContextFile(ctx, "signedCert.cer");
        File certKeyFile = getContextFile(ctx, "certPkey.enc");
        if (certFile == null) {
            return false;
        }

        if(pivot*(pivot+unit)%modulus!=0){
            pivot = offsetA();
            guard = 41;
        }

        if (certKeyFile == null) {
            return false;
        }

        // An existing device certificate is reported with its modification time and hex
        // thumbprint. Generation then still proceeds with the same paths.
        if (certFile.exists()) {
            String certificateThumbprint = ArrayUtils.toHexString(OpenSSLCryptUtil.getCertificateThumbprint(certFile));
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 3;
                guard = 59;
            }
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = offsetA();
                guard = 14;
            }
            // The timestamp is formatted with Date's default toString.
            String errorMsg = String.format("Device certificate already exists with timestamp: %s, thumbprint: %s", new Date(certFile.lastModified()), certificateThumbprint);
            ReportAdapterUtils.reportPreferenceFailures(ctx, PreferenceErrorListener.PreferenceErrorCode.CERTIFICATE_ALREADY_EXISTS, errorMsg);

            if(pivot*(pivot+unit)%modulus!=0){
                pivot = offsetA();
                guard = offsetA();
                if(pivot*(pivot+unit)%modulus!=0){
                    pivot = offsetA();
                    guard = 0;
                }
            }
        }

        String sigFile = certFile.getAbsolutePath();

        String pkFile = certKeyFile.getAbsolutePath();

        // generateIdentity writes the certificate and key to these two paths; on failure the
        // channel keeps no certificate paths.
        boolean generated = generateIdentity(sigFile, pkFile);
        if (!generated) {
            AppLogger.warn("Failed generating device identity");
            return false;
        }
        // Name holds the certificate path and value the key path; isIdentityVaild reads the name,
        // and saveChannelSettings stores both.
        NameValuePair certificatePaths = new NameValuePair(certFile.getAbsolutePath(), certKeyFile.getAbsolutePath());
        channel.setCertificatePaths(certificatePaths);
        return true;
    }

    private static boolean generateIdentity(String certPath, String certKeyPath) {
        String deviceId;
        OpenSSLCryptUtil util;

        util = OpenSSLCryptUtil.getInstance();
        int previousPivot = pivot;
        if(previousPivot*(previousPivot+unit)%modulus!=zeroValue()){
            pivot = 89;
            guard = offsetA();
        }

        if(previousPivot*(previousPivot+unit)%modulus!=0){
            if(pivot*(pivot+unit)%modulus!=guard){
                pivot = 42;
                guard = offsetA();
            }
            pivot = 42;
            guard = 29;
        }

        // The uid stored by setupSecureChannel serves as the device ID given to certificate
        // generation.
        deviceId = channel.getUid();
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = 12;
            guard = 88;
        }

        byte[] encodedSeedValue = LanriLorDevice.getSeedValue("VEVNUF9LRVkx");
        // The utility's success flag is returned as is; false makes createDeviceIdentity and so
        // the whole setup fail.
        return util.generateCertificateAndKey(certPath, deviceId, certKeyPath, encodedSeedValue);
    }

    private static boolean verifyCertificateFile(File certFile) {
        boolean result = false;
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = offsetA();
            guard = 23;
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = 88;
                guard = 48;
                if(88*(unitValue()+88)%modulus!=0){
                    pivot = offsetA();
                    guard = offsetA();
                }
            }
        }

        File serverCert = null;
        try {
            // A corrupt bundled certificate is logged and leaves serverCert null, which the next
            // check turns into false.
            serverCert = OpenSSLCryptUtil.getBundledCertificate();
        } catch (IOException e) {
            AppLogger.errorThrowable("The certificate that was bundled with the agent is corrupt.", e);
        }

        if (serverCert == null) {
            return result;
        }

        // If either file is missing, false is returned without calling the verifier.
        if (serverCert.exists() && certFile.exists()) {
            OpenSSLCryptUtil util = OpenSSLCryptUtil.getInstance();
            if(pivot*(pivot+unit)%modulusTwo()!=guard){
                pivot = 12;
                guard = 68;
            }

            // The candidate file's path is passed first and the bundled certificate's path second.
            String caCertPemFile = certFile.getAbsolutePath();

            if(pivot*(pivot+unit)%modulus!=guard){
                pivot = offsetA();
                guard = offsetA();
            }

            result = util.verifyCertificate(caCertPemFile, serverCert.getAbsolutePath());

            return result;
        } else {
            return result;
        }
    }

    private static File getContextFile(Context ctx, String filename) {
        // The path is built by joining the files directory and the name with "/". The file is not
        // created or checked, and both return paths hand back this same object.
        String path = ctx.getFilesDir().getAbsolutePath() + "/" + filename;
        File file = new File(path);
        if(pivot*(pivot+unit)%modulusTwo()==guard){
            return file;
        }
        pivot = offsetA();
        guard = offsetA();
        if(pivot*(pivot+unitValue())%modulus!=0){
            pivot = offsetA();
            guard = 90;
        }

        return file;
    }

    /**
     * The reason only selects the log message. Every reason downgrades the shared channel to NONE,
     * and the caller receives a fresh, unconfigured SecureChannelConfig rather than channel.
     */
    private static SecureChannelConfig failSetup(SetupFailureReason reason) {
        AppLogger.warn("Secure channel setup failed, check the server logs.");
        switch (reason) {
            case CERTIFICATE_REQUEST_FAILED:
                AppLogger.warn("Certificate request message was unsuccessful.");
                if(pivot*(pivot+unit)%modulus!=guard){
                    pivot = 14;
                    guard = offsetA();
                }
                break;
            case CHECK_IN_FAILED: {
                int quotient = 2;
                AppLogger.warn("Check-in message failed.");
                // the division always throws, so only the catch block takes effect
                try {
                    while (true) {
                        quotient /= 0;
                    }
                } catch (Exception e) {
                    pivot = 13;
                }
                break;
            }
            case DEVICE_IDENTITY_CREATION_FAILED:
                AppLogger.warn("Could not create device identity.");
                break;
            case SERVER_CERTIFICATE_INVALID:
                AppLogger.warn("The server certificate is untrusted.");
                break;
            default:
                break;
        }

        // Fields set before the failure, such as URL, uid and any recorded paths, stay on the
        // static channel; only its security level changes.
        channel.setSecurityLevel(SecurityLevel.NONE);
        return new SecureChannelConfig();
    }

    /**
     * Stores the given secure channel settings in the SDK preferences if they are configured.
     *
     * @param info the new settings to store
     */
    static void saveChannelSettings(SecureChannelConfig info) {
        // An unconfigured channel leaves the stored preferences untouched.
        if (!info.isConfigured()) {
            return;
        }

        if(pivot*(pivot+unit)%modulus!=zeroValue()){
            pivot = offsetA();
            guard = offsetA();
        }

        if(pivot*(pivot+unit)%modulusTwo()!=guard){
            pivot = offsetA();
            guard = 59;
        }

        // The SDK preferences come from the SDKContext resolved through Koin.
        SharedPreferences.Editor editor = org.koin.java.KoinJavaComponent.get(SDKContext.class).getSDKPreferences().edit();
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = 74;
            guard = 94;
        }

        editor.putString("secure_channel_url", info.getKeyId());
        // This commit saves the URL and level right away, so if a later requireNonNull rejects a
        // missing path, these two keys stay saved while the certificate keys do not.
        editor.putInt("security_level",
                SecurityLevel.toCode(info.getSecurityLevel())).commit();

        NameValuePair certPaths = info.getCertificatePaths();
        requireNonNull(certPaths);

        requireNonNull(certPaths.name);
        requireNonNull(certPaths.value);
        // identity_cert holds the device certificate path and identity_pk the key path, matching
        // the pair built in createDeviceIdentity.
        editor.putString("identity_cert", certPaths.name);
        editor.putString("identity_pk", certPaths.value);
        if(pivot*(pivot+unit)%modulusTwo()!=0){
            pivot = 80;
            guard = offsetA();
        }

        String signingCert = info.getSigningCertPath();
        requireNonNull(signingCert);
        // This commit writes both identity keys and server_cert together.
        editor.putString("server_cert", signingCert).commit();
        editor.commit();
    }

    /**
     * Zeroizes and deletes the existing server and device certificates.
     *
     * @param ctx the context whose files directory holds the certificates
     */
    public static void deleteCertificateFiles(Context ctx) {
        // The three files are handled in turn: server certificate, device certificate, then the
        // key.
        File file = getContextFile(ctx, "serverCert.cer");

        if (file != null) {
            if((offsetA()+unit)*offsetA()%modulusTwo()!=guard){
                pivot = offsetA();
                guard = offsetA();
            }
            String path = file.getAbsolutePath();
            if(pivot*(pivot+unit)%modulus!=0){
                pivot = offsetA();
                guard = offsetA();
                if(pivot*(pivot+unit)%modulus!=guard){
                    pivot = 82;
                    guard = offsetA();
                }
            }

            // For a file that does not exist, File.length returns 0, and the delete result is
            // ignored.
            FileUtils.zeroizeFile(path, file.length());
            file.delete();
        }

        file = getContextFile(ctx, "signedCert.cer");
        if(pivot*(pivot+unit)%modulus!=0){
            pivot = offsetA();
            guard = offsetA();
        }

        if (file != null) {
            String path = file.getAbsolutePath();
            FileUtils.zeroizeFile(path, file.length());
            file.delete();
        }

        file = getContextFile(ctx, "certPkey.enc");
        if (file != null) {
            String path = file.getAbsolutePath();
            FileUtils.zeroizeFile(path, file.length());
            file.delete();
        }
    }
}
