/*
 * Performs one-off GET and POST requests. Each public call builds the request with its headers,
 * then a fresh client set up with the proxy, optional credentials, timeouts and gzip handling,
 * runs the request and closes the client before it returns a BaseResponse. The timeout field is
 * instance state that is read each time a client is built, so setTimeout affects only later calls.
 * Authenticated calls put a Basic Authorization header on the request up front and also register
 * the credentials with the client. The private send logs certificate, timeout and
 * refused-connection failures separately, and the public methods then fold every failure into
 * HttpComponenteException.
 */
package br.com.ixrovan.internet.service;

import br.com.ixrovan.internet.exception.HttpComponenteException;
import br.com.ixrovan.internet.vo.Autenticacao;
import br.com.ixrovan.internet.vo.BaseResponse;
import br.com.ixrovan.internet.vo.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a new HttpClient on every call and closes it when the call ends. The timeout covers
 * connecting and leasing a connection only; no socket read timeout is set.
 */
public class SimpleHttp {

	private static final Logger log = LogManager.getLogger(SimpleHttp.class);

	/**
	 * Joined with the caller's media type to form the Content-Type; for example, application/json
	 * becomes application/json; charset=utf-8, and the body is encoded in UTF-8.
	 */
	private static final String CHARSET = "utf-8";

	/**
	 * 600000 ms, which is ten minutes, used for both the connect timeout and the connection-lease
	 * timeout.
	 */
	private static final Integer DEFAULT_TIMEOUT = 600000;
	/**
	 * Must not be null, because it is unboxed to an int when each client's RequestConfig is built.
	 */
	private Integer timeout = DEFAULT_TIMEOUT;

	/**
	 * Runs the request with no separate target host, so the host comes from the request URI; the
	 * IOException subclasses are caught ahead of the general IOException branch.
	 */
	private static BaseResponse send(CloseableHttpClient client, HttpUriRequest request)
			throws SSLHandshakeException, HttpComponenteException, SocketTimeoutException {
		try {
			long tempoInicial = System.currentTimeMillis();
			CloseableHttpResponse response = client.execute(request);
			long tempoFinal = System.currentTimeMillis();
			int status = response.getStatusLine().getStatusCode();
			String resp = EntityUtils.toString(response.getEntity());
			log.info("Resultado do envio para a url {}. Tempo da requisição: {} milisegundos. ", request.getURI(),
					tempoFinal - tempoInicial);
			log.info(resp);
			return new BaseResponse(status, resp, request.getURI().getPath());
		} catch (SSLHandshakeException s) {
			log.warn("Certificado inválido ou vencido.", s);
			throw s;
		} catch (SocketTimeoutException se) {
			log.warn("Ocorreu TIMEOUT ao executar o método " + request.getMethod(), se);
			throw se;
		} catch (HttpHostConnectException hhce) {
			// Unlike the other branches, this one logs only the message, without the stack trace.
			log.warn("Conexão recusada. {}", hhce.getMessage());
			throw new HttpComponenteException(hhce);
		} catch (IOException e) {
			log.warn("Erro de IO", e);
			throw new HttpComponenteException(e);
		}
	}

	/**
	 * Passes null authentication, so no credentials provider and no Authorization header are set.
	 */
	public BaseResponse getSemAutenticacao(String url, Map<String, String> headers, Map<String, String> params,
			Proxy proxy) throws HttpComponenteException {
		return get(null, url, headers, params, proxy);
	}

	/**
	 * The URL must be absolute, because its port is read through java.net.URL when the credentials
	 * are registered.
	 */
	public BaseResponse getComAutenticacao(Autenticacao autenticacao, String url, Map<String, String> headers,
			Map<String, String> params, Proxy proxy) throws HttpComponenteException {
		return get(autenticacao, url, headers, params, proxy);
	}

	/**
	 * The request is created first, because building the client adds the Authorization header to
	 * that same request object; the body is attached afterwards. Every exception is wrapped,
	 * including the SSL and timeout exceptions that send rethrows.
	 */
	public BaseResponse postComAutenticacao(Autenticacao autenticacao, String url, Map<String, String> headers,
			String body, String mediaType, Proxy proxy) throws HttpComponenteException {
		try {
			HttpPost post = crieHttpPost(url, headers);
			try (CloseableHttpClient client = crieHttpClient(autenticacao, url, proxy, post)) {
				HttpEntity entity = new StringEntity(body, ContentType.create(mediaType, CHARSET));
				post.setEntity(entity);
				return send(client, post);
			}
		} catch (Exception e) {
			log.error("Erro de Exception", e);
			throw new HttpComponenteException(e);
		}
	}

	/**
	 * Shared by both GET entry points; send reads the body into a string before try-with-resources
	 * closes the client.
	 */
	private BaseResponse get(Autenticacao autenticacao, String url, Map<String, String> headers,
			Map<String, String> params, Proxy proxy) throws HttpComponenteException {
		try {
			HttpUriRequest httpGet = crieHttpGet(url, headers, params);
			try (CloseableHttpClient httpclient = crieHttpClient(autenticacao, url, proxy, httpGet)) {
				return send(httpclient, httpGet);
			}
		} catch (Exception e) {
			log.error("Erro de Exception", e);
			throw new HttpComponenteException(e);
		}
	}

	private HttpGet crieHttpGet(String url, Map<String, String> headers, Map<String, String> params)
			throws URISyntaxException {
		URIBuilder uriBuilder = new URIBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				uriBuilder.addParameter(entry.getKey(), entry.getValue());
			}
		}
		HttpGet get = new HttpGet(uriBuilder.build());
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				get.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return get;
	}

	/**
	 * new HttpPost(url) throws an unchecked IllegalArgumentException for a malformed URL, not
	 * URISyntaxException.
	 */
	private HttpPost crieHttpPost(String url, Map<String, String> headers) {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				post.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return post;
	}

	/**
	 * Takes the request so that autenticacao can add the Authorization header to it while the
	 * client is built; proxy must be non-null, because its host is read in every case.
	 */
	private CloseableHttpClient crieHttpClient(Autenticacao autenticacao, String url, Proxy proxy, HttpUriRequest request)
			throws MalformedURLException, AuthenticationException {

		HttpClientBuilder hcBuilder = HttpClients.custom();

		// A blank host means no proxy is set; the port is used as given.
		if (StringUtils.isNotBlank(proxy.getHost())) {
			HttpHost httpProxy = new HttpHost(proxy.getHost(), proxy.getPort());
			hcBuilder.setProxy(httpProxy);
		}

		CredentialsProvider credentialsProvider = autenticacao(request, autenticacao, proxy, url);

		hcBuilder.setDefaultCredentialsProvider(credentialsProvider);

		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(this.getTimeout())
				.setConnectionRequestTimeout(this.getTimeout()).build();

		hcBuilder.setDefaultRequestConfig(requestConfig);

		// Requests gzip-compressed responses unless the caller set its own encoding
		hcBuilder.addInterceptorFirst(new HttpRequestInterceptor() {
			@Override
			public void process(final HttpRequest request, final HttpContext context)
					throws HttpException, IOException {
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "gzip");
				}
			}
		});

		// Wraps gzip-encoded response bodies so they are read decompressed
		hcBuilder.addInterceptorFirst(new HttpResponseInterceptor() {
			@Override
			public void process(final HttpResponse response, final HttpContext context)
					throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					Header ceheader = entity.getContentEncoding();
					if (ceheader != null) {
						// Checks each element of Content-Encoding without regard to case, so
						// "identity, gzip" still matches on its second element; the entity is
						// wrapped once and the loop stops.
						HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipDecompressingEntity(response.getEntity()));
								return;
							}
						}
					}
				}
			}
		});

		return hcBuilder.build();
	}

	/**
	 * Registers the credentials for any host on the URL's port and also adds a preemptive Basic
	 * Authorization header, so the first request already carries credentials without waiting for a
	 * challenge.
	 */
	private CredentialsProvider autenticacao(HttpUriRequest request, Autenticacao autenticacao, Proxy proxy, String url)
			throws MalformedURLException, AuthenticationException {

		BasicCredentialsProvider provider = new BasicCredentialsProvider();

		if (autenticacao != null) {
			AuthScope authscope = new AuthScope(null, new URL(url).getPort());
			Credentials credentials = null;

			// The choice of NTCredentials depends on the proxy's domain being non-blank, while the
			// domain value passed in comes from autenticacao.
			if (StringUtils.isNotBlank(proxy.getDomain())) {
				credentials = new NTCredentials(autenticacao.getUsuario(), autenticacao.getSenha(), url,
						autenticacao.getDominio());
			} else {
				credentials = new UsernamePasswordCredentials(autenticacao.getUsuario(), autenticacao.getSenha());
			}

			provider.setCredentials(authscope, credentials);

			request.addHeader(new BasicScheme().authenticate(credentials, request));

			return provider;
		}

		// With no authentication there is no provider and no Authorization header.
		return null;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	/**
	 * Unlike the other methods, this one returns the raw body bytes together with the content
	 * type. The timing also includes building the client. Only IO and authentication errors are
	 * wrapped; runtime exceptions propagate unchanged.
	 */
	public BaseResponse postSemAutenticacao(String url, Map<String, String> headers, String body, String mediaType, Proxy proxy) throws HttpComponenteException {
		long tempoInicial = System.currentTimeMillis();
		// Built outside the try, so a malformed URL's IllegalArgumentException propagates
		// unwrapped.
		HttpPost post = crieHttpPost(url, headers);

		// null authentication, so no credentials and no Authorization header are set.
		try (CloseableHttpClient client = crieHttpClient(null, url, proxy, post)){
			HttpEntity entity = new StringEntity(body, ContentType.create(mediaType, CHARSET));
			post.setEntity(entity);
			CloseableHttpResponse response = client.execute(post);

			InputStream inputStream = response.getEntity().getContent();
			long tempoFinal = System.currentTimeMillis();
			log.info("Resultado do envio para a url {}. Tempo da requisição: {} milisegundos. ", post.getURI(),
					tempoFinal - tempoInicial);

			// The body is copied fully into bytes before try-with-resources closes the client, and
			// no charset decoding is done.
			return new BaseResponse(response.getStatusLine().getStatusCode(), IOUtils.toByteArray(inputStream),
					response.getEntity().getContentType().getValue(), post.getURI().getPath());
		} catch (IOException | AuthenticationException e) {
			throw new HttpComponenteException(e);
		}
	}


}
