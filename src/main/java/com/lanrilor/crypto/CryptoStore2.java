/*
 * Storage contract for key material strings, namely master key, salt and vector, plus keystore
 * version and escrow flag.
 */
package com.lanrilor.crypto;

interface CryptoStore2 {
	void setKeystoreVersion(int version);

	void clearVector();

	void setSalt(String data);

	void clear();

	void setMasterKey(String cacheData);

	String getVector();

	void setKeyEscrowed(boolean b);

	String getMasterKey();

	String getSalt();

	void setVector(String data);
}
