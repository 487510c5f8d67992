// Stands in for the app's content server: lists and serves the files of a local data folder.
package com.slideshowtransition.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the addresses AppPaths builds. "/kind/list" answers a JSON list made from the files of
 * dataDir/kind at request time, "/styles/style/list" lists the frames of one style, and
 * "/kind/file" sends dataDir/kind/file. Everything else is 404.
 */
public class ContentServer {
    private static final List<String> KINDS = Arrays.asList("music", "frames", "styles",
            "lib_animators", "animators", "stickers", "apps");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(File dataDir, HttpServer server, ExecutorService executor) {
        this.dataDir = dataDir;
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts serving dataDir on 127.0.0.1; port 0 picks any free port.
     */
    public static ContentServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        ContentServer contentServer = new ContentServer(dataDir, server, executor);
        server.createContext("/", contentServer::handle);
        server.setExecutor(executor);
        server.start();
        return contentServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Arguments: dataDir [port]. The port defaults to 8080.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer dataDir [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        // The server's dispatcher thread is not a daemon, so the process keeps running.
        System.out.println(start(new File(args[0]), port).getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", -1);
            String json = null;
            File file = null;
            boolean known = exchange.getRequestMethod().equals("GET") && KINDS.contains(parts[0]);
            if (known && parts.length == 2 && parts[1].equals("list")) {
                json = list(parts[0]);
            } else if (known && parts.length == 3 && parts[0].equals("styles") && parts[2].equals("list")
                    && new File(dir("styles"), parts[1] + "_icon.jpg").isFile()) {
                json = "{\"success\":1,\"table_theme_music_editor_pip_2\":" + frames(parts[1]) + "}";
            } else if (known && parts.length == 2) {
                file = kindFile(parts[0], parts[1]);
            }
            if (json != null) {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                long length = file.length();
                // A length of 0 would mean chunked; -1 sends an empty body with Content-Length 0.
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file name inside the kind folder, or null when it is missing or would leave the folder.
     */
    private File kindFile(String kind, String name) throws IOException {
        File base = dir(kind).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        return !name.isEmpty() && base.equals(file.getParentFile()) && file.isFile() ? file : null;
    }

    private String list(String kind) throws IOException {
        if (kind.equals("frames")) {
            String frames = frames(null);
            return "{\"success\":1,\"table_theme_slideshow_2018\":" + frames
                    + ",\"table_birthday_music_2018\":" + frames + "}";
        }
        List<String> rows = new ArrayList<>();
        for (String name : names(kind)) {
            String id = String.valueOf(rows.size() + 1);
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            if (kind.equals("music") && name.endsWith(".mp3")) {
                rows.add(obj("id", id, "link", name));
            } else if (kind.equals("styles") && name.endsWith("_icon.jpg")) {
                String style = name.substring(0, name.length() - "_icon.jpg".length());
                rows.add(obj("id", id, "icon", name, "link", getUrl() + "/styles/" + style + "/list",
                        "style", style));
            } else if (kind.endsWith("animators") && name.endsWith(".ip")
                    && new File(dir(kind), "icon_" + base + ".png").isFile()) {
                String[] row = {"id", id, "icon", "icon_" + base + ".png", "link", base, "lock", "0"};
                rows.add(obj(kind.equals("animators") ? Arrays.copyOf(row, 6) : row));
            } else if (kind.equals("stickers") && name.endsWith(".zip")) {
                String title = read(new File(dir(kind), base + ".txt"));
                rows.add(obj("id", id, "icon", base + "_icon.png", "style", base,
                        "name", title == null ? base : title, "link", name));
            } else if (kind.equals("apps") && name.endsWith(".txt") && read(new File(dir(kind), name)) != null) {
                rows.add(obj("id", id, "name", base, "link", read(new File(dir(kind), name))));
            }
        }
        String table = kind.equals("music") ? "table_music"
                : kind.equals("styles") ? "table_style_frame_editor_gobal"
                : kind.equals("lib_animators") ? "table_lib_animator_slideshow2018"
                : kind.equals("animators") ? "table_animator_slideshow2018"
                : kind.equals("stickers") ? "table_group_sticker" : "products";
        return "{\"success\":1,\"" + table + "\":[" + String.join(",", rows) + "]}";
    }

    /**
     * Frames of dataDir/frames with a figure file "size_w:size_h:pad_x:pad_y". With no style these
     * are the video frames bother10.png and up; with a style, the frames whose name holds it.
     */
    private String frames(String style) throws IOException {
        List<String> rows = new ArrayList<>();
        for (String name : names("frames")) {
            boolean wanted = style == null ? name.matches("bother\\d+\\.png")
                    : !name.startsWith("icon_") && !name.contains("bother") && name.contains(style)
                    && (name.endsWith(".png") || name.endsWith(".jpg"));
            if (!wanted || !new File(dir("frames"), "icon_" + name).isFile()) {
                continue;
            }
            String figures = read(new File(dir("frames"), name.substring(0, name.length() - 4) + ".txt"));
            String[] f = figures == null ? new String[0] : figures.split(":");
            if (f.length != 4) {
                continue;
            }
            String id = String.valueOf(rows.size() + 1);
            String[] row = {"id", id, "icon", "icon_" + name, "link", name, "size_w", f[0], "size_h", f[1],
                    "pad_x", f[2], "pad_y", f[3], "style", style};
            rows.add(obj(style == null ? Arrays.copyOf(row, 14) : row));
        }
        return "[" + String.join(",", rows) + "]";
    }

    private File dir(String kind) {
        return new File(dataDir, kind);
    }

    private List<String> names(String kind) {
        String[] names = dir(kind).list();
        List<String> sorted = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        sorted.sort(null);
        return sorted;
    }

    /**
     * The trimmed text of a file, or null when it cannot be read.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A JSON object of string values from alternating keys and values.
     */
    private static String obj(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':')
                    .append(quote(keysAndValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return sb.append('"').toString();
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : name.endsWith(".zip") || name.endsWith(".ip") ? "application/zip" : "application/octet-stream";
    }
}
