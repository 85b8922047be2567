package testsupport;

import com.solmero.android.network.NetworkFactory;

import stubserver.StubServer;

/**
 * Starts the replacement backend once per test JVM and points the app's hosts at it through the
 * {@code bpo.server} setting.
 */
public final class TestServer {
    private TestServer() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start();
        System.setProperty(NetworkFactory.SERVER_PROPERTY, server.url());
        return server;
    }
}
