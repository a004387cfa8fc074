// Stand-in for the app's server as a whole: starts the web API over HTTP (HttpApi) and the IM server with its
// NAT echo (ImServer) on one shared in-memory Store.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;

public class StubServer {

    public final Store store = new Store();
    public int httpPort, imPort, natPort;
    public ImServer im;
    private HttpServer http;

    /** 0 = 任选空闲端口 */
    public static StubServer start(int httpPort, int imPort, int natPort) throws IOException {
        StubServer s = new StubServer();
        s.im = new ImServer(s.store, imPort, natPort);
        s.im.start();
        s.imPort = s.im.getPort();
        s.natPort = s.im.getNatPort();
        s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        s.http.createContext("/", new HttpApi(s.store, s));
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.httpPort = s.http.getAddress().getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
        im.stop();
    }

    /** 参数：[HTTP 端口 [IM 端口 [NAT 端口]]]；否则 HTTP 端口取自 voicegames.http，IM/NAT 取 voicegames.im.port / voicegames.nat.port */
    public static void main(String[] args) throws IOException {
        int http = URI.create(System.getProperty("voicegames.http", "http://127.0.0.1:8900/")).getPort();
        int[] ports = {http > 0 ? http : 80, Integer.getInteger("voicegames.im.port", 8901),
                Integer.getInteger("voicegames.nat.port", 8902)};
        for (int i = 0; i < args.length && i < 3; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        StubServer s = start(ports[0], ports[1], ports[2]);
        System.out.println("stub server: http " + s.httpPort + ", im " + s.imPort + ", nat " + s.natPort
                + " (udp echo " + (s.natPort + 1) + ")");
    }
}
