/*
 * 腾讯云对象存储(COS)服务的替身，仅供测试和示例使用，不是真正的COS服务。
 * 在127.0.0.1:443上以HTTPS提供存储桶和对象的创建、列举、读取和删除，数据只保存在内存中。
 */
package cosserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * COS服务替身，每个连接只处理一个请求
 */
public class CosServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    /**
     * 唯一接受的secretId
     */
    private final String secretId;

    /**
     * 存储桶名 -> (对象路径 -> 内容)
     */
    private final Map<String, Map<String, byte[]>> buckets = new LinkedHashMap<>();

    /**
     * 存储桶名 -> {地区, 创建时间}
     */
    private final Map<String, String[]> bucketInfo = new HashMap<>();

    private final SSLServerSocket serverSocket;

    /**
     * 在127.0.0.1:443上启动服务
     */
    public CosServer(String secretId) throws Exception {
        this.secretId = secretId;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/cos-stub.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443));
        Thread thread = new Thread(this::serve, "cos-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        new CosServer(args[0]);
        Thread.currentThread().join();
    }

    /**
     * 停止服务
     */
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            // Each connection carries a single request and every response says Connection: close,
            // whereas COS accepts several requests over one kept-alive connection.
            try (Socket socket = serverSocket.accept()) {
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (Exception e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws Exception {
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                throw new IOException("请求体不完整");
            }
            read += n;
        }

        String method = requestLine[0];
        String path = requestLine[1].split("\\?")[0];
        String key = URLDecoder.decode(path.substring(1), "UTF-8");
        String host = headers.get("host").split(":")[0];
        String bucketName = host.split("\\.")[0];
        String authorization = headers.getOrDefault("authorization", "");
        synchronized (buckets) {
            // Only checks that the Authorization header names the expected secretId; the signature
            // and secret key are never verified, unlike COS, which rejects a request signed with a
            // wrong key.
            if (!authorization.contains("q-ak=" + secretId + "&")) {
                error(out, 403, "InvalidAccessKeyId", "The access key Id format you provided is invalid.");
            } else if (host.startsWith("service.")) {
                listBuckets(out);
            } else if (key.isEmpty() && method.equals("PUT")) {
                createBucket(out, bucketName, host.split("\\.")[2]);
            } else if (!buckets.containsKey(bucketName)) {
                error(out, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if (key.isEmpty() && method.equals("DELETE")) {
                deleteBucket(out, bucketName);
            } else {
                handleObject(out, method, buckets.get(bucketName), key, body);
            }
        }
    }

    private void listBuckets(OutputStream out) throws IOException {
        StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult><Owner><ID>")
                .append(secretId).append("</ID><DisplayName>").append(secretId)
                .append("</DisplayName></Owner><Buckets>");
        for (String name : buckets.keySet()) {
            String[] info = bucketInfo.get(name);
            xml.append("<Bucket><Name>").append(name).append("</Name><Location>").append(info[0])
                    .append("</Location><CreationDate>").append(info[1]).append("</CreationDate></Bucket>");
        }
        xml.append("</Buckets></ListAllMyBucketsResult>");
        respond(out, 200, xml.toString().getBytes(StandardCharsets.UTF_8), "Content-Type: application/xml");
    }

    private void createBucket(OutputStream out, String bucketName, String region) throws IOException {
        if (buckets.containsKey(bucketName)) {
            error(out, 409, "BucketAlreadyExists", "The requested bucket name is not available.");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        buckets.put(bucketName, new LinkedHashMap<>());
        bucketInfo.put(bucketName, new String[]{region, format.format(new Date())});
        respond(out, 200, new byte[0]);
    }

    private void deleteBucket(OutputStream out, String bucketName) throws IOException {
        if (!buckets.get(bucketName).isEmpty()) {
            error(out, 409, "BucketNotEmpty", "The bucket you tried to delete is not empty.");
            return;
        }
        buckets.remove(bucketName);
        bucketInfo.remove(bucketName);
        respond(out, 204, new byte[0]);
    }

    private void handleObject(OutputStream out, String method, Map<String, byte[]> objects, String key,
                              byte[] body) throws Exception {
        switch (method) {
            case "PUT":
                objects.put(key, body);
                respond(out, 200, new byte[0], "ETag: \"" + md5(body) + "\"");
                break;
            case "GET":
                byte[] content = objects.get(key);
                if (content == null) {
                    error(out, 404, "NoSuchKey", "The specified key does not exist.");
                } else {
                    respond(out, 200, content, "ETag: \"" + md5(content) + "\"",
                            "Content-Type: application/octet-stream");
                }
                break;
            case "DELETE":
                objects.remove(key);
                respond(out, 204, new byte[0]);
                break;
            default:
                error(out, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private void error(OutputStream out, int status, String code, String message) throws IOException {
        String xml = "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId></Error>";
        respond(out, status, xml.getBytes(StandardCharsets.UTF_8), "Content-Type: application/xml");
    }

    private static void respond(OutputStream out, int status, byte[] body, String... headers) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error")
                .append("\r\nContent-Length: ").append(body.length).append("\r\n");
        for (String header : headers) {
            head.append(header).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("连接已关闭");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return String.format("%032x", new BigInteger(1, digest));
    }

}
