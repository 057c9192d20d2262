// Stand-in for the internet: a URL handler that sends every host the code names to the local stub server
// (StubServer, 127.0.0.1 on the port of the system property "stub.port"), as http://127.0.0.1:<port>/<host><path>.
// The app keeps the addresses it names; only loopback addresses go out unchanged.
package stub;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class StubHosts {
    private static boolean installed;

    public static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            // URLs made before the factory keep the JDK's own handlers; new URLs in their context reuse them.
            final URL http = new URL("http://127.0.0.1/");
            final URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        final String host = u.getHost();
                        if (host.equals("127.0.0.1") || host.equals("localhost")) {
                            return new URL(u.getProtocol().equals("http") ? http : https, u.toString()).openConnection();
                        }
                        return new URL(http, "http://127.0.0.1:" + System.getProperty("stub.port") + "/" + host + u.getFile())
                            .openConnection();
                    }
                });
        } catch (IOException | Error e) {
            // Another class loader of this JVM installed it already.
        }
    }
}
