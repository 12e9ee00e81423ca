package com.zenrefen.xbcleaner.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the upgrade web server: serves upgrade.json from a folder on disk, for runs and tests.
 * start() binds 127.0.0.1 on a free port and returns the base URL to put in the system property
 * xbcleaner.upgrade.base_url; stop() shuts it down. Any other path, or a missing file, gets 404.
 */
public class UpgradeServer {
    public final File folder;
    public HttpServer server;

    public UpgradeServer(File folder) {
        this.folder = folder;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, "upgrade.json");
                if (exchange.getRequestURI().getPath().equals("/upgrade.json") && file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }
}
