package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's content server: serves the files of a content folder (README,
 * "Content server") over HTTP on 127.0.0.1, as the app fetches them: GET with Content-Length,
 * a Range request "bytes=N-" answered 206 with the rest of the file, 404 for anything else.
 * Started by tests on a free port, or on its own (main) with a port and a content folder.
 */
public class ContentServer {
	private final HttpServer server;
	private volatile File root;
	private volatile long holdAfter = -1;
	private final Object hold = new Object();
	private boolean held = false;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ContentServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Serves root on the port (0: a free one).
	 */
	public static ContentServer start(int port, File root) throws IOException {
		return new ContentServer(port, root);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base the app's setting contentserver.url takes. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/android/history_browser/";
	}

	/** Serves another content folder from now on, as a server does after a content release. */
	public void setRoot(File root) {
		this.root = root;
	}

	/**
	 * The next file transfer stalls after that many bytes until releaseTransfer, as on a slow
	 * line.
	 */
	public void holdNextTransferAfter(long bytes) {
		holdAfter = bytes;
	}

	/** Whether a transfer is stalled now. */
	public boolean isHolding() {
		synchronized (hold) {
			return held;
		}
	}

	public void releaseTransfer() {
		synchronized (hold) {
			held = false;
			hold.notifyAll();
		}
	}

	/** The requests so far, each as "path" or "path Range: bytes=N-", then the answer code. */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		File file = new File(root, path);
		boolean inRoot = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!exchange.getRequestMethod().equals("GET") || !inRoot || !file.isFile()) {
			log(path, range, 404);
			exchange.getResponseHeaders().set("Content-Length", "0");
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long start = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			start = Long.parseLong(range.substring(6, range.length() - 1));
		}
		long length = file.length() - start;
		int code = start > 0 ? 206 : 200;
		if (start > 0)
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
		exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
		log(path, range, code);
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		long holdAt = holdAfter;
		holdAfter = -1;
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			in.skip(start);
			byte[] buffer = new byte[1024];
			long sent = 0;
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				sent += read;
				if (holdAt >= 0 && sent >= holdAt) {
					out.flush();
					waitForRelease();
					holdAt = -1;
				}
			}
		} finally {
			in.close();
			exchange.close();
		}
	}

	private void waitForRelease() {
		synchronized (hold) {
			held = true;
			while (held) {
				try {
					hold.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void log(String path, String range, int code) {
		requests.add(path + (range != null ? " Range: " + range : "") + " " + code);
	}

	/**
	 * java contentserver.ContentServer port folder
	 */
	public static void main(String[] args) throws IOException {
		ContentServer contentServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("content server: " + contentServer.getUrl() + " serving " + args[1]);
	}
}
