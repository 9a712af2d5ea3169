/* Stand-in for a vSphere server (vCenter), not a real one: it serves the vim25 stand-in's calls at /sdk
 * (Java-serialized method name, parameter types and arguments; the result or the fault back the same
 * way) and the datastore files at /folder/<path>?dcPath=..&dsName=.. (GET, PUT, DELETE), kept under
 * <data dir>/<datastore name>/. Start: java standin.StandInServer 127.0.0.1 <port> <data dir> [inventory]. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.concurrent.Executors;

public class StandInServer {
    /** The inventory file read when none is named: stubs/inventory.properties, from the project's root. */
    public static final String DEFAULT_INVENTORY = "stubs/inventory.properties";

    private final HttpServer http;
    private final StandInVim vim;

    public StandInServer(String address, int port, File dataDir, File inventory) throws IOException {
        vim = new StandInVim(inventory, dataDir);
        // answers go out at once rather than waiting for the client's acknowledgement
        System.setProperty("sun.net.httpserver.nodelay", "true");
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/sdk", this::sdk);
        http.createContext("/folder", this::folder);
        http.start();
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
        StandInServer server = new StandInServer(args[0], Integer.parseInt(args[1]), new File(args[2]), inventory);
        System.out.println("Stand-in vSphere server at http://" + args[0] + ":" + server.getPort() + "/sdk");
    }
}
