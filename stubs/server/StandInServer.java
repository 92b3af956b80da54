/*
 * Stand-in for the servers the app reads over plain HTTP, which cannot be reached here: the films
 * JSON API and its autocomplete (5tv5.example), the notices, holders and products files
 * (ukoz.example), the enable list (zalledex.example), the update answer (app-service.example and
 * updates.example /v.php), APK files and pictures on any host, and the kino-dom serials site
 * (kino-dom.org, kino-dom.tv) with its playlists. The JVM's http.proxyHost/http.proxyPort settings
 * send every plain-HTTP request here; the answer is chosen by the Host header (or the URI's host).
 *
 * The answers are worked out from the data files in stubs/data (relative to the working directory,
 * or the folder named by the system property standin.data), read on every request:
 * films_categories.json and films.json (films API), apps.txt, message.txt, serial_holder.txt and
 * enable_apps.json (served as they are), update.json (the v.php answer) and kinodom.json (kino-dom
 * categories and serials with their playlists; its pages are made from the template below).
 *
 * In-process: StandInServer.start(). Command line: java -cp classes server.StandInServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    /** Serials on one kino-dom list page, and results on one search page. */
    private static final int KINO_DOM_PAGE_SIZE = 4;
    private static final int KINO_DOM_SEARCH_PAGE_SIZE = 16;
    private static final Charset WINDOWS_1251 = Charset.forName("windows-1251");
    private static final ExecutorService THREADS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-server");
        thread.setDaemon(true);
        return thread;
    });

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Starts on a free port and points the JVM's plain-HTTP proxy at it; returns the port. */
    public static int start() throws IOException {
        return start(0);
    }

    /**
     * The JDK server refuses request lines whose URI holds characters such as "|" (the films search
     * sends "-|words|-"), so clients reach it through a small relay that percent-encodes those.
     */
    public static int start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(THREADS);
        // Started from a daemon thread, the server's own thread is a daemon too and lets the JVM end.
        CompletableFuture.runAsync(server::start, THREADS).join();
        ServerSocket relay = new ServerSocket(port, 50, loopback);
        THREADS.execute(() -> {
            try {
                while (true) {
                    Socket client = relay.accept();
                    THREADS.execute(() -> relay(client, server.getAddress().getPort()));
                }
            } catch (IOException ignored) {
            }
        });
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        return relay.getLocalPort();
    }

    /**
     * Passes one request on with its URI made acceptable (and "/" for an empty path, which the
     * JDK server would not match), and "Connection: close" both ways.
     */
    private static void relay(Socket client, int serverPort) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
            String head = readHead(client.getInputStream());
            int lineEnd = head.indexOf("\r\n");
            StringBuilder line = new StringBuilder();
            for (char c : head.substring(0, lineEnd).toCharArray()) {
                line.append(c > 126 || "|{}^`\\\"<>".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
            }
            server.getOutputStream().write((line.toString().replaceFirst("^(\\S+ \\w+://[^/ ?]+)([ ?])", "$1/$2") + "\r\nConnection: close"
                    + head.substring(lineEnd).replaceAll("(?im)^Connection:[^\r]*\r\n", "")).getBytes(StandardCharsets.ISO_8859_1));
            THREADS.execute(() -> {
                try {
                    client.getInputStream().transferTo(server.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            String answerHead = readHead(server.getInputStream());
            client.getOutputStream().write(answerHead.replaceFirst("\r\n", "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** Reads up to and with the blank line that ends the head of a request or an answer. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        return head.toString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = (host != null ? host : uri.getHost()).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath();
            String address = host + path;
            Map<String, String> query = form(uri.getRawQuery(), StandardCharsets.UTF_8);
            if (path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif)")) {
                // Every path ending in .png, .jpg, .jpeg or .gif gets the same plain 120 by 170
                // PNG, sent as image/png. A real host serves the file stored at that path instead.
                send(exchange, 200, "image/png", picture());
            } else if (path.toLowerCase(Locale.ROOT).endsWith(".apk")) {
                sendFile(exchange, apk(path));
            } else if (host.startsWith("kino-dom.")) {
                kinoDom(exchange, path);
            } else if (address.equals("5tv5.example/api.php")) {
                sendText(exchange, "application/json", films(query));
            } else if (address.equals("5tv5.example/autoand.php")) {
                sendText(exchange, "application/json", autoComplete(query.getOrDefault("q", "")));
            } else if (address.matches("ukoz\\.example/(apps\\.txt|json/message\\.txt|serial_holder\\.txt)")) {
                sendText(exchange, "text/plain", data(path.substring(path.lastIndexOf('/') + 1)));
            } else if (address.equals("zalledex.example/json/apps.php")) {
                sendText(exchange, "application/json", data("enable_apps.json"));
            } else if (address.matches("(app-service|updates)\\.example/v\\.php")) {
                sendText(exchange, "application/json", data("update.json"));
            } else {
                throw new NoSuchFileException(address);
            }
        } catch (NoSuchFileException | NumberFormatException e) {
            send(exchange, 404, "text/plain", ("Not found: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- films JSON API

    private static String films(Map<String, String> query) throws IOException {
        String action = query.getOrDefault("action", "");
        List<Object> films = list(readJson("films.json"));
        if (action.equals("categories")) {
            List<Object> categories = list(readJson("films_categories.json"));
            for (Object category : categories) {
                map(category).put("count_content", inCategory(films, ((Number) map(category).get("id")).intValue()).size());
            }
            return json(Map.of("categories", categories));
        }
        if (!action.equals("category") && !action.equals("search")) {
            throw new NoSuchFileException("action " + action);
        }
        List<Object> found = inCategory(films, Integer.parseInt(query.getOrDefault("category_id", "1")));
        String words = withoutMarkers(query.get("query"));
        String director = withoutMarkers(query.get("directed"));
        String year = query.getOrDefault("created", "");
        found.removeIf(film -> !words.isEmpty() && !contains(map(film).get("name_ru"), words) && !contains(map(film).get("name_en"), words)
                || !director.isEmpty() && !contains(map(film).get("directed"), director)
                || !year.isEmpty() && !year.equals(map(film).get("created")));
        String orderBy = query.getOrDefault("order_by", "");
        if (orderBy.matches("rating|hint|data_created")) {
            found.sort(Comparator.comparingDouble((Object film) -> sortKey(map(film).get(orderBy))).reversed());
        }
        int count = Integer.parseInt(query.getOrDefault("videos_count", "30"));
        return json(Map.of("category", pageOf(found, Integer.parseInt(query.getOrDefault("page", "1")), count)));
    }

    /** Category 1 holds every film; the others hold the films that list them in "categories". */
    private static List<Object> inCategory(List<Object> films, long categoryId) {
        List<Object> found = new ArrayList<>(films);
        found.removeIf(film -> categoryId != 1 && !list(map(film).get("categories")).contains(categoryId));
        return found;
    }

    /** The typed letters arrive as "-letters-": the films whose Russian or English title holds them. */
    private static String autoComplete(String letters) throws IOException {
        String typed = letters.replaceAll("^-|-$", "");
        List<Object> suggestions = new ArrayList<>();
        for (Object film : list(readJson("films.json"))) {
            Map<String, Object> item = map(film);
            if (!typed.isEmpty() && (contains(item.get("name_ru"), typed) || contains(item.get("name_en"), typed))) {
                Map<String, Object> suggestion = new LinkedHashMap<>();
                suggestion.put("nam", item.get("name_ru"));
                suggestion.put("god", item.get("created"));
                suggestion.put("ang", item.get("name_en"));
                suggestions.add(suggestion);
            }
        }
        return json(Map.of("autocomplite", suggestions));
    }

    /** Search words arrive between the markers "-|" and "|-". */
    private static String withoutMarkers(String value) {
        return value == null ? "" : value.replaceAll("^-\\|", "").replaceAll("\\|-$", "");
    }

    /** Ratings like "7,5", counts, and dates like "2015-03-10" (read as 20150310). */
    private static double sortKey(Object value) {
        String text = String.valueOf(value).replace(',', '.');
        return text.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(text) : Double.parseDouble("0" + text.replaceAll("\\D", ""));
    }

    // ---------------------------------------------------------------- kino-dom site

    private static void kinoDom(HttpExchange exchange, String path) throws IOException {
        Map<String, Object> site = map(readJson("kinodom.json"));
        List<Object> serials = list(site.get("serials"));
        boolean isPost = exchange.getRequestMethod().equals("POST");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        List<String> parts = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
        parts.remove("");
        if (isPost && path.equals("/engine/ajax/search.php")) {
            StringBuilder html = new StringBuilder();
            for (Object serial : matching(serials, form(body, StandardCharsets.UTF_8).getOrDefault("query", ""))) {
                html.append("<a href=\"").append(videoUrl(map(serial))).append("\"><span class=\"searchheading\">")
                        .append(escape(map(serial).get("title_ru"))).append("</span><span>").append(escape(map(serial).get("title_en"))).append("</span></a>\n");
            }
            sendText(exchange, "text/html", html.toString());
        } else if (isPost && parts.isEmpty()) {
            // The site's search form: the app percent-encodes the story as windows-1251 before the
            // form encoding, so the story is decoded once more.
            Map<String, String> fields = form(body, WINDOWS_1251);
            String words = URLDecoder.decode(fields.getOrDefault("story", ""), WINDOWS_1251);
            int page = Integer.parseInt(fields.getOrDefault("search_start", "1"));
            sendText(exchange, "text/html", listPage(site, pageOf(matching(serials, words), page, KINO_DOM_SEARCH_PAGE_SIZE)));
        } else if (parts.size() == 2 && parts.get(0).equals("playlist") && serial(serials, parts.get(1)).containsKey("playlist")) {
            sendText(exchange, "application/json", json(serial(serials, parts.get(1)).get("playlist")));
        } else if (!parts.isEmpty() && parts.get(parts.size() - 1).endsWith(".html")) {
            Map<String, Object> serial = serial(serials, parts.get(parts.size() - 1));
            String playlistUrl = serial.containsKey("playlist") ? "http://kino-dom.org/playlist/" + serial.get("id") + ".txt" : "";
            sendText(exchange, "text/html", "<html><head><title>" + escape(serial.get("title_ru")) + "</title></head><body>\n<h1>"
                    + escape(serial.get("title_ru")) + "</h1>\n<div class=\"full-story\">" + escape(serial.get("story")) + "</div>\n"
                    + "<input type=\"hidden\" name=\"pl\" value=\"" + playlistUrl + "\">\n</body></html>");
        } else {
            // "/", "/page/N/" (all serials), "/category/" and "/category/page/N/"
            int page = 1;
            if (parts.size() >= 2 && parts.get(parts.size() - 2).equals("page")) {
                page = Integer.parseInt(parts.remove(parts.size() - 1));
                parts.remove(parts.size() - 1);
            }
            String category = parts.isEmpty() ? null : parts.get(0);
            if (parts.size() > 1 || category != null
                    && list(site.get("categories")).stream().noneMatch(known -> category.equals(map(known).get("path")))) {
                throw new NoSuchFileException(path);
            }
            List<Object> shown = new ArrayList<>(serials);
            shown.removeIf(serial -> category != null && !category.equals(map(serial).get("category")));
            sendText(exchange, "text/html", listPage(site, pageOf(shown, page, KINO_DOM_PAGE_SIZE)));
        }
    }

    /** One serial on a list page: link, picture, date, titles, translation, year, genres, people, story. */
    private static final String POST = """
            <div class="post info"><a href="%s"><div class="post-image" style="background:url(http://kino-dom.org/uploads/posts/%s.jpg)"></div></a>
            <div class="date">%s</div>
            <div class="post-title">%s</div>
            <div class="post-title-eng">%s</div>
            <div class="post-perevod"><span>Перевод:</span><span>%s</span></div>
            <div class="post-year"><span>Год выпуска:</span><span>%s</span></div>
            <div class="post-genre"><span>Жанр:</span><span>%s</span></div>
            <div class="post-director"><span>Режиссер:</span><span>%s</span></div>
            <div class="post-actors"><span>В главных ролях:</span><span>%s</span></div>
            <div class="post-story">%s</div>
            </div>
            """;

    /** A site page: the menu of category links, then one "post info" block per serial. */
    private static String listPage(Map<String, Object> site, List<Object> serials) {
        StringBuilder html = new StringBuilder("<html><head><title>kino-dom</title></head><body>\n<ul class=\"menu\">\n"
                + "<li><a href=\"http://kino-dom.org/\">Главная</a></li>\n");
        for (Object category : list(site.get("categories"))) {
            html.append("<li><a href=\"http://kino-dom.org/").append(map(category).get("path")).append("/\">")
                    .append(escape(map(category).get("name"))).append("</a></li>\n");
        }
        html.append("<li><a href=\"http://kino-dom.org/news-kino-serials/\">Новости сериалов</a></li>\n</ul>\n");
        for (Object serial : serials) {
            Map<String, Object> item = map(serial);
            html.append(POST.formatted(videoUrl(item), item.get("id"), escape(item.get("date")), escape(item.get("title_ru")),
                    escape(item.get("title_en")), escape(item.get("translate")), escape(item.get("year")), links(item.get("genres"), "genre"),
                    links(item.get("directors"), "director"), links(item.get("actors"), "actors"), escape(item.get("story"))));
        }
        return html.append("</body></html>").toString();
    }

    private static String links(Object names, String field) {
        StringBuilder html = new StringBuilder();
        for (Object name : list(names)) {
            html.append("<a href=\"http://kino-dom.org/xfsearch/").append(field).append('/')
                    .append(URLEncoder.encode(String.valueOf(name), StandardCharsets.UTF_8).replace("+", "%20")).append("/\">").append(escape(name)).append("</a> ");
        }
        return html.toString();
    }

    private static String videoUrl(Map<String, Object> serial) {
        return "http://kino-dom.org/" + serial.get("category") + "/" + serial.get("id") + "-"
                + String.valueOf(serial.get("title_en")).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".html";
    }

    /** The serial whose id starts a path part such as "502-north-wind.html" or "502.txt". */
    private static Map<String, Object> serial(List<Object> serials, String part) throws NoSuchFileException {
        for (Object serial : serials) {
            if (part.matches(map(serial).get("id") + "\\D.*")) {
                return map(serial);
            }
        }
        throw new NoSuchFileException(part);
    }

    private static List<Object> matching(List<Object> serials, String words) {
        List<Object> found = new ArrayList<>(serials);
        found.removeIf(serial -> words.isEmpty() || !contains(map(serial).get("title_ru"), words) && !contains(map(serial).get("title_en"), words));
        return found;
    }

    private static List<Object> pageOf(List<Object> items, int page, int size) {
        int from = Math.max(0, Math.min((page - 1) * size, items.size()));
        return items.subList(from, Math.min(from + size, items.size()));
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- files and answers

    private static String data(String name) throws IOException {
        return Files.readString(Paths.get(System.getProperty("standin.data", "stubs/data"), name));
    }

    /** A plain poster-sized placeholder picture. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 170];
        Arrays.fill(pixels, 0x335577);
        image.setRGB(0, 0, 120, 170, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Stand-in APK contents: 40000 bytes made from the file's path. */
    private static byte[] apk(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        // The body repeats the UTF-8 bytes of the path until it reaches 40000 bytes, so it is not
        // a ZIP archive as a real APK is, and Android cannot install it. The path always ends in
        // .apk here, so it is never empty and the modulo never divides by zero.
        byte[] apk = new byte[40000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = name[i % name.length];
        }
        return apk;
    }

    /**
     * GET and HEAD with Content-Length; "Range: bytes=N-" (or N-M) gives 206 with the rest, and a
     * start at or past the end gives 416 with no length (the file is complete).
     */
    private static void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean isRange = range != null && range.matches("bytes=\\d+-\\d*");
        int start = isRange ? Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")) : 0;
        int end = isRange && !range.endsWith("-") ? Math.min(file.length - 1, Integer.parseInt(range.replaceAll(".*-", ""))) : file.length - 1;
        if (start >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            exchange.sendResponseHeaders(416, 0);
        } else if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
            exchange.sendResponseHeaders(isRange ? 206 : 200, -1);
        } else {
            if (isRange) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
            }
            exchange.sendResponseHeaders(isRange ? 206 : 200, end - start + 1);
            exchange.getResponseBody().write(file, start, end - start + 1);
        }
        exchange.close();
    }

    private static void sendText(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, exchange.getRequestMethod().equals("HEAD") || body.length == 0 ? -1 : body.length);
        if (!exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static Map<String, String> form(String text, Charset charset) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], charset), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], charset));
        }
        return fields;
    }

    private static boolean contains(Object text, String part) {
        return text != null && String.valueOf(text).toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- small JSON reader and writer

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    private static Object readJson(String name) throws IOException {
        return new JsonReader(data(name)).value();
    }

    private static String json(Object value) {
        StringJoiner out;
        if (value instanceof Map) {
            out = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.add(json(entry.getKey()) + ":" + json(entry.getValue()));
            }
        } else if (value instanceof List) {
            out = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                out.add(json(item));
            }
        } else if (value instanceof String) {
            out = new StringJoiner("", "\"", "\"");
            for (char c : ((String) value).toCharArray()) {
                out.add(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        } else {
            return String.valueOf(value);
        }
        return out.toString();
    }

    /** Reads JSON into maps, lists, strings, Long or Double numbers, booleans and null. */
    private static class JsonReader {
        private final String text;
        private int index;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                do {
                    index++;
                    if (next() == '}' || next() == ']') {
                        break;
                    } else if (c == '{') {
                        String key = (String) value();
                        next();
                        index++;
                        object.put(key, value());
                    } else {
                        array.add(value());
                    }
                } while (next() == ',');
                index++;
                return c == '{' ? object : array;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                index++;
                while ((c = text.charAt(index++)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(index++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(text.substring(index, index += 4), 16);
                        } else if ("nrtbf".indexOf(c) >= 0) {
                            c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                        }
                    }
                    string.append(c);
                }
                return string.toString();
            }
            int start = index;
            while (index < text.length() && ",}] \t\r\n".indexOf(text.charAt(index)) < 0) {
                index++;
            }
            String word = text.substring(start, index);
            return word.equals("null") ? null : word.matches("true|false") ? Boolean.valueOf(word)
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        /** Skips white space and gives the character at the reading place. */
        private char next() {
            while (Character.isWhitespace(text.charAt(index))) {
                index++;
            }
            return text.charAt(index);
        }
    }
}
