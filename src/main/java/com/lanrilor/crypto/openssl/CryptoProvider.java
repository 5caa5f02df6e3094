package com.lanrilor.crypto.openssl;

import java.io.File;
import java.io.IOException;

/**
 * The hashing and HMAC that request signing needs.
 */
public interface CryptoProvider {

    byte[] hmac(byte[] data, byte[] key);

    byte[] digest(byte[] data);

    byte[] hashFile(File file, OpenSSLHashAlgorithms algorithm) throws IOException;
}
