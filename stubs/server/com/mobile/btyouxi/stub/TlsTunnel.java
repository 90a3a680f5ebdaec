// Part of the stand-in for the game-box API server: the app calls its hosts over HTTPS where a call
// carries the user's secure code, a sign-in token or a checksum. This
// answers the proxy's CONNECT, ends TLS with a certificate made on start for those hosts (which
// the JVM is told to trust), and hands each request to the stub server over plain HTTP.
package com.mobile.btyouxi.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class TlsTunnel {

    static final String[] HOSTS = {"api.game-rank.example", "api.weixin.qq.com", "api.example", "api.game-portal.example",
            "api1.apihost.example", "api1.appserver.example", "api1.gamebox.example", "api1.gamecenter.example",
            "api1.gamehub.example", "api1.gamesite.example", "api1.service.example"};
    private static final String PASSWORD = "stubpass";

    /** One certificate for the whole JVM, as the JVM reads its trust store only once. */
    private static SSLContext tls;
    static File trustStore;

    private final ServerSocket socket;
    private final int httpPort;

    TlsTunnel(int httpPort) throws IOException {
        this.httpPort = httpPort;
        makeCertificate();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stub-tls");
        accept.setDaemon(true);
        accept.start();
    }

    private static synchronized void makeCertificate() throws IOException {
        if (tls != null) {
            return;
        }
        File dir = Files.createTempDirectory("stub-tls").toFile();
        File keys = new File(dir, "stub.p12");
        File cert = new File(dir, "stub.crt");
        File trust = new File(dir, "trust.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            // "SAN=" is four characters, so a comma goes before every entry but the first: two
            // hosts give SAN=dns:a,dns:b.
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", trust.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        try (InputStream in = new FileInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            tls = context;
            trustStore = trust;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "stub-tls-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String connect = readLine(in);
            while (!readLine(in).isEmpty()) {
                // the proxy's own headers
            }
            String authority = connect.split(" ")[1];
            // The port is cut at the last colon, so "api.example:443" gives "api.example".
            String host = authority.substring(0, authority.lastIndexOf(':'));
            OutputStream out = c.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // The 200 reply must go out in plain text before the stream is wrapped. autoClose true
            // makes closing ssl also close the proxy socket c.
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(c, host, c.getPort(), true);
            ssl.setUseClientMode(false);
            InputStream sin = new BufferedInputStream(ssl.getInputStream());
            OutputStream sout = ssl.getOutputStream();
            String line;
            while ((line = readLine(sin)) != null && !line.isEmpty()) {
                forward(host, line, sin, sout);
            }
            ssl.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One request read from the tunnel, answered by the stub server over plain HTTP. */
    private void forward(String host, String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        int length = 0;
        String type = null;
        String header;
        while (!(header = readLine(in)).isEmpty()) {
            int colon = header.indexOf(':');
            String name = header.substring(0, colon).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            } else if (name.equalsIgnoreCase("Content-Type")) {
                type = header.substring(colon + 1).trim();
            }
        }
        byte[] body = in.readNBytes(length);
        HttpURLConnection stub = (HttpURLConnection) new URL("http://" + host + parts[1])
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", httpPort)));
        stub.setRequestMethod(parts[0]);
        if (type != null) {
            stub.setRequestProperty("Content-Type", type);
        }
        if (body.length > 0) {
            stub.setDoOutput(true);
            stub.getOutputStream().write(body);
        }
        int status = stub.getResponseCode();
        InputStream answer = status >= 400 ? stub.getErrorStream() : stub.getInputStream();
        byte[] data = answer == null ? new byte[0] : answer.readAllBytes();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + stub.getResponseMessage() + "\r\n");
        for (Map.Entry<String, List<String>> h : stub.getHeaderFields().entrySet()) {
            if (h.getKey() != null && h.getKey().equalsIgnoreCase("Content-Type")) {
                head.append("Content-Type: ").append(h.getValue().get(0)).append("\r\n");
            }
        }
        head.append("Content-Length: ").append(data.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}
