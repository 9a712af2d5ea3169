/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers.
 * The port it hands out sends each call to the server's URL over HTTP: the method's name, parameter
 * types and arguments written with Java serialization, the result or the fault read back the same way.
 * Over https it sends the same HTTP/1.0 request on a socket from Axis's https socket factory, as the
 * Axis client does, so Axis's SecureSocketFactory setting decides which certificates are accepted. */
package com.vmware.vim25;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.apache.axis.components.net.BooleanHolder;
import org.apache.axis.components.net.SocketFactoryFactory;

public class VimServiceLocator {
    /** The stand-in server keeps no session (it sends no cookie), so there is none to keep. */
    public void setMaintainSession(boolean maintainSession) {
    }

    public VimPortType getVimPort(URL url) {
        return (VimPortType) Proxy.newProxyInstance(VimPortType.class.getClassLoader(),
                new Class<?>[] {VimPortType.class}, new Port(url));
    }

    private class Port implements InvocationHandler {
        private final URL url;

        Port(URL url) {
            this.url = url;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            if (url.getProtocol().equals("https")) {
                return answer(overSocket(method, args));
            }
            Object[] answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
                try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
                    out.writeObject(method.getName());
                    out.writeObject(method.getParameterTypes());
                    out.writeObject(args == null ? new Object[0] : args);
                }
                try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream())) {
                    answer = (Object[]) in.readObject();
                }
            } catch (Exception e) {
                throw new RemoteException("vim25 call " + method.getName() + " to " + url + " failed", e);
            }
            return answer(answer);
        }

        private Object answer(Object[] answer) throws Throwable {
            if (Boolean.TRUE.equals(answer[0])) {
                return answer[1];
            }
            throw (Throwable) answer[1];
        }

        /* The call as an HTTP/1.0 POST on a socket from Axis's https socket factory; the server closes
         * the connection after its answer, so everything after the headers is the answer. */
        private Object[] overSocket(Method method, Object[] args) throws RemoteException {
            try (Socket socket = SocketFactoryFactory.getFactory("https", new Hashtable<>())
                    .create(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort(), new StringBuffer(), new BooleanHolder(false))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(body)) {
                    out.writeObject(method.getName());
                    out.writeObject(method.getParameterTypes());
                    out.writeObject(args == null ? new Object[0] : args);
                }
                OutputStream out = socket.getOutputStream();
                out.write(("POST " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getAuthority()
                        + "\r\nContent-Type: application/x-java-serialized-object\r\nContent-Length: " + body.size()
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                body.writeTo(out);
                out.flush();
                byte[] response = socket.getInputStream().readAllBytes();
                String head = new String(response, StandardCharsets.ISO_8859_1);
                if (!head.startsWith(" 200 ", head.indexOf(' '))) {
                    throw new IOException("HTTP answer: " + head.split("\r\n", 2)[0]);
                }
                int start = head.indexOf("\r\n\r\n") + 4;
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(response, start, response.length - start))) {
                    return (Object[]) in.readObject();
                }
            } catch (Exception e) {
                throw new RemoteException("vim25 call " + method.getName() + " to " + url + " failed", e);
            }
        }
    }
}
