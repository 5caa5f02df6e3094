package standin.ocsp;

import standin.console.ConsoleServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.CertStatus;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.Request;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for a certificate authority and its OCSP responder (RFC 6960): it issues certificates
 * from its own root, keeps which of its serials are revoked and when, and answers OCSP requests
 * (POST, or GET with the request in the path) over HTTP on loopback, signed with the root's key.
 * start() names the root in the JVM's javax.net.ssl.trustStore setting: the device trusts the CA.
 */
public final class OcspResponder {
    private static final AlgorithmIdentifier SHA256_WITH_RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    private final HttpServer server;
    private final KeyPair rootKey;
    private final X509Certificate root;
    private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<>();
    /** How many certificates' status the responder was asked for. */
    public final AtomicInteger queries = new AtomicInteger();

    private OcspResponder() throws Exception {
        rootKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        root = certificate(rootKey, "OCSP Test Root", true);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("root", root);
        File file = File.createTempFile("ocsp-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "root".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "root");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static OcspResponder start() {
        try {
            return new OcspResponder();
        } catch (Exception e) {
            throw new IllegalStateException("OCSP responder stand-in did not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public X509Certificate root() {
        return root;
    }

    /** A new end-entity certificate for the name, signed by the root. */
    public X509Certificate issue(String commonName) throws Exception {
        return certificate(KeyPairGenerator.getInstance("RSA").generateKeyPair(), commonName, false);
    }

    public void revoke(X509Certificate certificate) {
        revoked.put(certificate.getSerialNumber(), new Date());
    }

    private X509Certificate certificate(KeyPair subject, String name, boolean ca) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.nanoTime()));
        tbs.setIssuer(new X500Name("CN=OCSP Test Root"));
        tbs.setSubject(new X500Name("CN=" + name));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60_000)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(subject.getPublic().getEncoded()));
        tbs.setSignature(SHA256_WITH_RSA);
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        tbs.setExtensions(extensions.generate());
        return ConsoleServer.signed(tbs.generateTBSCertificate(), SHA256_WITH_RSA, "SHA256withRSA", rootKey.getPrivate());
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(rootKey.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] request;
            if ("POST".equals(exchange.getRequestMethod())) {
                request = exchange.getRequestBody().readAllBytes();
            } else {
                String path = exchange.getRequestURI().getRawPath().substring(1);
                request = Base64.getDecoder().decode(URLDecoder.decode(path, StandardCharsets.UTF_8));
            }
            byte[] response = answer(OCSPRequest.getInstance(request));
            exchange.getResponseHeaders().add("Content-Type", "application/ocsp-response");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        } catch (Exception e) {
            try {
                // A request that fails to parse gets a bare HTTP 400, where RFC 6960 answers with
                // an OCSP response of status malformedRequest.
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            exchange.close();
        }
    }

    /** One answer per certificate asked about: revoked at the time it was, else good. */
    private byte[] answer(OCSPRequest request) throws Exception {
        ASN1Sequence asked = request.getTbsRequest().getRequestList();
        ASN1EncodableVector answers = new ASN1EncodableVector();
        Date now = new Date();
        for (int i = 0; i < asked.size(); i++) {
            CertID id = Request.getInstance(asked.getObjectAt(i)).getReqCert();
            Date revokedAt = revoked.get(id.getSerialNumber().getValue());
            // Any serial not revoked is answered good, even one this root never issued; the
            // unknown status of RFC 6960 is never given.
            CertStatus status = revokedAt == null ? new CertStatus() : new CertStatus(new RevokedInfo(new ASN1GeneralizedTime(revokedAt)));
            answers.add(new SingleResponse(id, status, new ASN1GeneralizedTime(now), null, (Extensions) null));
            queries.incrementAndGet();
        }
        ResponseData data = new ResponseData(new ResponderID(X500Name.getInstance(root.getSubjectX500Principal().getEncoded())),
                new ASN1GeneralizedTime(now), new DERSequence(answers), (Extensions) null);
        BasicOCSPResponse basic = new BasicOCSPResponse(data, SHA256_WITH_RSA, new DERBitString(sign(data.getEncoded(ASN1Encoding.DER))), null);
        return new OCSPResponse(new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL),
                new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, new DEROctetString(basic.getEncoded(ASN1Encoding.DER)))).getEncoded(ASN1Encoding.DER);
    }
}
