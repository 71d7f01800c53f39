/*
 * Serves a ten-byte body from a local HTTP server and checks that SIFWebDownloader reports the
 * connection and then the bytes for a good path, and an error for a missing path and for a refused
 * port. Each downloader's number, 31 to 33, keeps its calls apart in the log.
 */
package com.galvarex;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SIFWebDownloaderTest extends EngineTest {
	@Test
	public void deliversTheBodyAfterSuccessAndAnErrorFor404OrRefused() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		// Only /level.dat has a handler, so /missing gets the server's 404.
		server.createContext("/level.dat", exchange -> {
			byte[] body = "level-data".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Binding port 0 and closing the socket at once yields a port with no listener, so
		// connecting to it is refused.
		ServerSocket closed = new ServerSocket(0, 1, loopback);
		int refused_port = closed.getLocalPort();
		closed.close();
		String base = "http://" + loopback.getHostAddress() + ":";
		try {
			new SIFWebDownloader(31).Download(base + server.getAddress().getPort() + "/level.dat");
			// The log writes a byte array as its length and UTF-8 text, here 10 bytes
			// "level-data".
			assertTrue(engineGets("OnDownloadComplete(31, 10 bytes \"level-data\")"));
			// Connection success must be the engine call just before completion.
			assertEquals("OnConnectionSuccess(31)", MabEngine.calls().get(MabEngine.calls().indexOf("OnDownloadComplete(31, 10 bytes \"level-data\")") - 1));

			new SIFWebDownloader(32).Download(base + server.getAddress().getPort() + "/missing");
			assertTrue(engineGets("OnDownloadError(32)"));
			new SIFWebDownloader(33).Download(base + refused_port + "/level.dat");
			assertTrue(engineGets("OnDownloadError(33)"));
		} finally {
			server.stop(0);
		}
	}
}
