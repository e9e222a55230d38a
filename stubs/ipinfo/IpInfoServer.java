// Stand-in for the IP-information web service behind BaseActivity.getIpInfo. GET .../<ip> answers
// {"status":"success","city":...,"lat":...,"lon":...} from a table of address ranges, and
// {"status":"fail"} for an address the table doesn't hold. Usage: IpInfoServer <table> <port>.
package ipinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IpInfoServer {
    private final List<String[]> ranges = new ArrayList<>();
    private final HttpServer server;

    public IpInfoServer(File table, int port) throws IOException {
        for (String line : Files.readAllLines(table.toPath())) {
            if (!line.isEmpty() && !line.startsWith("#"))
                ranges.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = answer(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    String answer(String ip) {
        try {
            long address = toNumber(ip);
            for (String[] range : ranges) {
                if (address >= toNumber(range[0]) && address <= toNumber(range[1]))
                    return "{\"status\":\"success\",\"query\":\"" + ip + "\",\"city\":\"" + range[2] + "\",\"lat\":" + range[3]
                            + ",\"lon\":" + range[4] + "}";
            }
        } catch (NumberFormatException e) {
            // not an IPv4 address: unknown too
        }
        return "{\"status\":\"fail\",\"message\":\"unknown address\"}";
    }

    private static long toNumber(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4)
            throw new NumberFormatException(ip);
        long number = 0;
        for (String part : parts)
            number = number * 256 + Integer.parseInt(part);
        return number;
    }

    public static void main(String[] args) throws IOException {
        IpInfoServer server = new IpInfoServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("IP information on http://127.0.0.1:" + server.getPort() + "/json/<ip>");
    }
}
