package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server that the ad SDK (net.daum.mobilead) asks for ads, an outside ad
 * service that is not rebuilt here. A small HTTP server on loopback: it answers each ad request
 * with a DAP document holding one AD of the kind set in type, serves that ad's images and records
 * every trace GET. A run points the SDK at it through AdCommon's protocol, host and path.
 */
public class AdServer {
	public static final String PATH = "/mobilead";

	/** The kind of ad the next reply carries: "T" (text) or "B" (banner); others are invalid. */
	public volatile String type = "T";
	public volatile String text = "Stand-in text ad";
	public volatile String clickUrl = "http://www.company.example/ad";
	/** The Content-Type the images go out with; the SDK shows only PNG and GIF. */
	public volatile String imageType = "image/png";
	/** When set, the images go out empty, so none of them can be decoded. */
	public volatile boolean emptyImages = false;
	/** The HTTP status of the ad reply. */
	public volatile int status = 200;

	/** The query string of each ad request, and the path of each trace GET, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<String> traces = new CopyOnWriteArrayList<String>();

	private final HttpServer server;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this::ad);
		server.createContext("/image/", this::image);
		server.createContext("/trace", exchange -> {
			traces.add(exchange.getRequestURI().toString());
			reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	/** Host and port, as AdCommon's "host" setting takes them. */
	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void ad(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().getRawQuery());
		String base = "http://" + host();
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><DAP version=\"1.0\"><COLL name=\"MOBILEAD\"><AD>"
				+ "<type>" + type + "</type><text>" + text + "</text>"
				+ "<image>" + base + "/image/" + ("B".equals(type) ? "banner" : "icon") + "</image>"
				+ "<ctypeimg>" + base + "/image/type</ctypeimg><bgimg>" + base + "/image/background</bgimg>"
				+ "<curl>" + clickUrl + "</curl><turl>" + base + "/trace?ad=1</turl>"
				+ "<bgcolor>#FFFFFF</bgcolor><txcolor>#000000</txcolor></AD></COLL></DAP>";
		reply(exchange, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Each image is one solid rectangle: a banner is wide, the others are square. */
	private void image(HttpExchange exchange) throws IOException {
		boolean banner = exchange.getRequestURI().getPath().endsWith("banner");
		BufferedImage image = new BufferedImage(banner ? 320 : 38, banner ? 50 : 38, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(banner ? Color.ORANGE : Color.BLUE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		reply(exchange, 200, imageType, emptyImages ? new byte[0] : png.toByteArray());
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// -1 sends an empty body with a Content-Length of 0; 0 would send a chunked body.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
