/*
 * Checked exception that the HTTP helpers here use to wrap IO and connection failures; each
 * constructor only passes its arguments to Exception.
 */
package br.com.ixrovan.internet.exception;

public class HttpComponenteException extends Exception {

	public HttpComponenteException() {
		super();
	}
	public HttpComponenteException(String message, Throwable cause) {
		super(message, cause);
	}
	public HttpComponenteException(String message) {
		super(message);
	}
	public HttpComponenteException(Throwable cause) {
		super(cause);
	}
}
