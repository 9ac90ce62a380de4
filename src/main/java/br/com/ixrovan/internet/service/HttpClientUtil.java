/*
 * Static helpers for Apache HttpClient calls: they copy a header map onto a GET or POST request,
 * then run a request against a given host and turn the reply into a BaseResponse. The caller
 * supplies and owns the client; send neither builds nor closes it. Certificate and timeout
 * failures reach the caller as their own exception types, while every other IO failure comes back
 * wrapped in HttpComponenteException.
 */
package br.com.ixrovan.internet.service;

import br.com.ixrovan.internet.exception.HttpComponenteException;
import br.com.ixrovan.internet.vo.BaseResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpClientUtil {

	private static final Logger log = LogManager.getLogger(HttpClientUtil.class);

	/**
	 * Each entry is added with addHeader, so a name already on the request gains a second value
	 * instead of being replaced; a null map leaves the request untouched.
	 */
	public static void setHeaders(HttpPost post, Map<String, String> headers) {
		if (headers == null)
			return;
		for (Map.Entry<String, String> entry : headers.entrySet()){
			post.addHeader(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Same rule as the POST overload: entries are added, not replaced, and a null map is skipped.
	 */
	public static void setHeaders(HttpGet get, Map<String, String> headers) {
		if (headers == null)
			return;
		for (Map.Entry<String, String> entry : headers.entrySet()){
			get.addHeader(entry.getKey(), entry.getValue());
		}
		
	}

	/**
	 * Times only the execute call, reads the whole body into a string and returns the status code,
	 * body and request path.
	 */
	public static BaseResponse send(CloseableHttpClient client, HttpHost httpHost, HttpUriRequest request)
			throws SSLHandshakeException, HttpComponenteException, SocketTimeoutException {
		try {
			long tempoInicial = System.currentTimeMillis();
			CloseableHttpResponse response = client.execute(httpHost, request);
			long tempoFinal = System.currentTimeMillis();
			int status = response.getStatusLine().getStatusCode();
			String resp = EntityUtils.toString(response.getEntity());
			log.info("Resultado do envio para a url {}. Tempo da requisição: {} milisegundos. ", request.getURI(),
					tempoFinal - tempoInicial);
			log.info("{} : {}", request.getURI().getPath(), resp);
			// Only the URI path is kept, so host and query are dropped; for example, a request to
			// /api/x?a=1 is recorded as /api/x.
			return new BaseResponse(status, resp, request.getURI().getPath());
		} catch (SSLHandshakeException s) {
			log.warn("Certificado inválido ou vencido.", s);
			// Rethrown unchanged so the caller can tell a certificate failure apart from other IO
			// errors.
			throw s;
		} catch (HttpHostConnectException e) {
			log.warn("Erro ao comunicar com o host", e);
			throw new HttpComponenteException(e);
		} catch (SocketTimeoutException se) {
			log.warn("Ocorreu TIMEOUT ao executar o método " + request.getMethod(), se);
			throw se;
		} catch (IOException e) {
			// SSLHandshakeException, HttpHostConnectException and SocketTimeoutException are all
			// IOException subclasses, so they have to be caught above this branch; anything else,
			// including errors while reading the body, is wrapped here.
			log.warn("Erro de IO", e);
			throw new HttpComponenteException(e);
		}
	}

}
