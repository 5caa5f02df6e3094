/*
 * Presents the credential service reached through a SecurityProvider as a key store that holds no
 * data of its own: each alias, size or certificate call goes to the provider at that moment, and
 * keys come back as RemoteKey handles that carry only an alias. The provider is connected in the
 * constructor and closed from finalize, so each instance is tied to one service binding. Loading
 * accepts any input while a provider is present. Writes, deletes, entry access and alias lookup by
 * certificate are refused, while the parameter form of store does nothing.
 */
package com.bradaria.credentialext.spi.keystore;

import android.os.RemoteException;
import android.security.keystore.KeyProperties;

import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.spi.RSAPrivateKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public abstract class RemoteKeyStoreSpi extends KeyStoreSpi {
	private final SecurityProvider provider;

	/**
	 * A remote key store is constructed with the security provider it delegates to;
	 * the provider is connected right away.
	 *
	 */
	public RemoteKeyStoreSpi(SecurityProvider provider) {
		// Construction blocks until the service connects or connect gives up after its wait; the
		// checked failure is rethrown as IllegalStateException, keeping the constructor free of
		// checked exceptions.
		this.provider = provider;
		try {
			provider.connect();
		} catch (InterruptedException | TimeoutException e) {
			throw new IllegalStateException("could not connect to remote key store", e);
		}
	}

	/*
	 * helper methods
	 */

	private static class RemoteKey implements RSAPrivateKey {
		/**
		 * The alias is the only thing this key holds; getEncoded and getFormat return null, so
		 * there are no key bytes to export.
		 */
		final String alias;

		RemoteKey(String alias) { this.alias = alias; }
		@Override
		public String getKeyAlias() { return alias; }
		@Override
		public String getAlgorithm() { return KeyProperties.KEY_ALGORITHM_RSA; }
		@Override
		public byte[] getEncoded() { return null; }
		@Override
		public String getFormat() { return null; }
	}

	private List<String> fetchAliases() {
		// Any RemoteException is logged and replaced by this empty list, so while the service
		// fails engineSize reads 0 and engineContainsAlias reads false.
		List<String> aliases = Collections.emptyList();
		try {
			aliases = provider.getAliases();
		} catch (RemoteException e) {
			CredentialLog.error("RemoteKeyStoreSpi", "could not get aliases", e);
		}
		return aliases;
	}

	/*
	 * Overrides KeyStoreSpi methods.
	 */

	@Override
	public Enumeration<String> engineAliases() {
		// The list is copied first, so the enumeration is a snapshot that later changes to the
		// provider's list cannot affect.
		final Iterator<String> iterator = new ArrayList<>(fetchAliases()).iterator();
		return new Enumeration<String>() {
			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public String nextElement() {
				return iterator.next();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		// Each call fetches the whole alias list from the service again.
		return fetchAliases().contains(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineEntryInstanceOf(String alias, Class<? extends KeyStore.Entry> entryClass) {
		// For the standard entry classes the inherited KeyStoreSpi logic answers through
		// engineIsKeyEntry and engineIsCertificateEntry, and both of those throw
		// UnsupportedOperationException here; any other class yields false.
		return super.engineEntryInstanceOf(alias, entryClass);
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		try {
			return provider.getCertificate(alias);
		} catch (RemoteException | CertificateException e) {
			// Remote and parse failures are logged and reported as null, the KeyStoreSpi result
			// for a missing certificate.
			CredentialLog.exception("could not get certificate for alias " + alias, e);
			return null;
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		try {
			return provider.getCertificateChain(alias);
		} catch (RemoteException | CertificateException e) {
			CredentialLog.exception("could not get certificate for alias " + alias, e);
			return null;
		}
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		// Always null; no date is fetched from the service.
		return null;
	}

	@Override
	public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protectParam) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		throw new KeyStoreException("not supported operation");
	}

	@Override
	public Key engineGetKey(String alias, char[] params) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		// A handle is built for whatever alias is given without asking the service, and the
		// password argument is ignored.
		return new RemoteKey(alias);
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {
		// Nothing is read here; a provider being present is all that loading requires, because
		// data is fetched per call.
		if (provider == null) {
			throw new IOException("KeyStore loading failed.");
		}

	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protectParam) throws KeyStoreException {
		throw new KeyStoreException("not supported operation");
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] params, Certificate[] chain) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int engineSize() {
		return fetchAliases().size();
	}

	@Override
	public void engineStore(OutputStream param, char[] params) throws IOException, NoSuchAlgorithmException, CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Accepts the call and does nothing, whereas the stream form of store throws.
	 */
	@Override
	public void engineStore(KeyStore.LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {

	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the service binding when the key store is collected; SecurityProvider's own
		// finalize also calls close when the provider is collected.
		super.finalize();
		CredentialLog.debug("RemoteKeyStoreSpi", "finalize");
		provider.close();
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void engineLoad(InputStream param, char[] params) throws IOException, NoSuchAlgorithmException, CertificateException {
		if (provider == null) {
			throw new IOException("KeyStore loading failed.");
		}
	}
}
