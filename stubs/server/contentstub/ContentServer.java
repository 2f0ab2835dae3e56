/*
 * Start binds an HttpServer on the loopback address and sends every path to handle on a pool of
 * four daemon threads. Handle reads the requested file whole and sets its content type. For text
 * and JSON bodies it also runs substitute and adds Cache-Control no-cache before replying; a HEAD
 * request gets only the headers. Once the server has started, getUrl reports the bound port, which
 * matters when port 0 asks for any free port.
 */
package contentstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Development stand-in for the remote content server (JDK only): serves a folder of content files
 * over HTTP on 127.0.0.1. GET path is answered from root/path (query ignored), 404 if absent. In
 * .xml/.json/.html files {{D+n}}/{{D-n}} become the local date n days from today (yyyy-MM-dd),
 * {{TZ}} the local UTC offset (+hhmm) and {{HOST}} this server's URL.
 * Run: java stubs/server/contentstub/ContentServer.java stubs/content 8080
 */
public class ContentServer {

    private static final Pattern DATE = Pattern.compile("\\{\\{D([+-])(\\d+)\\}\\}");

    private final File mRoot;
    private final int mPort;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public ContentServer(File root, int port) {
        mRoot = root;
        mPort = port;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + (mServer != null ? mServer.getAddress().getPort() : mPort);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(mRoot, path);
            if (path.contains("..") || !file.isFile()) {
                byte[] notFound = "Not found".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, notFound.length);
                exchange.getResponseBody().write(notFound);
                return;
            }
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1);
            byte[] body = Files.readAllBytes(file.toPath());
            String type;
            if (ext.equals("xml")) {
                boolean index = name.equals("index.xml") || name.equals("accessibilityStrings.xml");
                type = index ? "text/xml; charset=UTF-8" : "text/xml";
            } else if (ext.equals("json")) {
                type = "application/json";
            } else if (ext.equals("html")) {
                type = "text/html";
            } else if (ext.equals("png")) {
                type = "image/png";
            } else {
                type = "application/octet-stream";
            }
            if (type.startsWith("text/") || ext.equals("json")) {
                body = substitute(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    String substitute(String text) {
        LocalDate today = LocalDate.now();
        Matcher m = DATE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long days = Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
            m.appendReplacement(sb, today.plusDays(days).toString());
        }
        m.appendTail(sb);
        String offset = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xx"));
        return sb.toString().replace("{{TZ}}", offset).replace("{{HOST}}", getUrl());
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Content stand-in serving " + new File(args[0]).getAbsolutePath());
        System.out.println("  -Dmet.content.url=" + server.getUrl() + "/resources/metapp/xml/v2/production/");
        System.out.println("  -Dmet.version.url=" + server.getUrl() + "/resources/app/android_force_update.json");
    }
}
