package com.lanrilor.sdk.certificate.scep.swiggenerated;

import com.lanrilor.sdk.certificate.scep.network.SCEPDataRequest;
import com.lanrilor.sdk.certificate.scep.network.SCEPDataResponse;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.jscep.asn1.IssuerAndSubject;
import org.jscep.message.CertRep;
import org.jscep.message.GetCertInitial;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.message.PkcsPkiEnvelopeEncoder;
import org.jscep.message.PkcsReq;
import org.jscep.message.PkiMessage;
import org.jscep.message.PkiMessageDecoder;
import org.jscep.message.PkiMessageEncoder;
import org.jscep.transaction.Nonce;
import org.jscep.transaction.PkiStatus;
import org.jscep.transaction.TransactionId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the JNI layer of the native SCEP client library (libscep), which this build does
 * not have. The SWIG structures and vectors live in Java memory under handle numbers. An
 * enrollment asks the SCEP server for its CA certificate through SCEPDataRequest, makes an RSA key
 * of the size asked for and a PKCS#10 request (subject, alternative name, challenge password),
 * sends it as a SCEP PKCSReq (jscep's message layer: enveloped to the CA certificate, signed with a
 * self-signed certificate of the new key) through SCEPDataRequest as a PKIOperation GET, and
 * decodes the CertRep: the issued certificate and the key go to onSuccess as a PKCS#12 under the
 * password the wrapper gave, a pending answer to onPending with the CA certificate and the key (a
 * poll asks for the certificate with GetCertInitial under that key), a failure to onFailure.
 * A failed request is reported as the network error (code 1) the wrapper expects.
 */
public class SCEPClientJNI {
  /** Error code reported when the server refused the request or its answer could not be read. */
  static final int ENROLLMENT_FAILED = 3;

  private static final Map<Long, Object> heap = new HashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);

  private static synchronized long allocate(Object value) {
    long handle = nextHandle.getAndIncrement();
    heap.put(handle, value);
    return handle;
  }

  private static synchronized void free(long handle) {
    heap.remove(handle);
  }

  @SuppressWarnings("unchecked")
  private static synchronized <T> T object(long handle) {
    return (T) heap.get(handle);
  }

  private static Map<String, Object> fields(long handle) {
    return object(handle);
  }

  private static long handleField(long handle, String name) {
    Object value = fields(handle).get(name);
    return value == null ? 0 : (Long) value;
  }

  private static int intField(long handle, String name) {
    Object value = fields(handle).get(name);
    return value == null ? 0 : ((Number) value).intValue();
  }

  private static long newStruct() {
    return allocate(new HashMap<String, Object>());
  }

  /**
   * A structure member held by value (scep_enrollment's strings): setting it copies the structure,
   * as C assignment does, so the member outlives the caller's own structure, which its wrapper's
   * finalizer may free at any time after the call.
   */
  private static long copy(long handle) {
    return allocate(new HashMap<>(fields(handle)));
  }

  // Structures.

  public static long new_scep_string() { return newStruct(); }
  public static void delete_scep_string(long ptr) { free(ptr); }
  public static void scep_string_data_set(long ptr, scep_string self, String value) { fields(ptr).put("data", value); }
  public static String scep_string_data_get(long ptr, scep_string self) { return (String) fields(ptr).get("data"); }
  public static void scep_string_data_len_set(long ptr, scep_string self, long value) { fields(ptr).put("data_len", value); }
  public static long scep_string_data_len_get(long ptr, scep_string self) { Object v = fields(ptr).get("data_len"); return v == null ? 0 : (Long) v; }

  public static long new_scep_data() { return newStruct(); }
  public static void delete_scep_data(long ptr) { free(ptr); }
  public static void scep_data_data_set(long ptr, scep_data self, long value) { fields(ptr).put("data", value); }
  public static long scep_data_data_get(long ptr, scep_data self) { return handleField(ptr, "data"); }
  public static void scep_data_data_len_set(long ptr, scep_data self, long value) { fields(ptr).put("data_len", value); }
  public static long scep_data_data_len_get(long ptr, scep_data self) { return handleField(ptr, "data_len"); }

  public static long new_scep_data_request() { return newStruct(); }
  public static void delete_scep_data_request(long ptr) { free(ptr); }
  public static void scep_data_request_body_set(long ptr, scep_data_request self, long value, scep_data body) { fields(ptr).put("body", value); }
  public static long scep_data_request_body_get(long ptr, scep_data_request self) { return handleField(ptr, "body"); }
  public static void scep_data_request_content_type_set(long ptr, scep_data_request self, long value, scep_string s) { fields(ptr).put("content_type", value); }
  public static long scep_data_request_content_type_get(long ptr, scep_data_request self) { return handleField(ptr, "content_type"); }
  public static void scep_data_request_method_set(long ptr, scep_data_request self, long value, scep_string s) { fields(ptr).put("method", value); }
  public static long scep_data_request_method_get(long ptr, scep_data_request self) { return handleField(ptr, "method"); }
  public static void scep_data_request_request_context_set(long ptr, scep_data_request self, long value) { fields(ptr).put("request_context", value); }
  public static long scep_data_request_request_context_get(long ptr, scep_data_request self) { return handleField(ptr, "request_context"); }
  public static void scep_data_request_url_set(long ptr, scep_data_request self, long value, scep_string s) { fields(ptr).put("url", value); }
  public static long scep_data_request_url_get(long ptr, scep_data_request self) { return handleField(ptr, "url"); }

  public static long new_scep_data_response() { return newStruct(); }
  public static void delete_scep_data_response(long ptr) { free(ptr); }
  public static void scep_data_response_content_set(long ptr, scep_data_response self, long value, scep_data d) { fields(ptr).put("content", value); }
  public static long scep_data_response_content_get(long ptr, scep_data_response self) { return handleField(ptr, "content"); }
  public static void scep_data_response_content_type_set(long ptr, scep_data_response self, long value, scep_string s) { fields(ptr).put("content_type", value); }
  public static long scep_data_response_content_type_get(long ptr, scep_data_response self) { return handleField(ptr, "content_type"); }

  public static long new_scep_enrollment() { return newStruct(); }
  public static void delete_scep_enrollment(long ptr) {
    for (String member : new String[] {"csr_challenge_password", "pkcs12_password", "subject_alt_name", "subject_name"}) {
      free(handleField(ptr, member));
    }
    free(ptr);
  }
  public static void scep_enrollment_csr_challenge_password_set(long ptr, scep_enrollment self, long value, scep_string s) { fields(ptr).put("csr_challenge_password", copy(value)); }
  public static long scep_enrollment_csr_challenge_password_get(long ptr, scep_enrollment self) { return handleField(ptr, "csr_challenge_password"); }
  public static void scep_enrollment_key_size_set(long ptr, scep_enrollment self, int value) { fields(ptr).put("key_size", value); }
  public static int scep_enrollment_key_size_get(long ptr, scep_enrollment self) { return intField(ptr, "key_size"); }
  public static void scep_enrollment_key_usage_flags_set(long ptr, scep_enrollment self, int value) { fields(ptr).put("key_usage_flags", value); }
  public static int scep_enrollment_key_usage_flags_get(long ptr, scep_enrollment self) { return intField(ptr, "key_usage_flags"); }
  public static void scep_enrollment_on_failure_set(long ptr, scep_enrollment self, long value) { fields(ptr).put("on_failure", value); }
  public static long scep_enrollment_on_failure_get(long ptr, scep_enrollment self) { return handleField(ptr, "on_failure"); }
  public static void scep_enrollment_on_pending_set(long ptr, scep_enrollment self, long value) { fields(ptr).put("on_pending", value); }
  public static long scep_enrollment_on_pending_get(long ptr, scep_enrollment self) { return handleField(ptr, "on_pending"); }
  public static void scep_enrollment_on_success_set(long ptr, scep_enrollment self, long value) { fields(ptr).put("on_success", value); }
  public static long scep_enrollment_on_success_get(long ptr, scep_enrollment self) { return handleField(ptr, "on_success"); }
  public static void scep_enrollment_pkcs12_password_set(long ptr, scep_enrollment self, long value, scep_string s) { fields(ptr).put("pkcs12_password", copy(value)); }
  public static long scep_enrollment_pkcs12_password_get(long ptr, scep_enrollment self) { return handleField(ptr, "pkcs12_password"); }
  public static void scep_enrollment_subject_alt_name_set(long ptr, scep_enrollment self, long value, scep_string s) { fields(ptr).put("subject_alt_name", copy(value)); }
  public static long scep_enrollment_subject_alt_name_get(long ptr, scep_enrollment self) { return handleField(ptr, "subject_alt_name"); }
  public static void scep_enrollment_subject_name_set(long ptr, scep_enrollment self, long value, scep_string s) { fields(ptr).put("subject_name", copy(value)); }
  public static long scep_enrollment_subject_name_get(long ptr, scep_enrollment self) { return handleField(ptr, "subject_name"); }

  public static long new_scep_pending_result() { return newStruct(); }
  public static void delete_scep_pending_result(long ptr) { free(ptr); }
  public static void scep_pending_result_ca_certificates_set(long ptr, scep_pending_result self, long value) { fields(ptr).put("ca_certificates", value); }
  public static long scep_pending_result_ca_certificates_get(long ptr, scep_pending_result self) { return handleField(ptr, "ca_certificates"); }
  public static void scep_pending_result_num_ca_certs_set(long ptr, scep_pending_result self, int value) { fields(ptr).put("num_ca_certs", value); }
  public static int scep_pending_result_num_ca_certs_get(long ptr, scep_pending_result self) { return intField(ptr, "num_ca_certs"); }
  public static void scep_pending_result_private_key_set(long ptr, scep_pending_result self, long value) { fields(ptr).put("private_key", value); }
  public static long scep_pending_result_private_key_get(long ptr, scep_pending_result self) { return handleField(ptr, "private_key"); }

  // Vectors.

  public static long new_UCharVector__SWIG_0() { return allocate(new ArrayList<Short>()); }
  /**
   * Starts empty with room for n in this stub; the std::vector count constructor that SWIG wraps
   * holds n zero elements.
   */
  public static long new_UCharVector__SWIG_1(long n) { return allocate(new ArrayList<Short>((int) n)); }
  public static void delete_UCharVector(long ptr) { free(ptr); }
  public static void UCharVector_add(long ptr, UCharVector self, short x) { UCharVector_list(ptr).add(x); }
  /**
   * Capacity here is the size, and reserve below does nothing; in SWIG's std::vector wrapper,
   * capacity is the vector's own (at least its size) and reserve raises it.
   */
  public static long UCharVector_capacity(long ptr, UCharVector self) { return UCharVector_list(ptr).size(); }
  public static void UCharVector_clear(long ptr, UCharVector self) { UCharVector_list(ptr).clear(); }
  public static short UCharVector_get(long ptr, UCharVector self, int index) { return UCharVector_list(ptr).get(index); }
  public static boolean UCharVector_isEmpty(long ptr, UCharVector self) { return UCharVector_list(ptr).isEmpty(); }
  public static void UCharVector_reserve(long ptr, UCharVector self, long n) { }
  public static void UCharVector_set(long ptr, UCharVector self, int index, short val) { UCharVector_list(ptr).set(index, val); }
  public static long UCharVector_size(long ptr, UCharVector self) { return UCharVector_list(ptr).size(); }

  private static List<Short> UCharVector_list(long ptr) { return object(ptr); }

  public static long new_SCEPCertificateVector__SWIG_0() { return allocate(new ArrayList<String>()); }
  /**
   * Starts empty in this stub; the std::vector count constructor that SWIG wraps holds n default
   * elements.
   */
  public static long new_SCEPCertificateVector__SWIG_1(long n) { return allocate(new ArrayList<String>((int) n)); }
  public static void delete_SCEPCertificateVector(long ptr) { free(ptr); }
  public static void SCEPCertificateVector_add(long ptr, SCEPCertificateVector self, String x) { certificates(ptr).add(x); }
  /**
   * As for UCharVector: capacity is the size and reserve does nothing.
   */
  public static long SCEPCertificateVector_capacity(long ptr, SCEPCertificateVector self) { return certificates(ptr).size(); }
  public static void SCEPCertificateVector_clear(long ptr, SCEPCertificateVector self) { certificates(ptr).clear(); }
  public static String SCEPCertificateVector_get(long ptr, SCEPCertificateVector self, int index) { return certificates(ptr).get(index); }
  public static boolean SCEPCertificateVector_isEmpty(long ptr, SCEPCertificateVector self) { return certificates(ptr).isEmpty(); }
  public static void SCEPCertificateVector_reserve(long ptr, SCEPCertificateVector self, long n) { }
  public static void SCEPCertificateVector_set(long ptr, SCEPCertificateVector self, int index, String val) { certificates(ptr).set(index, val); }
  public static long SCEPCertificateVector_size(long ptr, SCEPCertificateVector self) { return certificates(ptr).size(); }

  private static List<String> certificates(long ptr) { return object(ptr); }

  // The enrollment: its server URL is kept under its handle.

  public static long new_SCEPEnrollment(String config) { return allocate(config); }
  public static void delete_SCEPEnrollment(long ptr) { free(ptr); }
  /**
   * Both do nothing here, and the callbacks are called straight on self. In SWIG, director_connect
   * ties the Java object to the native one so that native virtual calls reach its overrides.
   */
  public static void SCEPEnrollment_director_connect(SCEPEnrollment self, long ptr, boolean memoryOwn, boolean weakGlobal) { }
  public static void SCEPEnrollment_change_ownership(SCEPEnrollment self, long ptr, boolean takeOrRelease) { }

  public static void SCEPEnrollment_enroll(long ptr, SCEPEnrollment self, long detailsPtr, scep_enrollment details) {
    X509Certificate ca = caCertificate(ptr, self);
    if (ca == null) {
      return;
    }
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(intField(detailsPtr, "key_size"));
      KeyPair keyPair = generator.generateKeyPair();
      X500Name subject = new X500Name(string(detailsPtr, "subject_name"));
      JcaPKCS10CertificationRequestBuilder request = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic());
      request.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(string(detailsPtr, "csr_challenge_password")));
      String altName = string(detailsPtr, "subject_alt_name");
      if (!altName.isEmpty()) {
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectAlternativeName, false,
            new GeneralNames(new GeneralName(altName.contains("@") ? GeneralName.rfc822Name : GeneralName.dNSName, altName)));
        request.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
      }
      PKCS10CertificationRequest csr = request.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
      pkiOperation(ptr, self, detailsPtr, ca, keyPair, subject,
          new PkcsReq(TransactionId.createTransactionId(keyPair.getPublic(), "SHA-256"), Nonce.nextNonce(), csr));
    } catch (Exception e) {
      self.onFailure(ENROLLMENT_FAILED, String.valueOf(e));
    }
  }

  /** The transaction id the wrapper hands back is the key onPending gave out (PKCS#8, Base64). */
  public static void SCEPEnrollment_poll(long ptr, SCEPEnrollment self, long detailsPtr, scep_enrollment details,
                                         long certsPtr, SCEPCertificateVector certs, String transactionId) {
    X509Certificate ca = caCertificate(ptr, self);
    if (ca == null) {
      return;
    }
    try {
      KeyFactory rsa = KeyFactory.getInstance("RSA");
      RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(transactionId)));
      PublicKey publicKey = rsa.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
      X500Name subject = new X500Name(string(detailsPtr, "subject_name"));
      X500Name issuer = X500Name.getInstance(ca.getSubjectX500Principal().getEncoded());
      pkiOperation(ptr, self, detailsPtr, ca, new KeyPair(publicKey, key), subject,
          new GetCertInitial(TransactionId.createTransactionId(publicKey, "SHA-256"), Nonce.nextNonce(), new IssuerAndSubject(issuer, subject)));
    } catch (Exception e) {
      self.onFailure(ENROLLMENT_FAILED, String.valueOf(e));
    }
  }

  private static String string(long detailsPtr, String name) {
    String value = (String) fields(handleField(detailsPtr, name)).get("data");
    return value == null ? "" : value;
  }

  private static String operationUrl(long ptr, String operation) {
    String url = object(ptr);
    return url + (url.contains("?") ? "&" : "?") + "operation=" + operation;
  }

  /** The CA certificate, or null once the failure has been reported. */
  private static X509Certificate caCertificate(long ptr, SCEPEnrollment self) {
    SCEPDataResponse response = SCEPDataRequest.sendRequest(operationUrl(ptr, "GetCACert"), null);
    if (response.errorCode != 0) {
      self.onFailure(response.errorCode, response.errorDescription);
      return null;
    }
    try {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(response.content));
    } catch (Exception e) {
      self.onFailure(ENROLLMENT_FAILED, String.valueOf(e));
      return null;
    }
  }

  private static void pkiOperation(long ptr, SCEPEnrollment self, long detailsPtr, X509Certificate ca, KeyPair keyPair,
                                   X500Name subject, PkiMessage<?> message) throws Exception {
    long now = System.currentTimeMillis();
    ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
    X509Certificate sender = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
        BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000), subject, keyPair.getPublic()).build(signer));
    byte[] request = new PkiMessageEncoder(keyPair.getPrivate(), sender, new PkcsPkiEnvelopeEncoder(ca, "AES")).encode(message).getEncoded();
    SCEPDataResponse response = SCEPDataRequest.sendRequest(operationUrl(ptr, "PKIOperation") + "&message="
        + URLEncoder.encode(Base64.getEncoder().encodeToString(request), "UTF-8"), null);
    if (response.errorCode != 0) {
      self.onFailure(response.errorCode, response.errorDescription);
      return;
    }
    CertRep reply = (CertRep) new PkiMessageDecoder(ca, new PkcsPkiEnvelopeDecoder(sender, keyPair.getPrivate()))
        .decode(new CMSSignedData(response.content));
    if (reply.getPkiStatus() == PkiStatus.SUCCESS) {
      // The issued certificate (the one for the new key) heads the chain.
      List<Certificate> chain = new ArrayList<>();
      for (X509CertificateHolder holder : reply.getMessageData().getCertificates().getMatches(null)) {
        chain.add(new JcaX509CertificateConverter().getCertificate(holder));
      }
      chain.sort(Comparator.comparing(certificate -> !certificate.getPublicKey().equals(keyPair.getPublic())));
      char[] password = string(detailsPtr, "pkcs12_password").toCharArray();
      KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
      pkcs12.load(null, null);
      pkcs12.setKeyEntry("scep", keyPair.getPrivate(), password, chain.toArray(new Certificate[0]));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      pkcs12.store(bytes, password);
      UCharVector data = new UCharVector();
      for (byte b : bytes.toByteArray()) {
        data.add((short) (b & 0xff));
      }
      self.onSuccess(data);
    } else if (reply.getPkiStatus() == PkiStatus.PENDING) {
      SCEPCertificateVector certificates = new SCEPCertificateVector();
      certificates.add(Base64.getEncoder().encodeToString(ca.getEncoded()));
      self.onPending(certificates, Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
    } else {
      self.onFailure(ENROLLMENT_FAILED, "SCEP server refused the request: " + reply.getFailInfo());
    }
  }

  // The library's own handling of its callbacks, reached when Java does not override them.

  public static void SCEPEnrollment_onFailure(long ptr, SCEPEnrollment self, int errorCode, String errorDesc) { }
  public static void SCEPEnrollment_onFailureSwigExplicitSCEPEnrollment(long ptr, SCEPEnrollment self, int errorCode, String errorDesc) { }
  public static void SCEPEnrollment_onPending(long ptr, SCEPEnrollment self, long certsPtr, SCEPCertificateVector certs, String transactionId) { }
  public static void SCEPEnrollment_onPendingSwigExplicitSCEPEnrollment(long ptr, SCEPEnrollment self, long certsPtr, SCEPCertificateVector certs, String transactionId) { }
  public static void SCEPEnrollment_onSuccess(long ptr, SCEPEnrollment self, long dataPtr, UCharVector data) { }
  public static void SCEPEnrollment_onSuccessSwigExplicitSCEPEnrollment(long ptr, SCEPEnrollment self, long dataPtr, UCharVector data) { }
}
