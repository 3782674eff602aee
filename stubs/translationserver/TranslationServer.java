// Stand-in for the online translation service the translator (page 2, SuggestionList) asks: a small
// server on the JDK's HttpServer at the app's translationServiceUrl setting. It answers
// GET ?q=<text>&langpair=<from>|<to> with {"responseData":{"translatedText":...},"responseStatus":200},
// translating word by word from its own English-Azerbaijani word list; other words stay as they are.
package translationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TranslationServer {

    private static final String[] WORDS = {
            "hello", "salam", "good", "yaxşı", "morning", "səhər", "evening", "axşam",
            "night", "gecə", "day", "gün", "friend", "dost", "my", "mənim", "your", "sənin",
            "house", "ev", "water", "su", "bread", "çörək", "tea", "çay", "apple", "alma",
            "book", "kitab", "school", "məktəb", "city", "şəhər", "sea", "dəniz", "sun", "günəş",
            "big", "böyük", "small", "kiçik", "beautiful", "gözəl", "new", "yeni", "old", "köhnə",
            "red", "qırmızı", "white", "ağ", "black", "qara", "cat", "pişik", "dog", "it",
            "and", "və", "yes", "bəli", "no", "xeyr", "i", "mən", "you", "sən", "we", "biz",
    };

    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private static HttpServer server;

    private TranslationServer() {
    }

    /** Starts serving at the host, port and path of serviceUrl (a loopback address). */
    public static synchronized void start(String serviceUrl) throws IOException {
        if (server != null)
            return;
        URI uri = URI.create(serviceUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), TranslationServer::answer);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String text = query.get("q");
        String[] langPair = query.getOrDefault("langpair", "").split("\\|");
        byte[] body;
        int status = 200;
        if (text == null || langPair.length != 2) {
            status = 400;
            body = "{\"responseData\":null,\"responseStatus\":400}".getBytes(StandardCharsets.UTF_8);
        } else {
            String translated = translate(text, langPair[0], langPair[1]);
            body = ("{\"responseData\":{\"translatedText\":\"" + escape(translated) + "\"},\"responseStatus\":200}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String translate(String text, String from, String to) {
        Map<String, String> words = new HashMap<>();
        for (int i = 0; i < WORDS.length; i += 2) {
            if ("en".equals(from) && "az".equals(to))
                words.put(WORDS[i], WORDS[i + 1]);
            else if ("az".equals(from) && "en".equals(to))
                words.put(WORDS[i + 1], WORDS[i]);
        }
        Locale locale = new Locale(from);
        StringBuilder result = new StringBuilder();
        Matcher matcher = WORD.matcher(text);
        int last = 0;
        while (matcher.find()) {
            String word = matcher.group();
            String translation = words.get(word.toLowerCase(locale));
            if (translation == null)
                translation = word;
            else if (Character.isUpperCase(word.charAt(0)))
                translation = translation.substring(0, 1).toUpperCase(new Locale(to)) + translation.substring(1);
            result.append(text, last, matcher.start()).append(translation);
            last = matcher.end();
        }
        return result.append(text.substring(last)).toString();
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.toString();
    }
}
