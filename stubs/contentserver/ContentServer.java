/*
 * Stand-in for the store's content server, which can't be had: serves the files of this folder
 * (the catalog store_config.json, images/, packs/, stickerIcons/) over HTTP on this machine, with
 * OkHttp's MockWebServer. The catalog's URLs are relative to the server's base URL. The tests and
 * the README's run command start it and point the store's base URL setting (StoreManager) at it.
 */
package contentserver;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import okio.Source;

public final class ContentServer {
    /** The served folder, from the project's root. */
    public static final File ROOT = new File("stubs/contentserver");

    private final MockWebServer server = new MockWebServer();

    /** Starts serving; returns the base URL, ending in "/". */
    public String start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = ROOT;
                for (String segment : request.getRequestUrl().pathSegments()) {
                    if (segment.startsWith(".")) {
                        return new MockResponse().setResponseCode(404);
                    }
                    file = new File(file, segment);
                }
                if (!file.isFile() || file.getName().endsWith(".java")) {
                    return new MockResponse().setResponseCode(404);
                }
                try (Source source = Okio.source(file)) {
                    Buffer body = new Buffer();
                    body.writeAll(source);
                    return new MockResponse().setBody(body);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        return server.url("/").toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
