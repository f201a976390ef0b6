/*
 * A plain stand-in of the app's backend server, which can't be had here. It listens on this
 * machine at the port of the app's app_host setting and answers each POST on the app's paths with
 * the JSON in stubs/answers/ (file named by the path's last part), or one set in answers;
 * a path with no answer gets 404, a request without an sppid header 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrira.klf.net.AppUrl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {

    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Each request: path, sppid, body. */
    public static final List<String[]> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start(String host) throws IOException {
        answers.clear();
        for (String path : new String[]{AppUrl.APP_CHECK_VERSION, AppUrl.APP_LOGIN_URL}) {
            File file = new File("stubs/answers", path.substring(path.lastIndexOf('/') + 1) + ".json");
            if (file.isFile()) {
                answers.put(path, Files.readString(file.toPath()));
            }
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(host).getPort()), 0);
            server.createContext("/", Backend::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String sppid = exchange.getRequestHeaders().getFirst("sppid");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("backend <- " + exchange.getRequestMethod() + " " + path + " sppid=" + sppid + " " + body);
        requests.add(new String[]{path, sppid, body});
        String answer = answers.get(path);
        int status = !"POST".equals(exchange.getRequestMethod()) ? 405 : sppid == null ? 400 : answer == null ? 404 : 200;
        byte[] out = status == 200 ? answer.getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
