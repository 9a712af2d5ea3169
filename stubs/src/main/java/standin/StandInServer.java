/* Stand-in for a vSphere server (vCenter), not a real one: it serves the vim25 stand-in's calls at /sdk
 * (Java-serialized method name, parameter types and arguments; the result or the fault back the same
 * way) and the datastore files at /folder/<path>?dcPath=..&dsName=.. (GET, PUT, DELETE), kept under
 * <data dir>/<datastore name>/. With https it serves them over TLS, with a self-signed certificate for its
 * address that it makes at start with the JDK's keytool in <data dir>/standin.p12.
 * Start: java standin.StandInServer 127.0.0.1 <port> <data dir> [inventory [https]]. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** The inventory file read when none is named: stubs/inventory.properties, from the project's root. */
    public static final String DEFAULT_INVENTORY = "stubs/inventory.properties";

    private final HttpServer http;
    private final StandInVim vim;

    public StandInServer(String address, int port, File dataDir, File inventory, boolean https)
            throws IOException, GeneralSecurityException {
        vim = new StandInVim(inventory, dataDir);
        // answers go out at once rather than waiting for the client's acknowledgement
        System.setProperty("sun.net.httpserver.nodelay", "true");
        if (https) {
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(address, port), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(selfSigned(address, dataDir)));
            http = tls;
        } else {
            http = HttpServer.create(new InetSocketAddress(address, port), 0);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/sdk", this::sdk);
        http.createContext("/folder", this::folder);
        http.start();
    }

    /** A TLS context with a new self-signed certificate for the address, made by keytool in the data directory. */
    private static SSLContext selfSigned(String address, File dataDir) throws IOException, GeneralSecurityException {
        File keystore = new File(dataDir, "standin.p12");
        char[] password = "standin-keystore".toCharArray();
        Files.deleteIfExists(keystore.toPath());
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-validity", "365", "-dname", "CN=" + address,
                "-ext", "san=ip:" + address, "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(password)).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.onExit().join().exitValue() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keystore, password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public StandInVim getVim() {
        return vim;
    }

    public void stop() {
        http.stop(0);
    }

    private void sdk(HttpExchange ex) throws IOException {
        Object[] answer;
        try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
            String name = (String) in.readObject();
            Class<?>[] types = (Class<?>[]) in.readObject();
            Object[] args = (Object[]) in.readObject();
            Method method = StandInVim.class.getMethod(name, types);
            try {
                answer = new Object[] {Boolean.TRUE, method.invoke(vim, args)};
            } catch (InvocationTargetException e) {
                answer = new Object[] {Boolean.FALSE, e.getCause()};
            }
        } catch (Exception e) {
            answer = new Object[] {Boolean.FALSE, e};
        }
        ex.sendResponseHeaders(200, 0);
        try (ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody())) {
            out.writeObject(answer);
        }
    }

    private void folder(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/folder/".length());
        String dsName = null;
        String query = ex.getRequestURI().getRawQuery();
        // Only dsName is read from the query, so dcPath has no effect here, while vCenter uses it
        // to pick the datacenter; no logged-in session is checked either, where vCenter refuses a
        // datastore file request without one.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("dsName=")) {
                dsName = URLDecoder.decode(pair.substring("dsName=".length()), "UTF-8");
            }
        }
        File file = dsName == null ? null : vim.datastoreFile(dsName, path);
        int status = 404;
        byte[] body = new byte[0];
        if (file != null) {
            switch (ex.getRequestMethod()) {
                case "GET":
                    if (file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                        status = 200;
                    }
                    break;
                case "PUT":
                    file.getParentFile().mkdirs();
                    status = file.exists() ? 200 : 201;
                    try (InputStream in = ex.getRequestBody()) {
                        Files.write(file.toPath(), in.readAllBytes());
                    }
                    break;
                case "DELETE":
                    status = file.delete() ? 204 : 404;
                    break;
                default:
                    status = 405;
            }
        }
        ex.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        File inventory = new File(args.length > 3 ? args[3] : DEFAULT_INVENTORY);
        boolean https = args.length > 4 && args[4].equals("https");
        StandInServer server = new StandInServer(args[0], Integer.parseInt(args[1]), new File(args[2]), inventory, https);
        System.out.println("Stand-in vSphere server at " + (https ? "https" : "http") + "://" + args[0] + ":" + server.getPort() + "/sdk");
    }
}
