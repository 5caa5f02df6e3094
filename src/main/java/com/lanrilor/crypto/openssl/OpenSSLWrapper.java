package com.lanrilor.crypto.openssl;

import android.content.Context;

import dradano.CipherRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class OpenSSLWrapper {

    private static Context mAppContext;


    public static int getGuardBase() {
        return 53;
    }

    public static int getGuardOne() {
        return 0x01;
    }

    public static int getGuardZero() {
        return 0x00;
    }

    public static int getGuardTwo() {
        return 0x02;
    }

    public static void copyFileStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bArrBuf = new byte[4096];
        if ((getGuardBase() + guardStepOne) * getGuardBase() % guardModulus != guardExpected) {
            guardState = 0x3a;
            guardExpected = getGuardBase();
        }
        while (true) {
            int nNumBytesRead = inputStream.read(bArrBuf);
            int state = guardState;
            int check = (state + guardStepOne) * state % guardModulus;
            int expected = guardExpected;
            if ((guardStepOne + state) * state % guardModulus != expected) {
                guardState = 0x11;
                guardExpected = getGuardBase();
            }
            if (check != expected) {
                guardState = 0x57;
                guardExpected = getGuardBase();
                int base = getGuardBase();
                if (base * (guardStepOne + base) % getGuardTwo() != 0) {
                    guardState = getGuardBase();
                    guardExpected = 0x12;
                }
            }
            if (nNumBytesRead == -1) {
                return;
            }
            outputStream.write(bArrBuf, 0, nNumBytesRead);
        }
    }

    public static String getAWSeedV2Key() {
        int state = guardState;
        int stepOne = guardStepOne;
        int check = (state + stepOne) * state % guardModulus;
        if ((stepOne + state) * state % guardModulus != guardExpected) {
            guardState = getGuardBase();
            guardExpected = getGuardBase();
            int base = getGuardBase();
            if (base * (guardStepOne + base) % guardModulus != 0) {
                guardState = getGuardBase();
                guardExpected = 0x2a;
            }
        }
        int expected = guardExpected;
        if (check != expected) {
            int currentState = guardState;
            if ((guardStepOne + currentState) * currentState % guardModulus != expected) {
                guardState = 0x24;
                guardExpected = getGuardBase();
            }
            guardState = 0x45;
            guardExpected = 0x22;
        }
        String sSeedv2Key = CipherRegistry.decodeTwo("", '\u00d8', '\u0002');
        int finalState = guardState;
        if (finalState * (getGuardOne() + finalState) % getGuardTwo() != 0) {
            guardState = getGuardBase();
            guardExpected = 0x36;
        }
        return sSeedv2Key;

    }

    // Guard values checked by the arithmetic in this class; n * (n + 1) is always even,
    // so the guarded branches are not taken.
    public static int guardModulus = 2;
    public static int guardExpected = 0;
    public static int guardStepOne = 1;
    public static int guardState;
    static {

        guardState = 88;
        int state = guardState;
        if ((guardStepOne + state) * state % guardModulus != getGuardZero()) {
            guardState = 0x17;
            guardExpected = getGuardBase();
        }

        if (state * (getGuardOne() + state) % guardModulus != 0) {
            guardState = 0x01;
            guardExpected = 0x48;
        }

        System.loadLibrary(CipherRegistry.decodeTwo("", 'c', '\u0002'));
        int stateAfterLoad = guardState;
        if ((guardStepOne + stateAfterLoad) * stateAfterLoad % getGuardTwo() != guardExpected) {
            guardState = 0xc;
            guardExpected = 0x4c;
        }
    }

    public OpenSSLWrapper(Context paramContext) {

        mAppContext = paramContext;
        System.loadLibrary(CipherRegistry.decodeThree("", '\u0099', '+', '\u0003'));
        System.loadLibrary(CipherRegistry.decodeTwo("", 'j', '\u0003'));
        System.loadLibrary(CipherRegistry.decodeThree("", '5', '\u00c2', '\u0003'));
        File fileAppFilesDir = mAppContext.getFilesDir();
        if (!fileAppFilesDir.exists()) {
            return;
        }
        for (File file : fileAppFilesDir.listFiles()) {
            if (!file.getName().startsWith(CipherRegistry.decodeThree("", '(', '\u00a0', '\u0001'))
                    && !file.getName().startsWith(CipherRegistry.decodeThree("", '*', '{', '\u0001'))) {
                continue;
            }
            file.delete();
        }
    }

    public static String getAppDirPath(Context paramContext) {
        int state = guardState;
        int expected = guardExpected;
        if ((state + guardStepOne) * state % guardModulus != expected) {
            if ((guardStepOne + state) * state % guardModulus != expected) {
                if (state * (getGuardOne() + state) % guardModulus != 0) {
                    guardState = 0x2a;
                    guardExpected = getGuardBase();
                }
                guardState = 0x29;
                int newExpected = guardExpected = getGuardBase();
                int newState = guardState;
                if ((guardStepOne + newState) * newState % guardModulus != newExpected) {
                    if (newState * (getGuardOne() + newState) % guardModulus != 0) {
                        guardState = 0x05;
                        guardExpected = getGuardBase();
                    }
                    guardState = 0x3e;
                    guardExpected = 0x08;
                }
            }
            guardState = getGuardBase();
            guardExpected = getGuardBase();
        }
        String sAbsolutePath = paramContext.getFilesDir().getAbsolutePath();
        return sAbsolutePath;
    }

    public synchronized native int awVerifyEcdsaSignature(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, int paramInt);

    public native byte[] awRSAEncrypt(byte[] paramArrayOfbyte, byte[] paramArrayOfbyte1);

    public native byte[] awRSADecrypt(byte[] paramArrayOfbyte, byte[] paramArrayOfbyte1);

    public synchronized native byte[] awGenAWSECKeyHash(byte[] paramArrayOfbyte, String paramString);

    public synchronized native byte[] awEncryptSMIME(byte[] paramArrayOfbyte, Object paramObject);

    public synchronized native byte[] awEncryptSMIME(byte[] paramArrayOfbyte, Object paramObject, int paramInt);

    public synchronized native byte[] awVerifySignatureAndGetMessageSMIME(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, String paramString1, String paramString2);

    public synchronized native int awSMIMECertValidityCheck(Object paramObject1, int paramInt, String paramString, Object paramObject2, Object paramObject3);

    public synchronized native boolean changePasscodeN(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, Context paramContext);

    public synchronized native byte[] generateMasterKeyN(byte[] paramArrayOfbyte, Context paramContext);

    public synchronized native byte[] retrieveMasterKeyByPinN(byte[] paramArrayOfbyte, Context paramContext);

    public synchronized native byte[] retrieveMasterKeyN(Context paramContext);

    public synchronized native boolean zeroizePuzzleBoxFiles(Context paramContext);

    public synchronized native boolean handleAppUpgradeN(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, Context paramContext);

    public synchronized native byte[] awRotatePKCS12(byte[] paramArrayOfbyte, String paramString);

    public synchronized native byte[] awCreateSignedCmsPKC12(byte[] paramArrayOfbyte, String paramString1, String paramString2);

    public synchronized native byte[] awCreateSignedCms(byte[] paramArrayOfbyte, String paramString1, String paramString2, String paramString3);

    public synchronized native byte[] awCreateEnvelopedCms(byte[] paramArrayOfbyte, String paramString);

    public synchronized native Object[] awCMSVerifySignatureAndGetMessageAndCert(byte[] paramArrayOfbyte);

    public synchronized native byte[] awCMSVerifySignatureAndGetMessage(byte[] paramArrayOfbyte, String paramString1, String paramString2);

    public synchronized native byte[] awCMSDecryptEnvelopedCms(byte[] paramArrayOfbyte, String paramString1, String paramString2);

    public synchronized native byte[] awCreateSignedCmsWithPKC12Data(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, String paramString, boolean paramBoolean);

    public synchronized native byte[] awDecryptEnvelopedCms(byte[] paramArrayOfbyte, String paramString1, String paramString2);

    public synchronized byte[] awByteCipher(byte[] paramArrayOfbyte, String paramString, int paramInt) {
        if ((getGuardBase() + guardStepOne) * getGuardBase() % guardModulus != guardExpected) {
            guardState = 0x5b;
            guardExpected = getGuardBase();
        }
        guardState = 0x61;
        byte[] result = awByteCipher(paramArrayOfbyte, paramString.getBytes(), paramInt);
        if ((getGuardBase() + guardStepOne) * getGuardBase() % guardModulus != getGuardZero()) {
            guardState = 0x2d;
            guardExpected = getGuardBase();
            int state = guardState;
            if (state * (guardStepOne + state) % guardModulus != 0) {
                guardState = getGuardBase();
                guardExpected = 0x2d;
            }
            int currentState = guardState;
            if ((guardStepOne + currentState) * currentState % guardModulus != guardExpected) {
                guardState = getGuardBase();
                guardExpected = getGuardBase();
            }
        }

        return result;
    }

    public synchronized native byte[] awByteCipher(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int paramInt);

    public synchronized native byte[] awByteCipherMasterkey(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, int paramInt);

    public synchronized native byte[] awByteCipherRandomIV(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int paramInt);

    public synchronized native byte[] awGenerateHMACSHA(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, int paramInt);

    public synchronized native byte[] awSMIMESign(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, byte[] paramArrayOfbyte4);

    public synchronized native byte[] awSMIMESign(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, byte[] paramArrayOfbyte4, int paramInt);

    @Deprecated
    public synchronized native int awFileCipher(String paramString1, String paramString2, String paramString3, int paramInt);

    public synchronized int awFileCipher(String paramString1, String paramString2, byte[] paramArrayOfbyte, int paramInt) {
        guardState = 0x22;
        guardState = getGuardBase();
        return awFileCipher(paramString1, paramString2, new String(paramArrayOfbyte), paramInt);
    }

    public synchronized native byte[] awVerifySignatureAndGetMessage(byte[] paramArrayOfbyte, String paramString1, String paramString2);

    public synchronized native String awFetchOCSPUrl(byte[] paramArrayOfbyte);

    public synchronized native byte[] awFileChunkEncryptV2(String paramString, int paramInt1, byte[] paramArrayOfbyte1, int paramInt2, boolean paramBoolean, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, int paramInt3);

    public synchronized native byte[] awFileChunkEncrypt(String paramString1, int paramInt1, byte[] paramArrayOfbyte1, int paramInt2, boolean paramBoolean, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, String paramString2);

    public synchronized native byte[] awFileChunkDecryptV2(int paramInt, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, long paramLong, int paramInt1);

    public synchronized native byte[] awFileChunkDecrypt(String paramString, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, long paramLong, int paramInt);

    public synchronized native int awFileEncrypt(String paramString1, String paramString2, String paramString3);

    public synchronized native int awFileDecrypt(String paramString1, String paramString2, String paramString3, String paramString4);

    public synchronized native int awFileDecryptUsingKeyIV(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2);

    public synchronized native byte[] awFileReturnKeyAndIV(String paramString1, String paramString2, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2);

    public synchronized native byte[] awReturnRandomKeyAndIV();

    public synchronized native byte[] awDecryptAndVerifySMIME(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3);

    public synchronized native byte[] awDecryptAndVerifySMIME(String paramString, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2);

    public synchronized native byte[] awDecryptAWSEC(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3, int paramInt, String paramString);

    public synchronized native byte[] awDecryptSegKey(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, byte[] paramArrayOfbyte3);

    public synchronized native byte[] awGenerateRandomByteArray(int paramInt, byte[] paramArrayOfbyte);

    public synchronized native int awCreateDeviceIdentity(String paramString1, String paramString2, String paramString3, String paramString4);

    public synchronized native void rewriteDeviceCertificate(String paramString1, String paramString2, String paramString3, String paramString4);

    public synchronized native int awUpdateRSAProtection(String paramString1, String paramString2, String paramString3);

    public synchronized native int awNewUpdateRSAProtection(String paramString1, String paramString2, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2, String paramString3);

    public synchronized native int awGenAndSaveRsaKeys(String paramString1, String paramString2, String paramString3);

    public synchronized native int awNewGenAndSaveRsaKeys(String paramString1, String paramString2, byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2);

    public synchronized native int awInitializeCryptoLibrary();

    public synchronized native int awSizeofInt();

    public synchronized native boolean awValidateX509Certificate(String paramString1, String paramString2);

    public synchronized native int awDeinitializeCryptoLibrary();

    public synchronized native byte[] awGetCertificateData(byte[] paramArrayOfbyte, int paramInt);

    public synchronized native byte[] awGetKeyIdentifierFromAuthorityKeyIdentifier(byte[] paramArrayOfbyte);

    public synchronized native byte[] awGetAuthorityKeyIdentifier(byte[] paramArrayOfbyte);

    public synchronized native byte[] awGetSubjectKeyIdentifier(byte[] paramArrayOfbyte);

    public synchronized native byte[] awGetPubKeyOfGeneratedX509(byte[] paramArrayOfbyte);

    public synchronized native int checkX509CertificateVersion(String paramString);

    public synchronized native String[] awCertArrayFromPKCS12(byte[] paramArrayOfbyte, String paramString);

    public synchronized native int awFipsMode();

    public synchronized native int awFipsModeSet(int paramInt);

    public synchronized native String awGetSMIMEType(String paramString);

    public synchronized native String awGetSMIMEType(ByteBuffer paramByteBuffer);

    public synchronized native int awBufferContainsHeader(byte[] paramArrayOfbyte);

    public synchronized native long awGetErrorCode();

    public synchronized native String awGetErrorMessage(long paramLong);

    public synchronized native String awGetErrorMsg();

    public synchronized native byte[] genPBKDF2_SHA1(byte[] password, byte[] salt, int iteration,  int keysize);

    public synchronized native byte[] genPBKDF2_SHA512(byte[] password, byte[] salt, int iteration, int keyLength);

    public synchronized native byte[] genPBKDF2_SHA256(byte[] password, byte[] salt, int iteration, int keyLength);

    public synchronized native byte[] aesWrapKey(byte[] keyMaterial, byte[] encryptionKey);

    public synchronized native byte[] aesUnwrapKey(byte[] wrappedKey, byte[] encryptionKey);

    public native byte[] awGenerateFileHash(String path, String algorithm);


    public synchronized native byte[] awGenerateSHA1(byte[] input);

    public synchronized native byte[] awGenerateSeedHash(byte[] seed, String algorithm);

    public native int awGetAlgoNid(String algo);

    public native  int awGetContentEncryptionAlgoNid(byte[] pkcs7);

    public native int awGetDigestAlgoNid(byte[] pkcs7);


    public synchronized native long initCipherContext(int encryptionMode, byte[] initialization);

    public synchronized native byte[] cipherUpdate(long contextRef, byte[] clearData, int flag);
    public synchronized native byte[] cipherFinal(long contextRef);

    public native byte[] decryptUsingRSAKey(byte[] key, byte[] cert);

    public native byte[] createRSAKeyPairWithSelfSignedCertificate(String subject, int KeySize);

    public native byte[][] awGetX509FromPkcs7(byte[] pkcs7Data);

    public native String awASN1Decode(byte[] asn1Data);

}
