package melratec.rusdk;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * A local HTTP server for the download tests: /N.png is a solid PNG of the N-th given colour,
 * any other path answers text. A query, as in /0.png?slow, delays the answer by two seconds.
 */
public class TestImages {
    public static String serve(final int... colours) throws IOException {
        // Port 0 lets the system pick a free port, so parallel runs never clash; the returned URL
        // carries the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any query at all, whatever its text, delays the answer by two seconds.
            if (exchange.getRequestURI().getQuery() != null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
            byte[] body = "no image".getBytes(StandardCharsets.UTF_8);
            if (path.endsWith(".png")) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 8; ++x) {
                    for (int y = 0; y < 8; ++y) {
                        // The index is the file name without "/" and ".png": "/1.png" gives "1",
                        // so colours[1]. A non-numeric name or an index past the given colours
                        // throws inside the handler.
                        image.setRGB(x, y, colours[Integer.parseInt(path.substring(1, path.length() - 4))]);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
            }
            // Always status 200, even for the text body, so callers must tell images apart by
            // content, not by status.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Ends in "/" so tests append "0.png", "1.png?slow" or another path directly.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
