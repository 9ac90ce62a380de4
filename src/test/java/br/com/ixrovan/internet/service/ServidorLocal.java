/*
 * Starts the JDK HttpServer on a free port, records each request, and answers with whatever the
 * test set.
 */
package br.com.ixrovan.internet.service;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import br.com.ixrovan.internet.vo.BaseResponse;

/**
 * HTTP peer of the tests: the JDK's HttpServer on 127.0.0.1, any free port. Records the last
 * request and answers with the status, bytes and Content-Type set by the test.
 */
class ServidorLocal implements AutoCloseable {

	private final HttpServer server;
	/**
	 * The handler runs on the server's own thread, and volatile lets the test thread see the
	 * recorded request once the call returns.
	 */
	volatile int requisicoes;
	volatile URI uri;
	volatile Headers headers;
	volatile String corpo;
	int status = BaseResponse.OK;
	byte[] resposta = "olá".getBytes(UTF_8);
	String contentType = "text/plain; charset=UTF-8";
	boolean gzip;

	ServidorLocal() throws IOException {
		// Port 0 makes the system pick a free port, which porta() reads back; backlog 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requisicoes++;
			uri = exchange.getRequestURI();
			headers = exchange.getRequestHeaders();
			// The whole request body is read before replying, so the client never meets a response
			// while still writing.
			corpo = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			byte[] dados = resposta;
			if (gzip) {
				ByteArrayOutputStream saida = new ByteArrayOutputStream();
				// Closing the gzip stream writes its trailer, and only then is the buffer
				// complete; reading it earlier would send truncated data.
				try (GZIPOutputStream gzipSaida = new GZIPOutputStream(saida)) {
					gzipSaida.write(dados);
				}
				dados = saida.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.getResponseHeaders().add("Content-Type", contentType);
			// The declared length is that of the bytes actually sent, which are the compressed
			// ones when gzip is on.
			exchange.sendResponseHeaders(status, dados.length);
			exchange.getResponseBody().write(dados);
			exchange.close();
		});
		server.start();
	}

	int porta() {
		return server.getAddress().getPort();
	}

	String url(String caminho) {
		return "http://127.0.0.1:" + porta() + caminho;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
