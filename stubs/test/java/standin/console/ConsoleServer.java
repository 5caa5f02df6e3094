package standin.console;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.jscep.message.CertRep;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.message.PkcsPkiEnvelopeEncoder;
import org.jscep.message.PkcsReq;
import org.jscep.message.PkiMessageDecoder;
import org.jscep.message.PkiMessageEncoder;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.Nonce;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the management console's device services, for tests: an HTTPS server on the
 * loopback address and an ephemeral port. It answers the endpoints the app calls from the request
 * and from the state a test sets here (devices, users, pins, login type ...); it keeps no canned
 * replies. Its certificate is made at start and put in a trust store that the JVM's
 * javax.net.ssl.trustStore setting names, so the app trusts it as it would a console whose CA
 * the device trusts. The app is pointed at it through its console host setting (the SDK
 * preference "host", or the host a message is given): {@link #host()}.
 *
 * The secure channel is off until a test turns on {@link #secureChannel}: the certificate
 * request is refused (404), which leaves the app's channel off. When on, the app trusts the
 * channel's certificate through the root the test writes to the app's awroot.pem
 * ({@link #channelRootPem()}), and the check-in and enveloped traffic use the formats of the
 * app's OpenSSLCryptUtil.
 * A device with an HMAC key must sign its requests as the app's HMAC header does, else 401.
 */
public final class ConsoleServer {

    /** A device the console knows. */
    public static final class Device {
        public boolean managed = true;
        /** 0 unknown ... see MDMStatusV1Message.Response.EnrollmentStatus; 4 enrolled. */
        public int enrollmentStatus = 3;
        public int complianceStatus = 1;
        /** 0 unknown, 1 MDM, 2 workspace, 3 app catalog, 4 app level, 5 workspace one, 6 offline. */
        public int managedBy = 1;
        public String groupCode = "";
        public String locationGroup = "";
        public String userContextId = "";
        public boolean stagingEnabled = false;
        /** The HMAC key requests for this device must be signed with; null skips the check. */
        public byte[] hmacKey;
        /** The analytics credential token handed out for this device; null gives 404. */
        public String analyticsToken;
        /** The tunnel configuration (traffic rules, gateway, sync interval) as JSON; null gives 204. */
        public String tunnelConfiguration;
    }

    /** A user the console knows. */
    public static final class User {
        public String firstName = "", lastName = "", domain = "", email = "", userName = "", groupCode = "";
        /** The password the authentication endpoint accepts for this user. */
        public String password = "";
    }

    /** One request the server got. */
    public static final class Request {
        public final String method;
        public final URI uri;
        public final Headers headers;
        public final byte[] body;

        Request(String method, URI uri, Headers headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Bundle ids of the apps the console supports; any other app is AppNotSupported. */
    public final List<String> supportedApps = new CopyOnWriteArrayList<>();
    /** Pinned public keys by host, as the device-services pin endpoint lists them. */
    public final Map<String, List<String>> pins = new ConcurrentHashMap<>();
    /** Hosts the app reported as failing pinning. */
    public final List<String> pinningFailureReports = new CopyOnWriteArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile String consoleVersion = "9.2.0.0";
    /** The trust service's address, or null when the console names none. */
    public volatile String trustServiceUri;
    /** "Saml", "Token" or "UnKnown" (basic); SAML sends the app to {@link #samlRedirectUrl}. */
    public volatile String authenticationType = "UnKnown";
    public volatile String samlRedirectUrl = "";
    /** The identity manager's settings; null when none is configured (204). */
    public volatile String vidmServerUrl;
    public volatile String greenBoxServerUrl = "";

    /** The group ids (activation codes) the enrollment endpoint accepts. */
    public final List<String> groupIds = new CopyOnWriteArrayList<>();
    /** Token-login authorization codes, by code: the id of the user each one signs in. */
    public final Map<String, String> authorizationCodes = new ConcurrentHashMap<>();
    /** The EULA the users have to accept; null when there is none. */
    public volatile String eulaText;
    public volatile long eulaId = 1;
    /** The EULA acceptances recorded, as "uid:eulaId". */
    public final List<String> eulaAcceptances = new CopyOnWriteArrayList<>();
    /** The email discovery service's answers: group id by email domain (the console is this one). */
    public final Map<String, String> discoveryGroups = new ConcurrentHashMap<>();
    /** The master HMAC key an app registration must be signed with; null refuses every registration. */
    public volatile byte[] masterHmacKey;

    /** When false the secure channel's certificate request is refused, which leaves the channel off. */
    public volatile boolean secureChannel = false;
    /** The security level the check-in hands out: SIGN_AND_ENCRYPT or NONE. */
    public volatile String channelSecurity = "SIGN_AND_ENCRYPT";
    /**
     * The console's services behind the secure channel, by the name a message envelops its body
     * under: each gets the unwrapped body and gives the reply's body. An entry without data (the
     * settings fetch's settingsEndPoint) gets the outer plist's configtypeid instead.
     */
    public final Map<String, UnaryOperator<byte[]>> channelServices = new ConcurrentHashMap<>();
    /** Device identity certificates that checked in, by uid. */
    public final Map<String, X509Certificate> channelDevices = new ConcurrentHashMap<>();

    private final HttpsServer server;
    private final X509Certificate certificate;
    private final X509Certificate channelRoot;
    private final X509Certificate channelCertificate;
    private final KeyPair channelKey;

    private ConsoleServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        certificate = certificate(keyPair, "localhost", keyPair, "localhost", true);
        KeyPair root = generator.generateKeyPair();
        channelRoot = certificate(root, "Console Root", root, "Console Root", false);
        channelKey = generator.generateKeyPair();
        channelCertificate = certificate(channelKey, "Console Channel", root, "Console Root", false);
        char[] password = "console".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("console", keyPair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        trust(certificate);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public static ConsoleServer start() {
        try {
            return new ConsoleServer();
        } catch (Exception e) {
            throw new IllegalStateException("console stand-in did not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The console host the app is given, e.g. "localhost:41234". */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    public String url() {
        return "https://" + host();
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /** The root the secure channel's certificate chains to, in PEM: the app's awroot.pem. */
    public String channelRootPem() throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(channelRoot.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }

    public Device device(String uid) {
        return devices.computeIfAbsent(uid, key -> new Device());
    }

    public User user(String id) {
        return users.computeIfAbsent(id, key -> new User());
    }

    // region Endpoints

    private static final Pattern STATUS_V1 = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/status", Pattern.CASE_INSENSITIVE);
    private static final Pattern STATUS_V2 = Pattern.compile("/deviceservices/awmdmsdk/v2/platform/5/uid/([^/]+)/status", Pattern.CASE_INSENSITIVE);
    private static final Pattern APP_STATUS = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/appstatus", Pattern.CASE_INSENSITIVE);
    private static final Pattern USER = Pattern.compile("/deviceservices/awmdmsdk/v3/users/userid/([^/]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern EULA_STATUS = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/eula/status", Pattern.CASE_INSENSITIVE);
    private static final Pattern EULA = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/eula", Pattern.CASE_INSENSITIVE);
    private static final Pattern EULA_ACCEPT = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/eula/(\\d+)/accept", Pattern.CASE_INSENSITIVE);
    private static final Pattern APP_REGISTRATION = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/appregistration", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOKEN = Pattern.compile("/deviceservices/devices/([^/]+)/token", Pattern.CASE_INSENSITIVE);

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(), body);
        requests.add(request);
        exchange.getResponseHeaders().add("x-aw-version", consoleVersion);
        try {
            answer(exchange, request);
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answer(HttpExchange exchange, Request request) throws Exception {
        String path = request.uri.getPath();
        Map<String, String> query = query(request.uri);
        Matcher m;
        if ((m = STATUS_V1.matcher(path)).matches()) {
            Device device = devices.get(m.group(1));
            if (device == null) {
                reply(exchange, 200, "application/json", "");
                return;
            }
            JSONArray settings = new JSONArray();
            setting(settings, "DeviceSetting", "SettingValue", "ismanaged", device.managed);
            setting(settings, "DeviceSetting", "SettingValue", "enrollmentstatus", device.enrollmentStatus);
            setting(settings, "DeviceSetting", "SettingValue", "compliancestatus", device.complianceStatus);
            setting(settings, "DeviceSetting", "SettingValue", "devicelocationgroup", device.locationGroup);
            setting(settings, "DeviceSetting", "SettingValue", "groupcode", device.groupCode);
            setting(settings, "DeviceSetting", "SettingValue", "managedby", device.managedBy);
            reply(exchange, 200, "application/json", settings.toString());
        } else if ((m = STATUS_V2.matcher(path)).matches()) {
            Device device = signedDevice(exchange, request, m.group(1));
            if (device != null) {
                reply(exchange, 200, "application/json", new JSONObject().put("ManagedBy", device.managedBy)
                        .put("IsManaged", device.managed).put("EnrollmentStatus", device.enrollmentStatus).toString());
            }
        } else if ((m = APP_STATUS.matcher(path)).matches() && "POST".equals(request.method)) {
            appStatus(exchange, request, m.group(1));
        } else if ((m = USER.matcher(path)).matches()) {
            User user = users.get(m.group(1));
            if (signedDevice(exchange, request, request.headers.getFirst("aw-device-uid")) == null) {
                return;
            }
            if (user == null) {
                reply(exchange, 404, "application/json", "");
                return;
            }
            reply(exchange, 200, "application/json", new JSONObject().put("FirstName", user.firstName).put("LastName", user.lastName)
                    .put("Domain", user.domain).put("Email", user.email).put("UserName", user.userName).put("GroupCode", user.groupCode).toString());
        } else if ((m = TOKEN.matcher(path)).matches() && "Jwt".equalsIgnoreCase(query.get("TokenType"))) {
            Device device = signedDevice(exchange, request, m.group(1));
            if (device != null) {
                if (device.analyticsToken == null) {
                    reply(exchange, 404, "application/json", "");
                } else {
                    reply(exchange, 200, "application/json", new JSONObject().put("Token", device.analyticsToken).toString());
                }
            }
        } else if ((m = EULA_STATUS.matcher(path)).matches()) {
            if (signedDevice(exchange, request, m.group(1)) != null) {
                reply(exchange, 200, "application/json", new JSONObject().put("EulaRequired",
                        eulaText != null && !eulaAcceptances.contains(m.group(1) + ":" + eulaId)).toString());
            }
        } else if ((m = EULA.matcher(path)).matches()) {
            if (signedDevice(exchange, request, m.group(1)) != null) {
                if (eulaText == null) {
                    reply(exchange, 404, "application/json", "");
                } else {
                    reply(exchange, 200, "application/json", new JSONObject().put("EulaId", eulaId).put("EulaText", eulaText).toString());
                }
            }
        } else if ((m = EULA_ACCEPT.matcher(path)).matches() && "POST".equals(request.method)) {
            if (signedDevice(exchange, request, m.group(1)) != null) {
                boolean current = eulaText != null && Long.parseLong(m.group(2)) == eulaId;
                if (current) {
                    eulaAcceptances.add(m.group(1) + ":" + eulaId);
                }
                reply(exchange, current ? 200 : 404, "application/json", "");
            }
        } else if ((m = APP_REGISTRATION.matcher(path)).matches() && "POST".equals(request.method)) {
            String uid = request.headers.getFirst("aw-device-uid");
            if (masterHmacKey == null || uid == null || !signature(request, uid, masterHmacKey).equals(request.headers.getFirst("Authorization"))) {
                reply(exchange, 401, "application/json", "");
                return;
            }
            String token = newToken();
            device(m.group(1)).hmacKey = token.getBytes(StandardCharsets.UTF_8);
            reply(exchange, 200, "application/json", new JSONObject().put("DeviceToken", token).toString());
        } else if (path.equals("/") && "GET".equals(request.method)) {
            // The console's landing page: the app's server resolution probes it.
            reply(exchange, 200, "text/html", "");
        } else if (path.equalsIgnoreCase("/deviceservices/enrollment/airwatchenroll.aws/validategroupidentifier") && "POST".equals(request.method)) {
            String groupId = new JSONObject(new String(request.body, StandardCharsets.UTF_8)).optString("GroupId");
            reply(exchange, 200, "application/json", new JSONObject().put("Status", new JSONObject()
                    .put("Code", groupIds.contains(groupId) ? 1 : 2)).toString());
        } else if (path.equalsIgnoreCase("/deviceservices/discovery")) {
            String groupId = discoveryGroups.get(String.valueOf(query.get("domain")));
            if (groupId == null) {
                reply(exchange, 404, "application/json", "");
            } else {
                reply(exchange, 200, "application/json", new JSONObject().put("ServerUrl", url()).put("GroupId", groupId).toString());
            }
        } else if (path.equalsIgnoreCase("/deviceservices/AuthenticationEndpoint.aws") && "POST".equals(request.method)) {
            authenticate(exchange, request);
        } else if (path.equalsIgnoreCase("/deviceservices/AuthenticationEndpoint.aws") && "GET".equals(request.method)) {
            if ("Saml".equalsIgnoreCase(authenticationType)) {
                reply(exchange, 401, "application/json", new JSONObject().put("RedirectUrl", samlRedirectUrl).toString());
            } else {
                reply(exchange, 200, "application/json", "");
            }
        } else if (path.equalsIgnoreCase("/deviceservices/authenticationtype")) {
            reply(exchange, 200, "application/json", new JSONObject().put("authenticationType", authenticationType)
                    .put("redirectUrl", samlRedirectUrl).toString());
        } else if (path.equalsIgnoreCase("/deviceservices/VIdmConfigDetailsEndpoint")) {
            if (signedDevice(exchange, request, query.get("id")) == null) {
                return;
            }
            if (vidmServerUrl == null) {
                reply(exchange, 204, "application/json", "");
            } else {
                reply(exchange, 200, "application/json", new JSONObject().put("VIdmServerUrl", vidmServerUrl).put("IsVidmConfigured", true)
                        .put("GreenBoxServerUrl", greenBoxServerUrl).put("IsGreenBoxCatalogEnabled", !greenBoxServerUrl.isEmpty()).toString());
            }
        } else if (path.equalsIgnoreCase("/DeviceServices/CertificatePinningEndpoint")) {
            if (signedDevice(exchange, request, request.headers.getFirst("aw-device-uid")) != null) {
                JSONObject hosts = new JSONObject();
                for (Map.Entry<String, List<String>> entry : pins.entrySet()) {
                    hosts.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
                reply(exchange, 200, "application/json", hosts.toString());
            }
        } else if (path.equalsIgnoreCase("/deviceservices/TrustServiceSettings")) {
            reply(exchange, 200, "application/json", new JSONObject().put("Uri", String.valueOf(trustServiceUri)).toString());
        } else if (path.equalsIgnoreCase("/DeviceServices/CertificatePinningReportingEndpoint") && "POST".equals(request.method)) {
            String hostname = new JSONObject(new String(request.body, StandardCharsets.UTF_8)).getString("hostname");
            if (!hostname.equals(query.get("url"))) {
                reply(exchange, 400, "application/json", "");
                return;
            }
            pinningFailureReports.add(hostname);
            reply(exchange, 200, "application/json", "");
        } else if (path.equalsIgnoreCase(TUNNEL_CONFIGURATION) && "GET".equals(request.method)) {
            Device device = signedDevice(exchange, request, request.headers.getFirst("aw-device-uid"));
            if (device != null) {
                reply(exchange, device.tunnelConfiguration == null ? 204 : 200, "application/json",
                        device.tunnelConfiguration == null ? "" : device.tunnelConfiguration);
            }
        } else if (path.equalsIgnoreCase("/deviceservices/ConnectionEndPoint.aws/v2") && secureChannel) {
            reply(exchange, 200, "text/xml", plist("certificate", channelCertificate.getEncoded(), "checkInURL", url() + CHECK_IN));
        } else if (path.equals(CHECK_IN) && secureChannel) {
            checkIn(exchange, request);
        } else if (path.equals(CHANNEL) && secureChannel) {
            channel(exchange, request);
        } else if (keystore(exchange, request, path)) {
            return;
        } else if (devicePosts(exchange, request, path)) {
            return;
        } else if (policySigningCertificate(exchange, path, query)) {
            return;
        } else if (compliance(exchange, request, path)) {
            return;
        } else if (conditionalAccess(exchange, request, path)) {
            return;
        } else if (attestation(exchange, request, path)) {
            return;
        } else if (deviceOta(exchange, request, path)) {
            return;
        } else if (profiles(exchange, request, path)) {
            return;
        } else if (compliancePolicies(exchange, request, path)) {
            return;
        } else if (settingsEndpoint(exchange, path, query)) {
            return;
        } else if (requestCertificate(exchange, request, path, query)) {
            return;
        } else if (scep(exchange, request, path, query)) {
            return;
        } else {
            reply(exchange, 404, "text/plain", "");
        }
    }

    /** Settings documents by configuration type id (the SDK's, an app's), served to known devices. */
    public final Map<String, String> settingsDocuments = new ConcurrentHashMap<>();

    /** The settings endpoint: the document of the type asked for, or an empty body (none, or an unknown device). */
    private boolean settingsEndpoint(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equalsIgnoreCase("/DeviceServices/android/SettingsEndpoint.aspx")) {
            return false;
        }
        String document = devices.containsKey(query.get("uid")) ? settingsDocuments.get(query.get("configtypeid")) : null;
        reply(exchange, 200, "text/xml", document == null ? "" : document);
        return true;
    }

    // endregion
    // region Keystore: the escrowed passcode keys, by device uid

    /** The keys devices escrowed, Base64 as posted, by device uid. */
    public final Map<String, String> escrowedKeys = new ConcurrentHashMap<>();

    private static final Pattern STORE_KEY = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/keystore/storekey", Pattern.CASE_INSENSITIVE);
    private static final Pattern RETRIEVE_KEY = Pattern.compile("/deviceservices/awmdmsdk/v1/platform/5/uid/([^/]+)/keystore/retrievekey/devicekeyusage/2(/enrollmentuserid/\\d+)?", Pattern.CASE_INSENSITIVE);

    /**
     * Stores a posted key and hands it back on retrieve. The legacy StoreKey route takes both, the
     * body nested under "req": with a key it stores, without one it retrieves. A request whose HMAC
     * does not match the device's key is refused with 403; no key stored is 404.
     */
    private boolean keystore(HttpExchange exchange, Request request, String path) throws Exception {
        Matcher m;
        boolean keystorePath = STORE_KEY.matcher(path).matches() || RETRIEVE_KEY.matcher(path).matches()
                || path.equalsIgnoreCase("/deviceservices/keystore.svc/StoreKey");
        if (!keystorePath) {
            return false;
        }
        JSONObject body = request.body.length == 0 ? new JSONObject() : new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        String uid;
        boolean store;
        if ((m = STORE_KEY.matcher(path)).matches() && "POST".equals(request.method)) {
            uid = m.group(1);
            store = true;
        } else if ((m = RETRIEVE_KEY.matcher(path)).matches() && "GET".equals(request.method)) {
            uid = m.group(1);
            store = false;
        } else if (path.equalsIgnoreCase("/deviceservices/keystore.svc/StoreKey") && "POST".equals(request.method)) {
            body = body.getJSONObject("req");
            uid = body.getString("Uid");
            store = body.has("Base64EncodedKey");
        } else {
            return false;
        }
        Device device = devices.get(uid);
        if (device == null || device.hmacKey != null && !signature(request, uid, device.hmacKey).equals(request.headers.getFirst("Authorization"))) {
            reply(exchange, device == null ? 404 : 403, "application/json", "");
        } else if (store) {
            escrowedKeys.put(uid, body.getString("Base64EncodedKey"));
            reply(exchange, 200, "application/json", "");
        } else if (escrowedKeys.containsKey(uid)) {
            reply(exchange, 200, "application/json", new JSONObject().put("Base64EncodedKey", escrowedKeys.get(uid)).toString());
        } else {
            reply(exchange, 404, "application/json", "");
        }
        return true;
    }

    // endregion
    // region Compliance: the reports devices post

    /** The path a test names in the app's SdkComplianceReportingEndpoint setting. */
    public static final String COMPLIANCE_REPORT = "/deviceservices/compliance/report";
    /** The compliance reports devices posted (JSON bodies), by device uid. */
    public final Map<String, List<String>> complianceReports = new ConcurrentHashMap<>();

    /** A signed device's report is kept and answered 201; a body that is no JSON object is 400. */
    private boolean compliance(HttpExchange exchange, Request request, String path) throws Exception {
        if (!path.equalsIgnoreCase(COMPLIANCE_REPORT) || !"POST".equals(request.method)) {
            return false;
        }
        String uid = request.headers.getFirst("aw-device-uid");
        if (signedDevice(exchange, request, uid) != null) {
            keepJsonReport(exchange, request, complianceReports, uid, 201);
        }
        return true;
    }

    /** Keeps the request's body under the uid and answers the status, or answers 400 when it is no JSON object. */
    private void keepJsonReport(HttpExchange exchange, Request request, Map<String, List<String>> reports, String uid, int status) throws IOException {
        String body = new String(request.body, StandardCharsets.UTF_8);
        try {
            new JSONObject(body);
        } catch (org.json.JSONException e) {
            reply(exchange, 400, "application/json", "");
            return;
        }
        reports.computeIfAbsent(uid, key -> new CopyOnWriteArrayList<>()).add(body);
        reply(exchange, status, "application/json", "");
    }

    // endregion
    // region Conditional access: the partner configuration a device fetches, the device info it reports

    /** The path a test gives the conditional-access messages as their URL. */
    public static final String CONDITIONAL_ACCESS = "/deviceservices/conditionalaccess";
    /** The conditional-access configuration (JSON) handed to each device, by uid; none gives 404. */
    public final Map<String, String> conditionalAccessConfigurations = new ConcurrentHashMap<>();
    /** The device info reports (JSON bodies) devices posted, by uid. */
    public final Map<String, List<String>> deviceInfoReports = new ConcurrentHashMap<>();

    /** Only signed devices: GET gives the device's configuration, POST keeps a JSON report (else 400). */
    private boolean conditionalAccess(HttpExchange exchange, Request request, String path) throws Exception {
        if (!path.equalsIgnoreCase(CONDITIONAL_ACCESS)) {
            return false;
        }
        String uid = request.headers.getFirst("aw-device-uid");
        if (signedDevice(exchange, request, uid) == null) {
            return true;
        }
        if ("GET".equals(request.method)) {
            String configuration = conditionalAccessConfigurations.get(uid);
            reply(exchange, configuration == null ? 404 : 200, "application/json", configuration == null ? "" : configuration);
            return true;
        }
        keepJsonReport(exchange, request, deviceInfoReports, uid, 200);
        return true;
    }

    // endregion
    // region Online attestation: the nonces a device attests with, and the verdict on its statement

    /** The nonce last handed to each device, by uid; a verify uses it up. */
    public final Map<String, String> attestationNonces = new ConcurrentHashMap<>();
    /** The error codes devices reported in place of an attestation statement, by uid. */
    public final Map<String, List<Integer>> attestationErrors = new ConcurrentHashMap<>();
    /** The attestation service's key a statement must be signed with; null trusts no statement. */
    public volatile java.security.PublicKey attestationKey;

    /**
     * GenerateNonce hands a signed device a fresh nonce. Verify passes a device only on a statement
     * signed with the attestation key, for the nonce it was given, with both integrity verdicts;
     * anything else, a reported error code included, is answered compromised with that code.
     */
    private boolean attestation(HttpExchange exchange, Request request, String path) throws Exception {
        boolean nonce = path.equalsIgnoreCase("/DeviceServices/SafetyNetAttestation/GenerateNonce");
        if (!nonce && !path.equalsIgnoreCase("/DeviceServices/SafetyNetAttestation/Verify") || !"POST".equals(request.method)) {
            return false;
        }
        String uid = request.headers.getFirst("aw-device-uid");
        if (signedDevice(exchange, request, uid) == null) {
            return true;
        }
        if (nonce) {
            attestationNonces.put(uid, newToken());
            reply(exchange, 200, "application/json", new JSONObject().put("Nonce", attestationNonces.get(uid)).toString());
            return true;
        }
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        String issued = attestationNonces.remove(uid);
        String[] jws = body.optString("AttestationStatement").split("\\.");
        boolean passed = false;
        if (issued != null && attestationKey != null && jws.length == 3) {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(attestationKey);
            verifier.update((jws[0] + "." + jws[1]).getBytes(StandardCharsets.US_ASCII));
            JSONObject verdict = new JSONObject(new String(Base64.getUrlDecoder().decode(jws[1]), StandardCharsets.UTF_8));
            passed = verifier.verify(Base64.getUrlDecoder().decode(jws[2]))
                    && Base64.getEncoder().encodeToString(issued.getBytes(StandardCharsets.UTF_8)).equals(verdict.optString("nonce"))
                    && verdict.optBoolean("ctsProfileMatch") && verdict.optBoolean("basicIntegrity");
        }
        if (body.has("ErrorCode")) {
            attestationErrors.computeIfAbsent(uid, key -> new CopyOnWriteArrayList<>()).add(body.getInt("ErrorCode"));
        }
        reply(exchange, 200, "application/json", new JSONObject().put("IsDeviceCompromised", !passed)
                .put("CompromisedStatusCode", passed ? 0 : body.optInt("ErrorCode")).toString());
        return true;
    }

    // endregion
    /** Serves another stand-in's endpoint under the path on this console's trusted HTTPS address (the hub services). */
    public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    // region Hub services one-time tokens

    /** The one-time token the hub-services server will take for a device, by device uid (test state). */
    public final Map<String, String> deviceOtaTokens = new ConcurrentHashMap<>();

    /** Hands a signed device its one-time hub-services token, once; false for any other request. */
    private boolean deviceOta(HttpExchange exchange, Request request, String path) throws Exception {
        if (!path.equalsIgnoreCase("/deviceservices/AuthorizationTokens/DeviceOta") || !"GET".equals(request.method)) {
            return false;
        }
        String uid = request.headers.getFirst("aw-device-uid");
        if (signedDevice(exchange, request, uid) != null) {
            String token = deviceOtaTokens.remove(uid);
            reply(exchange, token == null ? 404 : 200, "application/json", token == null ? "" : new JSONObject().put("token", token).toString());
        }
        return true;
    }

    // endregion
    // region Secure channel: formats of the app's OpenSSLCryptUtil

    /** The device's tunnel configuration, the URL a tunnel profile's TunnelConfigSyncUrl names. */
    public static final String TUNNEL_CONFIGURATION = "/deviceservices/tunnel/configuration";
    private static final String CHECK_IN = "/deviceservices/securechannel/checkin";
    private static final String CHANNEL = "/deviceservices/securechannel/channel";

    /** The device's identity comes enveloped for the channel key; the ack goes back signed, then enveloped for the device. */
    private void checkIn(HttpExchange exchange, Request request) throws Exception {
        Map<String, Object> outer = parsePlist(new String(request.body, StandardCharsets.UTF_8));
        Map<String, Object> inner = parsePlist(new String(open((byte[]) outer.get("payload")), StandardCharsets.UTF_8));
        X509Certificate device = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream((byte[]) inner.get("certificate")));
        channelDevices.put((String) outer.get("uid"), device);
        byte[] ack = plist("challenge", inner.get("challenge"), "channelUrl", url() + CHANNEL, "security", channelSecurity)
                .getBytes(StandardCharsets.UTF_8);
        reply(exchange, 200, "text/xml", plist("ack", envelop(sign(ack), device)));
    }

    /** One enveloped request: the body is opened, checked against the device's identity, served and wrapped back. */
    private void channel(HttpExchange exchange, Request request) throws Exception {
        Map<String, Object> wrapper = parsePlist(new String(request.body, StandardCharsets.UTF_8));
        X509Certificate device = channelDevices.get(String.valueOf(wrapper.get("uid")));
        for (Map.Entry<String, Object> entry : wrapper.entrySet()) {
            UnaryOperator<byte[]> service = channelServices.get(entry.getKey());
            if (service == null || device == null || !(entry.getValue() instanceof byte[] || "".equals(entry.getValue()))) {
                continue;
            }
            byte[] answer;
            if ("".equals(entry.getValue())) {
                answer = service.apply(String.valueOf(wrapper.get("configtypeid")).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[][] signed = parts(open((byte[]) entry.getValue()));
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(device.getPublicKey());
                verifier.update(signed[1]);
                if (!Arrays.equals(signed[0], device.getEncoded()) || !verifier.verify(signed[2])) {
                    reply(exchange, 403, "text/plain", "");
                    return;
                }
                answer = service.apply(signed[1]);
            }
            boolean v3 = String.valueOf(request.headers.getFirst("Accept")).contains("version=3");
            byte[] body = v3 ? sign(envelop(answer, device)) : envelop(sign(answer), device);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream; version=" + (v3 ? 3 : 2));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        reply(exchange, 404, "text/plain", "");
    }

    /** Certificate, content and SHA256withRSA signature, each after its length. */
    private byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(channelKey.getPrivate());
        signer.update(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] part : new byte[][]{channelCertificate.getEncoded(), data, signer.sign()}) {
            out.writeInt(part.length);
            out.write(part);
        }
        return bytes.toByteArray();
    }

    private static byte[][] parts(byte[] signed) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(signed));
        byte[][] parts = new byte[3][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new byte[in.readInt()];
            in.readFully(parts[i]);
        }
        return parts;
    }

    /** The RSA-OAEP wrap of a random key after its length, then 1, a 12-byte IV and AES-256-GCM under the key's SHA-256. */
    private static byte[] envelop(byte[] data, X509Certificate recipient) throws Exception {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, recipient.getPublicKey());
        byte[] wrapped = rsa.doFinal(key);
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(wrapped.length);
        out.write(wrapped);
        out.write(1);
        out.write(iv);
        out.write(aes.doFinal(data));
        return bytes.toByteArray();
    }

    private byte[] open(byte[] enveloped) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(enveloped));
        byte[] wrapped = new byte[in.readInt()];
        in.readFully(wrapped);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, channelKey.getPrivate());
        byte[] key = rsa.doFinal(wrapped);
        int at = 4 + wrapped.length;
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"),
                new GCMParameterSpec(128, enveloped, at + 1, 12));
        return aes.doFinal(enveloped, at + 13, enveloped.length - at - 13);
    }

    /** A plist dict of the key and value pairs: strings, and bytes as data. */
    private static String plist(Object... pairs) {
        StringBuilder xml = new StringBuilder("<plist><dict>");
        for (int i = 0; i < pairs.length; i += 2) {
            xml.append("<key>").append(pairs[i]).append("</key>");
            xml.append(pairs[i + 1] instanceof byte[]
                    ? "<data>" + Base64.getEncoder().encodeToString((byte[]) pairs[i + 1]) + "</data>"
                    : "<string>" + escape(String.valueOf(pairs[i + 1])) + "</string>");
        }
        return xml.append("</dict></plist>").toString();
    }

    /** The first dict of a plist: strings, and data as bytes. */
    private static Map<String, Object> parsePlist(String xml) throws Exception {
        Element dict = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("dict").item(0);
        Map<String, Object> values = new LinkedHashMap<>();
        String key = null;
        for (Node node = dict.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String text = node.getTextContent();
            if ("key".equals(node.getNodeName())) {
                key = text;
            } else {
                values.put(key, "data".equals(node.getNodeName()) ? Base64.getMimeDecoder().decode(text) : text);
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void appStatus(HttpExchange exchange, Request request, String uid) throws Exception {
        JSONObject appRequest = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        Device device = devices.get(uid);
        boolean supported = device != null && supportedApps.contains(appRequest.getString("BundleId"));
        JSONArray status = new JSONArray();
        if (device != null) {
            setting(status, "setting", "value", "usercontextid", device.userContextId);
            setting(status, "setting", "value", "ismanaged", device.managed);
            setting(status, "setting", "value", "isdevicestagingenabled", device.stagingEnabled);
            setting(status, "setting", "value", "enrollmentstatus", device.enrollmentStatus);
        }
        JSONObject authentication = new JSONObject().put("ssoenabled", false).put("authenticationurl", "");
        String accept = String.valueOf(request.headers.getFirst("Accept"));
        if (accept.contains("version=2")) {
            reply(exchange, 200, "application/json;version=2", new JSONObject()
                    .put("appaccessstatus", supported ? "AppSupported" : "AppNotSupported").put("devicestatus", status)
                    .put("authentication", authentication).put("isemmmanagementrequired", device != null && device.managed).toString());
        } else {
            reply(exchange, 200, "application/json", new JSONObject().put("appstatus", supported ? 1 : 2).put("devicestatus", status)
                    .put("authentication", authentication).put("isappassigned", supported).toString());
        }
    }

    /**
     * The device, when the request's HMAC signature holds for its key (or it has none); else the
     * reply is sent here (401 bad signature, 404 unknown device) and null returned.
     */
    /**
     * The credential login: a user's name and password within its group (the activation code), or
     * a token login's authorization code. Success hands out a new HMAC token for the device.
     */
    private void authenticate(HttpExchange exchange, Request request) throws Exception {
        Element body = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(new String(request.body, StandardCharsets.UTF_8)))).getDocumentElement();
        String userId = null;
        String code = text(body, "AuthorizationCode");
        if (code != null) {
            userId = authorizationCodes.get(code);
        } else {
            for (Map.Entry<String, User> entry : users.entrySet()) {
                User user = entry.getValue();
                if (user.userName.equalsIgnoreCase(String.valueOf(text(body, "Username"))) && user.password.equals(text(body, "Password"))
                        && (user.groupCode.isEmpty() || user.groupCode.equals(text(body, "ActivationCode")))) {
                    userId = entry.getKey();
                }
            }
        }
        if (userId == null) {
            reply(exchange, 200, "application/json", new JSONObject().put("StatusCode", code != null ? "AUTH-1005" : "AUTH-1001").toString());
            return;
        }
        String token = newToken();
        String uid = text(body, "Udid");
        if (uid != null && devices.containsKey(uid)) {
            devices.get(uid).hmacKey = token.getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, 200, "application/json", new JSONObject().put("StatusCode", "AUTH-0").put("UserId", Long.parseLong(userId))
                .put("AWHMACKey", token).toString());
    }

    private static String text(Element parent, String name) {
        org.w3c.dom.NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static String newToken() {
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        return Base64.getEncoder().encodeToString(token);
    }

    private Device signedDevice(HttpExchange exchange, Request request, String uid) throws Exception {
        Device device = uid == null ? null : devices.get(uid);
        if (device == null) {
            reply(exchange, 404, "application/json", "");
            return null;
        }
        if (device.hmacKey != null && !signature(request, uid, device.hmacKey).equals(request.headers.getFirst("Authorization"))) {
            reply(exchange, 401, "application/json", "");
            return null;
        }
        return device;
    }

    /** "uid:" and the Base64 HMAC-SHA256 of the request's signed text, as the app signs it. */
    private static String signature(Request request, String uid, byte[] key) throws Exception {
        Headers h = request.headers;
        String digest = request.body.length == 0 ? ""
                : Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(request.body));
        String text = request.method + "\n" + value(h, "content-encoding") + "\n" + value(h, "Content-Language") + "\n"
                + value(h, "content-type") + "\n" + value(h, "Date") + "\n" + value(h, "If-Modified-Since") + "\n"
                + value(h, "If-Match") + "\n" + value(h, "If-None-Match") + "\n" + value(h, "If-Unmodified-Since") + "\n"
                + value(h, "Range") + "\n" + "aw-device-uid:" + uid + "\n" + request.uri.getRawPath()
                + (request.uri.getRawQuery() != null ? "?" + request.uri.getRawQuery() : "") + digest;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return uid + ":" + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // endregion
    // region Compliance policies: what the console delivers, tagged for conditional requests

    /** The path a test names in the app's SdkComplianceDeliveryEndpoint setting. */
    public static final String COMPLIANCE_POLICIES = "/deviceservices/compliance/policies";
    /** The on-device compliance policies (JSON) the console delivers; null: none (204). */
    public volatile String compliancePolicies;

    /** A signed device gets the policies with their ETag, or 304 when it names the current one. */
    private boolean compliancePolicies(HttpExchange exchange, Request request, String path) throws Exception {
        if (!path.equalsIgnoreCase(COMPLIANCE_POLICIES) || !"GET".equals(request.method)) {
            return false;
        }
        String policies = compliancePolicies;
        if (signedDevice(exchange, request, request.headers.getFirst("aw-device-uid")) == null) {
            return true;
        }
        if (policies == null) {
            reply(exchange, 204, "application/json", "");
            return true;
        }
        String etag = "\"" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(policies.getBytes(StandardCharsets.UTF_8))) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        boolean current = etag.equals(request.headers.getFirst("If-None-Match"));
        reply(exchange, current ? 304 : 200, "application/json", current ? "" : policies);
        return true;
    }

    // endregion
    // region Profiles: the modular SDK profiles the console keeps per app

    private static final Pattern PROFILES = Pattern.compile("/devicesgateway/devices/([^/]+)/apps/([^/]+)/profiles", Pattern.CASE_INSENSITIVE);
    /** The profiles by app id, each as the console's JSON (name, uuid, unique_key, version, configuration_type, category, payloads). */
    public final Map<String, List<JSONObject>> appProfiles = new ConcurrentHashMap<>();

    /** A signed device's profiles of the app, of the asked configuration and (if asked) category. */
    private boolean profiles(HttpExchange exchange, Request request, String path) throws Exception {
        Matcher m = PROFILES.matcher(path);
        if (!m.matches() || !"GET".equals(request.method)) {
            return false;
        }
        if (signedDevice(exchange, request, m.group(1)) == null) {
            return true;
        }
        Map<String, String> query = query(request.uri);
        JSONArray answer = new JSONArray();
        for (JSONObject profile : appProfiles.getOrDefault(m.group(2), List.of())) {
            if (profile.optString("configuration_type").equals(query.get("configuration"))
                    && (query.get("category") == null || profile.optString("category").equals(query.get("category")))) {
                answer.put(profile);
            }
        }
        reply(exchange, 200, "application/json", answer.toString());
        return true;
    }

    // endregion
    // region Beacon, command processor and log upload

    /** The beacon payloads ("payLoad" objects) the devices checked in with. */
    public final List<JSONObject> beacons = new CopyOnWriteArrayList<>();
    /** Commands queued for each device uid, as the XML the command processor hands out (with an id element). */
    public final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    /** The command results the devices reported, as "cmdId:status". */
    public final List<String> commandResults = new CopyOnWriteArrayList<>();
    /** The log entries the devices uploaded (BundleId, AppVersion, LogType, LogLevel, LogData), in order. */
    public final List<JSONObject> logEntries = new CopyOnWriteArrayList<>();

    private static final Pattern COMMAND_ID = Pattern.compile("<id>\\s*(.*?)\\s*</id>", Pattern.DOTALL);

    private static final Pattern LOGGING = Pattern.compile("/deviceservices/awmdmsdk/v2/platform/5/uid/([^/]+)/logging", Pattern.CASE_INSENSITIVE);

    /** Answers the beacon check-in, the command processor and the log upload; false for any other request. */
    private boolean devicePosts(HttpExchange exchange, Request request, String path) throws Exception {
        if (path.equalsIgnoreCase("/DeviceServices/airwatchbeacon.svc/checkin") && "POST".equals(request.method)) {
            JSONObject payload = new JSONObject(new String(request.body, StandardCharsets.UTF_8)).getJSONObject("payLoad");
            beacons.add(payload);
            int status = devices.containsKey(payload.optString("DeviceIdentifier")) ? 1 : -1;
            reply(exchange, 200, "application/json", new JSONObject().put("d", new JSONObject().put("Status", status)).toString());
            return true;
        }
        if (path.equalsIgnoreCase("/DeviceServices/android/processor.aspx") && "POST".equals(request.method)) {
            Element cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(new String(request.body, StandardCharsets.UTF_8)))).getDocumentElement();
            String uid = cmd.getElementsByTagName("uid").item(0).getTextContent();
            Node reported = cmd.getElementsByTagName("cmdId").item(0);
            List<String> queue = commands.computeIfAbsent(uid, key -> new CopyOnWriteArrayList<>());
            if (reported != null) {
                commandResults.add(reported.getTextContent() + ":" + cmd.getElementsByTagName("status").item(0).getTextContent());
                queue.removeIf(xml -> commandId(xml).equals(reported.getTextContent()));
            }
            reply(exchange, 200, "text/xml", queue.isEmpty() ? "" : queue.get(0));
            return true;
        }
        Matcher logging = LOGGING.matcher(path);
        if (logging.matches() && "POST".equals(request.method)) {
            if (signedDevice(exchange, request, logging.group(1)) != null) {
                logEntries.add(new JSONObject(new String(request.body, StandardCharsets.UTF_8)));
                reply(exchange, 200, "application/json", "");
            }
            return true;
        }
        return false;
    }

    private static String commandId(String xml) {
        Matcher m = COMMAND_ID.matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    // endregion
    // region Policy signing

    /** The policy signing chain the console serves (leaf, then its CA) and the leaf's key; null until {@link #policySigning()}. */
    public X509Certificate[] policySigningChain;
    public KeyPair policySigningKey;

    /** Turns policy signing on: an EC CA that signs certificates and its EC leaf for digital signatures. */
    public void policySigning() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair ca = generator.generateKeyPair();
        policySigningKey = generator.generateKeyPair();
        policySigningChain = new X509Certificate[]{ecCertificate(policySigningKey, "Policy Signing", ca, "Policy Signing CA", false),
                ecCertificate(ca, "Policy Signing CA", ca, "Policy Signing CA", true)};
    }

    /** A reply's signature as the console sends it: the leaf key's ECDSA SHA-512 signature, r and s, Base64. */
    public String policySignature(byte[] body) throws Exception {
        Signature signer = Signature.getInstance("SHA512withECDSAinP1363Format");
        signer.initSign(policySigningKey.getPrivate());
        signer.update(body);
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private boolean policySigningCertificate(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        if (!path.equalsIgnoreCase("/deviceservices/policysigningcertificate") || !"x5c".equals(query.get("requestType"))) {
            return false;
        }
        JSONArray chain = new JSONArray();
        for (X509Certificate certificate : policySigningChain == null ? new X509Certificate[0] : policySigningChain) {
            chain.put(Base64.getEncoder().encodeToString(certificate.getEncoded()));
        }
        reply(exchange, 200, "application/json", new JSONObject().put("ContainsCertificate", policySigningChain != null)
                .put("CertificateStringEncoding", "Base64").put("X509ContentType", "Cert").put("X509Chain", chain).toString());
        return true;
    }

    /** An EC certificate valid for a day: a CA's may sign certificates, a leaf's signs data. */
    private static X509Certificate ecCertificate(KeyPair subject, String subjectName, KeyPair issuer, String issuerName, boolean ca) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.nanoTime()));
        tbs.setIssuer(new X500Name("CN=" + issuerName));
        tbs.setSubject(new X500Name("CN=" + subjectName));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60_000)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(subject.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        extensions.addExtension(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(ca
                ? org.bouncycastle.asn1.x509.KeyUsage.keyCertSign : org.bouncycastle.asn1.x509.KeyUsage.digitalSignature));
        tbs.setExtensions(extensions.generate());
        return signed(tbs.generateTBSCertificate(), algorithm, "SHA256withECDSA", issuer.getPrivate());
    }

    // endregion
    // region Helpers

    private static String value(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    private static void setting(JSONArray list, String nameKey, String valueKey, String name, Object value) throws Exception {
        list.put(new JSONObject().put(nameKey, name).put(valueKey, String.valueOf(value)));
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new LinkedHashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int at = pair.indexOf('=');
                values.put(at < 0 ? pair : pair.substring(0, at), at < 0 ? "" : pair.substring(at + 1));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = bytes.length == 0 || status == 204 || status == 304;
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(bytes);
            }
        }
    }

    /** A certificate valid for a day, for the loopback host when it is the TLS one. */
    private static X509Certificate certificate(KeyPair subject, String subjectName, KeyPair issuer, String issuerName, boolean tls) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(System.nanoTime()));
        tbs.setIssuer(new X500Name("CN=" + issuerName));
        tbs.setSubject(new X500Name("CN=" + subjectName));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60_000)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(subject.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(subject == issuer));
        if (tls) {
            extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        }
        tbs.setExtensions(extensions.generate());
        return signed(tbs.generateTBSCertificate(), algorithm, "SHA256withRSA", issuer.getPrivate());
    }

    /** The certificate of the given body, signed with the issuer's key under the algorithm. */
    public static X509Certificate signed(TBSCertificate toSign, AlgorithmIdentifier algorithm, String signatureAlgorithm, PrivateKey issuer) throws Exception {
        Signature signer = Signature.getInstance(signatureAlgorithm);
        signer.initSign(issuer);
        signer.update(toSign.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(toSign);
        parts.add(algorithm);
        parts.add(new DERBitString(signer.sign()));
        byte[] der = new DERSequence(parts).getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Puts the certificate in a trust store file and names it in the JVM's trust store setting. */
    private static void trust(X509Certificate certificate) throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("console", certificate);
        File file = File.createTempFile("console-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "console".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "console");
        // The JDK caches the store those settings name: while it reloads it for new settings, a
        // concurrent reader gets the previous store's certificates. Load it now, before the app connects.
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).init((KeyStore) null);
        // The JVM reads those settings once; plain HTTPS connections get this console's trust too.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    // endregion

    // region Certificate service: the certificates of the console's certificate issuers

    private static final Pattern REQUEST_CERTIFICATE = Pattern.compile("/deviceservices/awmdmsdk/v3/certificateservice/requestcertificate/certificateissuer/([^/]+)", Pattern.CASE_INSENSITIVE);
    /** The console's certificate issuers, by name: the token a request for the issuer's certificate must give. */
    public final Map<String, String> certificateIssuers = new ConcurrentHashMap<>();
    /** The issuers that enroll by SCEP instead, by name: the SCEP server's URL the console hands out. */
    public final Map<String, String> scepIssuers = new ConcurrentHashMap<>();

    /**
     * A signed device naming an issuer with its token gets a new identity for that issuer: a key
     * and a certificate for the device signed by the console's channel key, as a PKCS12 with its
     * password; or, for a SCEP issuer, the enrollment parameters. A wrong token is 403.
     */
    private boolean requestCertificate(HttpExchange exchange, Request request, String path, Map<String, String> query) throws Exception {
        Matcher m = REQUEST_CERTIFICATE.matcher(path);
        if (!m.matches() || !"POST".equals(request.method)) {
            return false;
        }
        String uid = request.headers.getFirst("aw-device-uid");
        if (signedDevice(exchange, request, uid) == null) {
            return true;
        }
        String issuer = m.group(1);
        if (query.get("token") == null || !query.get("token").equals(certificateIssuers.get(issuer))) {
            reply(exchange, 403, "application/json", "");
            return true;
        }
        JSONObject answer = new JSONObject().put("Message", "null").put("Success", "1");
        String scepUrl = scepIssuers.get(issuer);
        if (scepUrl != null) {
            answer.put("ResponseType", "Scep").put("Pkcs12", "null").put("Password", "null").put("Url", scepUrl)
                    .put("Challenge", newToken()).put("SubjectName", "CN=" + uid).put("SubjectAlternateName", "")
                    .put("KeyUsage", "5").put("KeySize", "2048").put("KeyType", "RSA");
            scepChallenges.put(issuer, answer.getString("Challenge"));
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair identity = generator.generateKeyPair();
            X509Certificate leaf = certificate(identity, uid, channelKey, "Console Channel", false);
            String password = newToken();
            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
            pkcs12.load(null, null);
            pkcs12.setKeyEntry(issuer, identity.getPrivate(), password.toCharArray(), new Certificate[]{leaf, channelCertificate});
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pkcs12.store(bytes, password.toCharArray());
            answer.put("ResponseType", "Certificate").put("Pkcs12", Base64.getEncoder().encodeToString(bytes.toByteArray()))
                    .put("Password", password).put("Url", "null").put("Challenge", "null").put("SubjectName", "null")
                    .put("SubjectAlternateName", "null").put("KeyUsage", "null").put("KeySize", "null").put("KeyType", "null");
        }
        reply(exchange, 200, "application/json", answer.toString());
        return true;
    }

    // endregion

    // region SCEP: the SCEP server of each SCEP issuer, at /scep/{issuer}, with the channel certificate as its CA

    private static final Pattern SCEP = Pattern.compile("/scep/([^/]+)");
    /** The challenge password the console last handed out for each SCEP issuer, which its SCEP server asks of a request. */
    public final Map<String, String> scepChallenges = new ConcurrentHashMap<>();

    /**
     * GetCACert gives the CA certificate. A PKIOperation (its message in the query) is decrypted and,
     * for a PKCSReq with the issuer's challenge password, answered with a certificate for the
     * request's key and subject signed by the CA; another password gets a CertRep FAILURE badRequest.
     */
    private boolean scep(HttpExchange exchange, Request request, String path, Map<String, String> query) throws Exception {
        Matcher m = SCEP.matcher(path);
        if (!m.matches()) {
            return false;
        }
        if ("GetCACert".equals(query.get("operation"))) {
            reply(exchange, 200, "application/x-x509-ca-cert", channelCertificate.getEncoded());
            return true;
        }
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(query.get("message")));
        X509Certificate sender = new JcaX509CertificateConverter().getCertificate(
                (X509CertificateHolder) signed.getCertificates().getMatches(null).iterator().next());
        PkcsReq pkcsReq = (PkcsReq) new PkiMessageDecoder(sender, new PkcsPkiEnvelopeDecoder(channelCertificate, channelKey.getPrivate())).decode(signed);
        PKCS10CertificationRequest csr = pkcsReq.getMessageData();
        Attribute[] challenge = csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
        CertRep answer;
        if (challenge.length == 1 && ((ASN1String) challenge[0].getAttrValues().getObjectAt(0)).getString().equals(scepChallenges.get(m.group(1)))) {
            long now = System.currentTimeMillis();
            X509CertificateHolder issued = new X509v3CertificateBuilder(X500Name.getInstance(channelCertificate.getSubjectX500Principal().getEncoded()),
                    BigInteger.valueOf(System.nanoTime()), new Date(now - 60_000), new Date(now + 86_400_000), csr.getSubject(), csr.getSubjectPublicKeyInfo())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(channelKey.getPrivate()));
            CMSSignedDataGenerator certificates = new CMSSignedDataGenerator();
            certificates.addCertificate(issued);
            certificates.addCertificate(new JcaX509CertificateHolder(channelCertificate));
            answer = new CertRep(pkcsReq.getTransactionId(), Nonce.nextNonce(), pkcsReq.getSenderNonce(), certificates.generate(new CMSAbsentContent()));
        } else {
            answer = new CertRep(pkcsReq.getTransactionId(), Nonce.nextNonce(), pkcsReq.getSenderNonce(), FailInfo.badRequest);
        }
        reply(exchange, 200, "application/x-pki-message", new PkiMessageEncoder(channelKey.getPrivate(), channelCertificate,
                new PkcsPkiEnvelopeEncoder(sender, "AES")).encode(answer).getEncoded());
        return true;
    }

    // endregion
}
