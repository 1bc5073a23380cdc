// Stand-in for the real servers (not available): starts the stand-in backend (HTTP 127.0.0.1:8080 and
// HTTPS 127.0.0.1:443) and the stand-in IM server (127.0.0.1:9090) in the current JVM, sharing one Store.
// Properties: stub.seed (seed.json; default: stubs/server/seed.json found from the working directory
// upwards), stub.keystore (JKS, password "changeit", alias "stub"; without it no HTTPS listener),
// stub.http.port, stub.https.port, stub.im.port.
package stubserver;

public final class StubServers {

    private static BackendServer backend;
    private static ImServer im;

    private StubServers() {
    }

    /** Starts both servers; a second call while they run does nothing. */
    public static synchronized void start() {
        if (backend != null) {
            return;
        }
        Store.get();
        BackendServer b = new BackendServer();
        ImServer i = new ImServer();
        try {
            b.start();
            i.start();
        } catch (Exception e) {
            b.stop();
            i.stop();
            throw new IllegalStateException("stand-in servers failed to start: " + e, e);
        }
        backend = b;
        im = i;
        System.out.println("[stub servers] backend http://" + BackendServer.HOST + ":" + BackendServer.HTTP_PORT
                + " https://" + BackendServer.HOST + ":" + BackendServer.HTTPS_PORT + ", IM " + ImServer.HOST + ":" + ImServer.PORT);
    }

    /** Stops both servers and forgets what the app sent (the next start loads the seed again). */
    public static synchronized void stop() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
        if (im != null) {
            im.stop();
            im = null;
        }
        ImServer.reset();
        Store.reset();
    }

    public static synchronized boolean isRunning() {
        return backend != null;
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServers::stop));
        Thread.currentThread().join();
    }
}
