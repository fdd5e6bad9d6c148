package com.dorvalia.one.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's ad server, which is not rebuilt here: a plain HTTP server on 127.0.0.1
 * that serves files from the folders it is given and records what it is posted.
 * <ul>
 * <li>GET /ip: the caller's address as text (the public IP service);</li>
 * <li>GET /api/appdata: the file appdata.json;</li>
 * <li>GET /res/task/NAME.zip: the file NAME.zip, else the folder NAME zipped on the fly with its
 * entries under "NAME/", so that unzipping into the template directory gives the folder NAME;</li>
 * <li>any other GET: the file at that path (images), 404 when missing;</li>
 * <li>any POST (statistics): recorded as "PATH BODY", answered 200 "ok".</li>
 * </ul>
 * Each file or folder is looked up in the roots in the given order; the first hit wins.
 */
public class SdkServerStub {

    private final File[] roots;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public SdkServerStub(File... roots) {
        this.roots = roots;
    }

    /**
     * Starts serving on the given port (0 = any free port) and returns the port it listens on.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Host and port as the app's SERVER_HOST setting takes them, e.g. "127.0.0.1:8808".
     */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The POSTs received so far, each as "PATH BODY".
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(path + " " + text);
            }
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if ("/ip".equals(path)) {
            body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
        } else if ("/api/appdata".equals(path)) {
            body = read(find("appdata.json"));
        } else if (path.startsWith("/res/task/") && path.endsWith(".zip")) {
            String name = path.substring("/res/task/".length(), path.length() - ".zip".length());
            File zip = find(name + ".zip");
            body = zip != null ? read(zip) : zipFolder(find(name), name);
        } else {
            body = read(find(path.substring(1)));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The first root holding this relative path, or null.
     */
    private File find(String relativePath) {
        for (File root : roots) {
            File file = new File(root, relativePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    private static byte[] read(File file) throws IOException {
        return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] zipFolder(File folder, String name) throws IOException {
        if (folder == null || !folder.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path base = folder.toPath();
        try (ZipOutputStream zos = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(base)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String relative = base.relativize(file).toString().replace(File.separatorChar, '/');
                zos.putNextEntry(new ZipEntry(name + "/" + relative));
                zos.write(Files.readAllBytes(file));
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
