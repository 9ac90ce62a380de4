/*
 * Runs HttpClientUtil against a local ServidorLocal, checking that a response comes back and that
 * a refused connection ends in HttpComponenteException.
 */
package br.com.ixrovan.internet.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;

import br.com.ixrovan.internet.exception.HttpComponenteException;
import br.com.ixrovan.internet.vo.BaseResponse;

class HttpClientUtilTest {

	@Test
	void enviaComHeaders() throws Exception {
		try (ServidorLocal servidor = new ServidorLocal()) {
			// A status outside 2xx still yields a BaseResponse carrying status, body and path
			// rather than an exception.
			servidor.status = BaseResponse.ERRO_VALIDACAO;
			HttpPost post = new HttpPost("/envio");
			post.addHeader("SOAPAction", "consulta");
			// The server receives both values in order, so setHeaders adds to the header already
			// on the request instead of replacing it.
			HttpClientUtil.setHeaders(post, Map.of("SOAPAction", "evento"));
			BaseResponse resposta = HttpClientUtil.send(HttpClients.createDefault(),
					new HttpHost("127.0.0.1", servidor.porta()), post);
			assertEquals(BaseResponse.ERRO_VALIDACAO, resposta.getStatus());
			assertEquals("olá", resposta.getBody());
			assertEquals("/envio", resposta.getPath());
			assertEquals(List.of("consulta", "evento"), servidor.headers.get("SOAPAction"));
		}
		// Stopping the server before use leaves its port with no listener, so the connection fails
		// and must surface as HttpComponenteException.
		ServidorLocal fechado = new ServidorLocal();
		fechado.close();
		assertThrows(HttpComponenteException.class, () -> HttpClientUtil.send(HttpClients.createDefault(),
				new HttpHost("127.0.0.1", fechado.porta()), new HttpGet("/")));
	}
}
