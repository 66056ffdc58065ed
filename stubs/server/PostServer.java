// Replacement for the posts' server, which cannot be had here: a small HTTP server on 127.0.0.1 that
// holds posts and answers a post's page, with the data the app reads embedded as JSON in the
// __NEXT_DATA__ script element, the post's track at its playUrl, and 404 for anything unknown.
// For a try: run main, it prints the link of a post whose track is a short silent MP3.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dalridex.down._ring_net._ring_model._ring_BaseResp;
import net.dalridex.down._ring_net._ring_model._ring_PostData;
import net.dalridex.down.utils._ring_StringUtils;

public class PostServer {

    private final HttpServer http;
    private final Map<String, _ring_BaseResp> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> tracks = new ConcurrentHashMap<>();

    public PostServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Holds a new post and returns its link, which carries the word the app looks for in a link.
     */
    public String addPost(String title, String author, String album, String cover, byte[] track) {
        String id = String.valueOf(pages.size() + 1);
        _ring_BaseResp page = new _ring_BaseResp();
        _ring_PostData.Music music = page.props.pageProps.itemInfo.itemStruct.music;
        music.title = title;
        music.authorName = author;
        music.album = album;
        music.coverLarge = cover;
        music.coverThumb = cover;
        music.playUrl = base() + "/track/" + id + ".mp3";
        pages.put(id, page);
        tracks.put(id, track);
        return base() + "/" + _ring_StringUtils._ring_prepStr("ti_ring_ktok") + "/post/" + id;
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String id = path[path.length - 1].replace(".mp3", "");
        byte[] body = null;
        if (path.length == 4 && path[2].equals("post") && pages.containsKey(id)) {
            body = ("<html><body><script id=\"__NEXT_DATA__\" type=\"application/json\">"
                    + new Gson().toJson(pages.get(id)) + "</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.length == 3 && path[1].equals("track")) {
            body = tracks.get(id);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /**
     * A silent MPEG-1 Layer III stream (128 kbit/s, 44.1 kHz) of the given number of frames.
     */
    public static byte[] silentMp3(int frames) {
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0x64;
        }
        return mp3;
    }

    public static void main(String[] args) throws IOException {
        PostServer server = new PostServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.addPost("Silence", "Nobody", "Quiet", server.base() + "/cover.jpg",
                silentMp3(40)));
    }
}
