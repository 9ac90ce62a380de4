/*
 * Plain holder of a proxy host, port and domain, read and written through accessors that Lombok
 * generates.
 */
package br.com.ixrovan.internet.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * Proxy for SimpleHttp. A blank host means no proxy; a domain that is not blank selects NT
 * credentials. Callers with no proxy pass new Proxy().
 */
@Getter
@Setter
public class Proxy {
    private String host;
    private int port;
    private String domain;
}
