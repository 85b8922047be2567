package testsupport;

import com.solmero.android.network.NetworkFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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

    /** The server's answer to a request a test makes itself, outside the app. */
    public static String call(Request.Builder request) {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
