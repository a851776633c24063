// Stands in for Amazon S3 and its Cognito identity pool: the AWS services that AWSHelper reaches through
// the AWS Android SDK (CognitoCachingCredentialsProvider, AmazonS3Client, TransferUtility), which are not
// here. One HTTPS server on 127.0.0.1 answers the Cognito Identity JSON calls (GetId,
// GetCredentialsForIdentity) for the identity pools it was started with, and stores each S3 object put
// into a bucket under <storageDir>/<bucket>/<key> so that a run can read it back. The SDK reaches it
// through a regions file named by the system property com.amazonaws.regions.RegionUtils.fileOverride
// (writeRegionsFile / install). It speaks TLS because the SDK builds every endpoint with the
// ClientConfiguration's protocol (HTTPS) whatever scheme the regions file gives; its self-signed
// certificate is trusted by install() (this JVM) or by the printed trust store (another JVM). The S3
// accelerate endpoint does not resolve here: routeAccelerateHere() sends it here through an HTTPS proxy
// (https.proxyHost/https.proxyPort), and refuseAccelerate makes this stand-in refuse it as S3 does a
// bucket without Transfer Acceleration.
// Start (target/classes holds the unpacked AWS SDK classes): java -cp target/classes:target/test-classes
//        standin.aws.AwsStandIn <port> <storageDir> <poolId>...
package standin.aws;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class AwsStandIn {
    /** The system property through which the AWS SDK reads its regions (RegionUtils). */
    public static final String REGIONS_FILE_PROPERTY = "com.amazonaws.regions.RegionUtils.fileOverride";
    private static final String TARGET_PREFIX = "AWSCognitoIdentityService.";
    /** The S3 Transfer Acceleration endpoint; buckets are its subdomains. */
    private static final String ACCELERATE_HOST = "s3-accelerate.amazonaws.com";
    private static final String STREAMING_PAYLOAD = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD";
    private static final long CREDENTIALS_LIFETIME_MILLIS = 3600_000L;
    private static final String STORE_PASSWORD = "standin";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyStore tlsKeyStore;
    private static File tlsKeyStoreFile;

    /** Temporary credentials issued for an identity. */
    private static final class Credentials {
        final String identityId;
        final String secretKey;
        final String sessionToken;
        final long expiresAt;

        Credentials(String identityId, String secretKey, String sessionToken, long expiresAt) {
            this.identityId = identityId;
            this.secretKey = secretKey;
            this.sessionToken = sessionToken;
            this.expiresAt = expiresAt;
        }
    }

    /** An error answer: HTTP status, error code and message. */
    private static final class Refusal extends Exception {
        final int status;
        final String code;

        Refusal(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final File storageDir;
    private final List<String> poolIds;
    private final HttpsServer server;
    private final ExecutorService executor;
    /**
     * Identities and credentials outlive one server, as the real service's do: the SDK keeps the
     * identity id and credentials it got (CognitoCachingCredentialsProvider, also in a static
     * in-memory cache that survives Robolectric tests), and a later stand-in in this JVM honours them.
     */
    private static final Map<String, String> identities = new ConcurrentHashMap<>(); // identity id -> pool id
    private static final Map<String, Credentials> credentials = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<Socket> tunnelled = ConcurrentHashMap.newKeySet();
    private ServerSocket tunnel;
    private String installedRegionsFile;
    /** When set, requests through the accelerate endpoint are refused (400 InvalidRequest). */
    public volatile boolean refuseAccelerate;

    /**
     * Starts at once on 127.0.0.1:port (0 = any free port), storing objects under storageDir and
     * answering for the given identity pool ids only.
     */
    public AwsStandIn(int port, File storageDir, String... poolIds) throws IOException {
        this.storageDir = storageDir.getAbsoluteFile();
        this.poolIds = Arrays.asList(poolIds.clone());
        Files.createDirectories(this.storageDir.toPath());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "aws-standin");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the regions file gives the SDK as Hostname of its s3 and cognito-identity endpoints. */
    public String hostname() {
        return "127.0.0.1:" + port();
    }

    public String url() {
        return "https://" + hostname();
    }

    public File storageDir() {
        return storageDir;
    }

    /**
     * Stops the server and undoes the regions file property this instance set, so that a later
     * RegionUtils start in this JVM does not look for a deleted file. The regions RegionUtils has
     * loaded stay, pointing at a closed port, and so does the proxy, so that the accelerate host is
     * not looked up on the network.
     */
    public synchronized void stop() {
        server.stop(0);
        if (installedRegionsFile != null && installedRegionsFile.equals(System.getProperty(REGIONS_FILE_PROPERTY))) {
            System.clearProperty(REGIONS_FILE_PROPERTY);
        }
        if (tunnel != null) {
            closeQuietly(tunnel);
            tunnelled.forEach(AwsStandIn::closeQuietly);
        }
        executor.shutdownNow();
    }

    /** The bytes stored under bucket/key, or null when nothing was put there. */
    public byte[] read(String bucket, String key) throws IOException {
        File file = objectFile(bucket, key);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** Every stored object as "bucket/key", sorted. */
    public List<String> objects() throws IOException {
        Path root = storageDir.toPath();
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.filter(Files::isRegularFile)
                    .map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /** Each request as "METHOD path" or "POST / <Cognito operation>", in arrival order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Writes an AWS SDK regions file in which each named region (all the SDK's regions when none is
     * named) has its s3 and cognito-identity endpoints here.
     */
    public File writeRegionsFile(File file, String... regionNames) throws IOException {
        String[] names = regionNames.length > 0 ? regionNames : allSdkRegionNames();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<XmlResponse>\n<Regions>\n");
        for (String name : names) {
            xml.append("<Region><Name>").append(name).append("</Name><Domain>amazonaws.com</Domain>\n");
            for (String service : new String[] {"s3", "cognito-identity"}) {
                xml.append("  <Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http>")
                        .append("<Https>true</Https><Hostname>").append(hostname()).append("</Hostname></Endpoint>\n");
            }
            xml.append("</Region>\n");
        }
        xml.append("</Regions>\n</XmlResponse>\n");
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Points the AWS SDK of this JVM here: writes the regions file, names it in the system property,
     * makes RegionUtils read it again (it keeps the regions it loaded first) and trusts this
     * stand-in's certificate for HttpsURLConnection.
     */
    public synchronized File install(File regionsFile, String... regionNames) throws IOException {
        writeRegionsFile(regionsFile, regionNames);
        installedRegionsFile = regionsFile.getAbsolutePath();
        System.setProperty(REGIONS_FILE_PROPERTY, installedRegionsFile);
        com.amazonaws.regions.RegionUtils.init();
        trustInThisJvm();
        return regionsFile;
    }

    /**
     * Makes the S3 accelerate endpoint (<bucket>.s3-accelerate.amazonaws.com, which no regions file
     * can move and which does not resolve here) reach this stand-in as well: HttpsURLConnection goes
     * through an HTTPS proxy (system properties https.proxyHost and https.proxyPort) that tunnels a
     * CONNECT to the accelerate host here and refuses any other host; loopback stays direct (the
     * default http.nonProxyHosts). Without it an accelerated upload fails at once.
     */
    public synchronized void routeAccelerateHere() throws IOException {
        if (tunnel == null) {
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            ServerSocket listening = tunnel;
            executor.execute(() -> acceptTunnels(listening));
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** The PKCS12 trust store holding this stand-in's certificate (password "standin"). */
    public static synchronized File trustStore() throws IOException {
        tlsKeyStore();
        return tlsKeyStoreFile;
    }

    /**
     * Makes HttpsURLConnection (which the AWS SDK uses) trust the stand-in's certificate besides the
     * JVM's own trusted certificates.
     */
    public static synchronized void trustInThisJvm() throws IOException {
        try {
            TrustManagerFactory own = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            own.init(tlsKeyStore());
            TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            system.init((KeyStore) null);
            X509TrustManager ownManager = (X509TrustManager) own.getTrustManagers()[0];
            X509TrustManager systemManager = (X509TrustManager) system.getTrustManagers()[0];
            X509TrustManager either = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    systemManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        ownManager.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        systemManager.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemManager.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {either}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot trust the stand-in's certificate", e);
        }
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(tlsKeyStore(), STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS", e);
        }
    }

    /** One self-signed certificate for 127.0.0.1 per JVM, made with the JDK's keytool. */
    private static synchronized KeyStore tlsKeyStore() throws IOException {
        if (tlsKeyStore != null) {
            return tlsKeyStore;
        }
        File dir = Files.createTempDirectory("aws-standin-tls").toFile();
        File file = new File(dir, "standin.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1,DNS:" + ACCELERATE_HOST + ",DNS:*." + ACCELERATE_HOST,
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
            tlsKeyStore = store;
            tlsKeyStoreFile = file;
            return store;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String[] allSdkRegionNames() {
        return Arrays.stream(com.amazonaws.regions.Regions.values())
                .map(com.amazonaws.regions.Regions::getName)
                .toArray(String[]::new);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (target != null && target.startsWith(TARGET_PREFIX)) {
                String operation = target.substring(TARGET_PREFIX.length());
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + operation);
                handleCognito(exchange, operation);
            } else {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
                handleS3(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            exchange.close();
        }
    }

    // ---- the proxy in front of the accelerate endpoint ----

    private void acceptTunnels(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket client = listening.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        tunnelled.add(client);
        try (Socket downstream = client) {
            String head = readHead(downstream.getInputStream());
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            String host = requestLine.length > 1 ? requestLine[1].replaceFirst(":\\d+$", "") : "";
            OutputStream out = downstream.getOutputStream();
            if (!"CONNECT".equals(requestLine[0]) || !(host.equals(ACCELERATE_HOST) || host.endsWith("." + ACCELERATE_HOST))) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), port())) {
                tunnelled.add(upstream);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                executor.execute(() -> pipe(upstream, downstream));
                pipe(downstream, upstream);
            } finally {
                tunnelled.removeIf(Socket::isClosed);
            }
        } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
            // The client or the stand-in went away.
        } finally {
            tunnelled.remove(client);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && head.length() < 8192 && (b = in.read()) >= 0) {
            head.append((char) b);
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(to);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing to do.
        }
    }

    // ---- Cognito Identity (JSON 1.1 protocol) ----

    private void handleCognito(HttpExchange exchange, String operation) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String answer;
            switch (operation) {
                case "GetId":
                    answer = getId(body);
                    break;
                case "GetCredentialsForIdentity":
                    answer = getCredentialsForIdentity(body);
                    break;
                default:
                    throw new Refusal(400, "UnknownOperationException", operation + " is not answered here");
            }
            send(exchange, 200, "application/x-amz-json-1.1", answer.getBytes(StandardCharsets.UTF_8), null);
        } catch (Refusal refusal) {
            String json = "{\"__type\":\"" + refusal.code + "\",\"message\":\"" + escape(refusal.getMessage()) + "\"}";
            Headers headers = exchange.getResponseHeaders();
            headers.set("x-amzn-ErrorType", refusal.code);
            send(exchange, refusal.status, "application/x-amz-json-1.1", json.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** A new unauthenticated identity in a pool this stand-in was started with. */
    private String getId(String body) throws Refusal {
        String poolId = jsonString(body, "IdentityPoolId");
        if (poolId == null || !poolIds.contains(poolId)) {
            throw new Refusal(400, "ResourceNotFoundException", "IdentityPool '" + poolId + "' not found.");
        }
        String identityId = newIdentityId(poolId);
        identities.put(identityId, poolId);
        return "{\"IdentityId\":\"" + identityId + "\"}";
    }

    /** Temporary credentials for an identity it issued. */
    private String getCredentialsForIdentity(String body) throws Refusal {
        String identityId = jsonString(body, "IdentityId");
        String poolId = identityId == null ? null : identities.get(identityId);
        if (poolId == null || !poolIds.contains(poolId)) {
            throw new Refusal(400, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
        }
        String accessKey = "ASIA" + randomString(16).toUpperCase();
        long expiresAt = System.currentTimeMillis() + CREDENTIALS_LIFETIME_MILLIS;
        Credentials issued = new Credentials(identityId, randomString(40), randomString(300), expiresAt);
        credentials.put(accessKey, issued);
        return "{\"IdentityId\":\"" + identityId + "\",\"Credentials\":{\"AccessKeyId\":\"" + accessKey
                + "\",\"SecretKey\":\"" + issued.secretKey + "\",\"SessionToken\":\"" + issued.sessionToken
                + "\",\"Expiration\":" + (expiresAt / 1000) + "}}";
    }

    private static String newIdentityId(String poolId) {
        int colon = poolId.indexOf(':');
        String region = colon > 0 ? poolId.substring(0, colon) : "us-east-1";
        return region + ":" + UUID.randomUUID();
    }

    // ---- S3 (path-style REST) ----

    private void handleS3(HttpExchange exchange) throws IOException {
        // The body is read first, so that a refused upload gets its answer rather than a broken pipe.
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String bucket;
            String key;
            if (host.endsWith("." + ACCELERATE_HOST)) {
                if (refuseAccelerate) {
                    throw new Refusal(400, "InvalidRequest", "S3 Transfer Acceleration is not configured on this bucket");
                }
                // Virtual-hosted style, as the SDK addresses the accelerate endpoint.
                bucket = host.substring(0, host.length() - ACCELERATE_HOST.length() - 1);
                key = path.substring(1);
            } else {
                // Path style, as the SDK addresses an IP endpoint.
                int slash = path.indexOf('/', 1);
                bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
                key = slash < 0 ? "" : path.substring(slash + 1);
            }
            checkCredentials(exchange.getRequestHeaders());
            if (bucket.isEmpty() || key.isEmpty()) {
                throw new Refusal(405, "MethodNotAllowed", "Only object requests are answered here");
            }
            if (query != null && (query.contains("uploads") || query.contains("uploadId"))) {
                throw new Refusal(501, "NotImplemented", "Multipart upload is not answered here");
            }
            if (!"PUT".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "MethodNotAllowed", exchange.getRequestMethod() + " is not answered here");
            }
            putObject(exchange, bucket, key, body);
        } catch (Refusal refusal) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + refusal.code + "</Code><Message>"
                    + escapeXml(refusal.getMessage()) + "</Message><RequestId>" + randomString(16)
                    + "</RequestId><HostId>standin</HostId></Error>";
            send(exchange, refusal.status, "application/xml", xml.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** The request must be signed with an access key this stand-in issued, with its session token. */
    private void checkCredentials(Headers headers) throws Refusal {
        String authorization = headers.getFirst("Authorization");
        Matcher matcher = authorization == null ? null : Pattern.compile("Credential=([^/,\\s]+)/").matcher(authorization);
        if (matcher == null || !matcher.find()) {
            throw new Refusal(403, "AccessDenied", "Anonymous access is not allowed");
        }
        Credentials issued = credentials.get(matcher.group(1));
        if (issued == null) {
            throw new Refusal(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        }
        if (!issued.sessionToken.equals(headers.getFirst("x-amz-security-token"))) {
            throw new Refusal(400, "InvalidToken", "The provided token is malformed or otherwise invalid.");
        }
        if (issued.expiresAt < System.currentTimeMillis()) {
            throw new Refusal(400, "ExpiredToken", "The provided token has expired.");
        }
    }

    private void putObject(HttpExchange exchange, String bucket, String key, byte[] body) throws IOException, Refusal {
        Headers headers = exchange.getRequestHeaders();
        String contentSha = headers.getFirst("x-amz-content-sha256");
        String encoding = headers.getFirst("Content-Encoding");
        if (STREAMING_PAYLOAD.equals(contentSha) || (encoding != null && encoding.contains("aws-chunked"))) {
            body = decodeAwsChunked(body);
        }
        String decodedLength = headers.getFirst("x-amz-decoded-content-length");
        if (decodedLength != null && Long.parseLong(decodedLength.trim()) != body.length) {
            throw new Refusal(400, "IncompleteBody", "You did not provide the number of bytes specified by the Content-Length HTTP header");
        }
        File file = objectFile(bucket, key);
        Files.createDirectories(file.getParentFile().toPath());
        Path temp = Files.createTempFile(file.getParentFile().toPath(), ".put", ".tmp");
        Files.write(temp, body);
        Files.move(temp, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        send(exchange, 200, null, null, "\"" + md5Hex(body) + "\"");
    }

    /**
     * Decodes an aws-chunked body: chunks of "<hex size>;chunk-signature=<sig>\r\n<data>\r\n", ending
     * with a chunk of size 0.
     */
    static byte[] decodeAwsChunked(byte[] body) throws Refusal {
        ByteArrayOutputStream out = new ByteArrayOutputStream(body.length);
        int position = 0;
        while (true) {
            int lineEnd = indexOfCrLf(body, position);
            if (lineEnd < 0) {
                throw new Refusal(400, "IncompleteBody", "The aws-chunked body ends without its last chunk");
            }
            String header = new String(body, position, lineEnd - position, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            position = lineEnd + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            if (position + size + 2 > body.length) {
                throw new Refusal(400, "IncompleteBody", "An aws-chunked chunk is cut short");
            }
            out.write(body, position, size);
            position += size + 2;
        }
    }

    private static int indexOfCrLf(byte[] bytes, int from) {
        for (int i = from; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private File objectFile(String bucket, String key) throws IOException {
        File file = new File(new File(storageDir, bucket), key).getCanonicalFile();
        if (!file.toPath().startsWith(storageDir.getCanonicalFile().toPath())) {
            throw new IOException("Key outside the storage directory: " + bucket + "/" + key);
        }
        return file;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body, String etag) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("x-amz-request-id", randomString(16));
        headers.set("x-amz-id-2", randomString(32));
        if (contentType != null) {
            headers.set("Content-Type", contentType);
        }
        if (etag != null) {
            headers.set("ETag", etag);
        }
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- small helpers ----

    /** The string value of "name" in a flat or nested JSON object, unescaped; null when absent. */
    private static String jsonString(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!matcher.find()) {
            return null;
        }
        String raw = matcher.group(1);
        StringBuilder value = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\' || i + 1 >= raw.length()) {
                value.append(c);
                continue;
            }
            char next = raw.charAt(++i);
            switch (next) {
                case 'u':
                    value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                case 'n':
                    value.append('\n');
                    break;
                case 't':
                    value.append('\t');
                    break;
                case 'r':
                    value.append('\r');
                    break;
                case 'b':
                    value.append('\b');
                    break;
                case 'f':
                    value.append('\f');
                    break;
                default:
                    value.append(next);
            }
        }
        return value.toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String randomString(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** args: port storageDir poolId... Prints the URL, the regions file and the trust store to use. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: AwsStandIn <port> <storageDir> <poolId>...");
            System.exit(2);
        }
        File storage = new File(args[1]);
        AwsStandIn standIn = new AwsStandIn(Integer.parseInt(args[0]), storage, Arrays.copyOfRange(args, 2, args.length));
        File regions = standIn.writeRegionsFile(new File(storage.getAbsoluteFile().getParentFile(), storage.getName() + "-regions.xml"));
        System.out.println("AWS stand-in (S3 + Cognito identity) at " + standIn.url());
        System.out.println("regions file: " + regions.getAbsolutePath());
        System.out.println("app JVM: -D" + REGIONS_FILE_PROPERTY + "=" + regions.getAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + trustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
    }
}
