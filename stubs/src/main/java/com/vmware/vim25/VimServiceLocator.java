/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers.
 * The port it hands out sends each call to the server's URL over HTTP: the method's name, parameter
 * types and arguments written with Java serialization, the result or the fault read back the same way. */
package com.vmware.vim25;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

public class VimServiceLocator {
    private boolean maintainSession;

    public void setMaintainSession(boolean maintainSession) {
        this.maintainSession = maintainSession;
    }

    public VimPortType getVimPort(URL url) {
        return (VimPortType) Proxy.newProxyInstance(VimPortType.class.getClassLoader(),
                new Class<?>[] {VimPortType.class}, new Port(url));
    }

    private class Port implements InvocationHandler {
        private final URL url;
        private String cookie;

        Port(URL url) {
            this.url = url;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Object[] answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
                if (maintainSession && cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
                    out.writeObject(method.getName());
                    out.writeObject(method.getParameterTypes());
                    out.writeObject(args == null ? new Object[0] : args);
                }
                String setCookie = conn.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    cookie = setCookie.split(";", 2)[0];
                }
                try (ObjectInputStream in = new ObjectInputStream(conn.getInputStream())) {
                    answer = (Object[]) in.readObject();
                }
            } catch (Exception e) {
                throw new RemoteException("vim25 call " + method.getName() + " to " + url + " failed", e);
            }
            if (Boolean.TRUE.equals(answer[0])) {
                return answer[1];
            }
            throw (Throwable) answer[1];
        }
    }
}
