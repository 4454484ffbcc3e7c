package garverio.app.utils;

import stub.newsapi.NewsApiServer;

/**
 * Points Tools' API URLs at the local news API stand-in (stub.newsapi.NewsApiServer). The server
 * starts once on a free port and is reused; reset() starts it again with fresh data.
 */
public class NewsApiSetting {

    private static NewsApiServer server;

    public static synchronized NewsApiServer start() {
        if (server == null) {
            // Port 0 lets the system choose a free port, and server.port() then gives the one
            // chosen.
            server = NewsApiServer.start(0);
        }
        // Set on every call, even when the server is reused, so this undoes an earlier setApiUrl.
        Tools.API_URL = "http://127.0.0.1:" + server.port() + "/";
        Tools.API_SSL_URL = Tools.API_URL;
        return server;
    }

    /** Points Tools.API_URL alone at url: another server, or an address that fails. */
    public static void setApiUrl(String url) {
        Tools.API_URL = url;
    }

    public static synchronized NewsApiServer reset() {
        if (server != null) {
            server.stop();
            server = null;
        }
        return start();
    }
}
