// Stand-in for the servers the app needs and that can't be had here: the scraper service
// (http://scraper.example/art/stiri?id=<MCrypt-encrypted article URL>), the thumbnail service
// (IPreferences.THUMB_PREFIX URLs made by ABehavior.getSignedThumb, signed by MCrypt.sign) and the news sites themselves.
// It is an HTTP proxy on this machine: point the JVM's http.proxyHost/http.proxyPort at it.
package ro.lorrerio.hotnewsro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import ro.lorrerio.hotnewsro.behaviors.base.MCrypt;
import ro.lorrerio.hotnewsro.hygiene.IPreferences;

/**
 * Answers every URL from a folder, <folder>/<host>/<path> (with "?<query>" appended to the file
 * name when such a file exists, and index.html for a path ending in "/"). The scraper path
 * answers the page of the decrypted URL as an HTML body without scripts and styles; thumbnail
 * URLs are checked against their signature and answered as a PNG scaled to the asked size.
 * Start: java ... ro.lorrerio.hotnewsro.stubs.StandInServer <folder> [port]
 */
public class StandInServer {
    private static final String SCRAPER_PATH = "/art/stiri";

    private final File mFolder;
    private final HttpServer mServer;

    public StandInServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.start();
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort() + ", serving " + args[0]);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Points this JVM's standard HTTP proxy setting, which OkHttp and HttpURLConnection read, at
     * this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String url = "http://".concat(host).concat(uri.getRawPath()).concat(uri.getRawQuery() != null ? "?".concat(uri.getRawQuery()) : "");
        byte[] answer;
        String type = null;
        try {
            if (uri.getPath().equals(SCRAPER_PATH) && param(uri, "id") != null) {
                answer = scrape(new MCrypt().decrypt(param(uri, "id")));
                type = "text/html; charset=UTF-8";
            } else if (url.startsWith(IPreferences.THUMB_PREFIX)) {
                answer = thumbnail(uri);
                type = "image/png";
            } else {
                answer = site(host, uri);
            }
        } catch (Exception e) {
            answer = null;
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        // no kept-alive connections: a client must not reuse one after this server stops
        exchange.getResponseHeaders().set("Connection", "close");
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        }
        exchange.close();
    }

    private static String param(URI uri, String name) {
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (pair.startsWith(name.concat("="))) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * The file standing in for a news site's URL, or null.
     */
    private byte[] site(String host, URI uri) throws IOException {
        String path = uri.getPath().endsWith("/") ? uri.getPath().concat("index.html") : uri.getPath();
        File file = new File(new File(mFolder, host), path.concat(uri.getQuery() != null ? "?".concat(uri.getQuery()) : ""));
        if (!file.isFile()) {
            file = new File(new File(mFolder, host), path);
        }
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private byte[] site(String url) throws IOException {
        URI uri = URI.create(url);
        return site(uri.getHost(), uri);
    }

    private byte[] scrape(String url) throws IOException {
        byte[] page = site(url);
        if (page == null) {
            return null;
        }
        Document doc = Jsoup.parse(new String(page, StandardCharsets.UTF_8));
        doc.select("script, style").remove();
        return "<html><body>".concat(doc.body().html()).concat("</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * THUMB_PREFIX<size>/<signature>?url=<image URL>; a wrong signature gets no image.
     */
    private byte[] thumbnail(URI uri) throws Exception {
        String[] sizeAndSignature = uri.getPath().substring(URI.create(IPreferences.THUMB_PREFIX).getPath().length()).split("/");
        String size = sizeAndSignature[0];
        String imageUrl = param(uri, "url");
        if (imageUrl == null || !MCrypt.sign(size.concat(imageUrl)).equals(sizeAndSignature[1])) {
            return null;
        }
        byte[] original = site(imageUrl);
        BufferedImage image = original != null ? ImageIO.read(new ByteArrayInputStream(original)) : null;
        if (image == null) {
            return null;
        }
        // "97x60" is a box, "300px" a width that keeps the proportions
        int width;
        int height;
        if (size.endsWith("px")) {
            width = Integer.parseInt(size.substring(0, size.length() - 2));
            height = Math.max(1, image.getHeight() * width / image.getWidth());
        } else {
            width = Integer.parseInt(size.substring(0, size.indexOf('x')));
            height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
        }
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }
}
