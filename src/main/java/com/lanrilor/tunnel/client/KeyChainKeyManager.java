/*
 * Supplies a TLS client credential from the Android KeyChain for one fixed alias. The client-alias
 * choice returns the alias given at construction, and the TLS layer then asks for the certificate
 * chain and private key under that alias, both fetched from KeyChain. Server-side and
 * alias-listing methods throw UnsupportedOperationException, so this manager works only in a
 * client role.
 */
package com.lanrilor.tunnel.client;

import android.security.KeyChain;
import android.security.KeyChainException;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.VpnLogger;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Implementation of X509KeyManager which uses the {@link KeyChain} API.
 */
public class KeyChainKeyManager extends X509ExtendedKeyManager {

  private String alias;
  
	/** 
	 * Initializes a new key manager using the given certificate alias.
	 * 
	 * @param alias
	 *     Alias of the certificate to use.
	 */
  public KeyChainKeyManager(String alias) {
    this.alias = alias;
  }
  
  @Override
  public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
      Socket socket) {
    // We only have one certificate, so let's use it.
    return alias;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers,
      Socket socket) {
    throw new UnsupportedOperationException();
  }

  @Override
  public X509Certificate[] getCertificateChain(final String alias) {
    try {
      VpnLogger.debug("KeyChainKeyManager: getCertificateChain...");
      
      // KeyChain.getCertificateChain can block and throw InterruptedException or
      // KeyChainException; both are caught below, logged, and turned into a null result.
      final X509Certificate[] certificateChain = KeyChain.getCertificateChain(
      		BaseSdkApplication.getAppContext(), alias);
      // A null chain is only logged and still returned, so the caller receives null just as on an
      // exception.
      if (certificateChain == null) {
        VpnLogger.debug("KeyChainKeyManager: Null certificate chain!");
      }
      
      return certificateChain;
    } catch (InterruptedException e) {
      // Restores the interrupt flag cleared by the thrown InterruptedException so code further up
      // can still see it; execution then falls through to return null.
      Thread.currentThread().interrupt();
      VpnLogger.errorWithException("KeyChainKeyManager: Got interrupted exception. Exc: " + e, e);
    } catch (KeyChainException e) {
      VpnLogger.errorWithException("KeyChainKeyManager: Got key chain exception. Exc: " + e, e);
    }
    
    return null;
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    throw new UnsupportedOperationException();
  }

  @Override
  public PrivateKey getPrivateKey(final String alias) {
    try {
    	VpnLogger.debug("KeyChainKeyManager: getPrivateKey...");
    	// Looks up the alias argument rather than the stored field; they match when the TLS layer
    	// passes back the value from chooseClientAlias.
    	return KeyChain.getPrivateKey(BaseSdkApplication.getAppContext(), alias);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      VpnLogger.errorWithException("KeyChainKeyManager: Got interrupted exception. Exc: " + e, e);
    } catch (KeyChainException e) {
    	VpnLogger.errorWithException("KeyChainKeyManager: Got key chain exception. Exc: " + e, e);
    }
    
    return null;
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    throw new UnsupportedOperationException();
  }

}
