/*
 * Drives each SimpleHttp GET and POST variant against ServidorLocal, checking what the server
 * received and what the caller got back. It also checks preemptive and NT-style credentials,
 * sending through a proxy, gzip decoding, binary bodies, failure on a closed port and that calls
 * leave no sockets open.
 */
package br.com.ixrovan.internet.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import br.com.ixrovan.internet.constante.MediaType;
import br.com.ixrovan.internet.exception.HttpComponenteException;
import br.com.ixrovan.internet.vo.Autenticacao;
import br.com.ixrovan.internet.vo.BaseResponse;
import br.com.ixrovan.internet.vo.Proxy;

class SimpleHttpTest {

	private final SimpleHttp http = new SimpleHttp();

	private static Autenticacao autenticacao() {
		Autenticacao autenticacao = new Autenticacao();
		autenticacao.setUsuario("usuario");
		autenticacao.setSenha("senha");
		autenticacao.setDominio("matriz");
		return autenticacao;
	}

	private static String basic(String credenciais) {
		return "Basic " + Base64.getEncoder().encodeToString(credenciais.getBytes(UTF_8));
	}

	// Each call must close its client: ten calls may not leave ten sockets open.
	private static void semConexoesAbertas(Callable<BaseResponse> chamada) throws Exception {
		// This count of open file descriptors comes from the Unix-specific bean, so the cast fails
		// on a JVM that does not provide it.
		UnixOperatingSystemMXBean so = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long antes = so.getOpenFileDescriptorCount();
		for (int i = 0; i < 10; i++) {
			chamada.call();
		}
		// Ten calls that each leaked a socket would add at least ten descriptors, so a rise below
		// ten tolerates unrelated churn but not a leak per call.
		assertTrue(so.getOpenFileDescriptorCount() - antes < 10, "conexões deixadas abertas");
	}

	@Test
	void getSemAutenticacao() throws Exception {
		try (ServidorLocal servidor = new ServidorLocal()) {
			servidor.status = BaseResponse.ACEITO;
			Map<String, String> params = new LinkedHashMap<>();
			// A space and ç test that the parameters are encoded, and the LinkedHashMap keeps them
			// in insertion order for the query check.
			params.put("chave", "3519 ç");
			params.put("ambiente", "2");
			BaseResponse resposta = http.getSemAutenticacao(servidor.url("/consulta?versao=4"),
					Map.of("X-Teste", "valor"), params, new Proxy());
			assertEquals(BaseResponse.ACEITO, resposta.getStatus());
			assertEquals("olá", resposta.getBody());
			assertEquals("/consulta", resposta.getPath());
			assertEquals("valor", servidor.headers.getFirst("X-Teste"));
			assertNull(servidor.headers.getFirst("Authorization"));
			// The query already in the URL comes first and the parameters follow it; decoding
			// makes the check independent of how the space was encoded.
			assertEquals("versao=4&chave=3519 ç&ambiente=2", URLDecoder.decode(servidor.uri.getRawQuery(), UTF_8));
			semConexoesAbertas(() -> http.getSemAutenticacao(servidor.url("/"), null, null, new Proxy()));

			servidor.gzip = true;
			// The server now sends gzip, and the body comes back as the original text, so the
			// response is decompressed before it is read.
			assertEquals("olá", http.getSemAutenticacao(servidor.url("/"), null, null, new Proxy()).getBody());

			Proxy proxy = new Proxy();
			proxy.setHost("127.0.0.1");
			proxy.setPort(servidor.porta());
			// The .invalid host never resolves, so the request can only reach the local server as
			// the proxy; a proxied request line carries the absolute URI, which the server
			// records.
			http.getSemAutenticacao("http://cte.invalid/evento", null, null, proxy);
			assertEquals("http://cte.invalid/evento", servidor.uri.toString());
		}
	}

	@Test
	void getComAutenticacao() throws Exception {
		try (ServidorLocal servidor = new ServidorLocal()) {
			http.getComAutenticacao(autenticacao(), servidor.url("/"), null, null, new Proxy());
			assertEquals(basic("usuario:senha"), servidor.headers.getFirst("Authorization"));
			// The Authorization header arrives on the first and only request, so the credentials
			// are sent up front and not after a 401 challenge.
			assertEquals(1, servidor.requisicoes);

			Proxy proxy = new Proxy();
			proxy.setDomain("rede");
			// A domain on the proxy, even with a blank host, switches to NT credentials. The user
			// then arrives as the upper-cased dominio, a backslash and the name.
			http.getComAutenticacao(autenticacao(), servidor.url("/"), null, null, proxy);
			assertEquals(basic("MATRIZ\\usuario:senha"), servidor.headers.getFirst("Authorization"));
		}
	}

	@Test
	void postComAutenticacao() throws Exception {
		try (ServidorLocal servidor = new ServidorLocal()) {
			BaseResponse resposta = http.postComAutenticacao(autenticacao(), servidor.url("/envio"), null,
					"{\"descricao\":\"emissão\"}", MediaType.JSON, new Proxy());
			assertEquals(BaseResponse.OK, resposta.getStatus());
			assertEquals("{\"descricao\":\"emissão\"}", servidor.corpo);
			assertEquals("application/json; charset=UTF-8", servidor.headers.getFirst("Content-Type"));
			assertEquals(basic("usuario:senha"), servidor.headers.getFirst("Authorization"));
			semConexoesAbertas(() -> http.postComAutenticacao(autenticacao(), servidor.url("/envio"), null, "{}",
					MediaType.JSON, new Proxy()));
		}
		ServidorLocal fechado = new ServidorLocal();
		fechado.close();
		assertThrows(HttpComponenteException.class, () -> http.postComAutenticacao(autenticacao(),
				fechado.url("/"), null, "", MediaType.XML, new Proxy()));
	}

	@Test
	void postSemAutenticacao() throws Exception {
		try (ServidorLocal servidor = new ServidorLocal()) {
			// The bytes include 0 and -1, so the body must come back unchanged through
			// getBinaryFile.
			servidor.resposta = new byte[] { 37, 80, 68, 70, 0, -1 };
			servidor.contentType = "application/pdf";
			BaseResponse resposta = http.postSemAutenticacao(servidor.url("/danfe"), null, "<xml/>",
					MediaType.APPLICATION_XML, new Proxy());
			assertEquals(BaseResponse.OK, resposta.getStatus());
			assertArrayEquals(servidor.resposta, resposta.getBinaryFile());
			assertEquals("application/pdf", resposta.getContentType());
			assertEquals("/danfe", resposta.getPath());
			// With a non-text Content-Type the body is left null and only the bytes and content
			// type are filled.
			assertNull(resposta.getBody());
		}
	}
}
