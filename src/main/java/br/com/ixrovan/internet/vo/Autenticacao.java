/*
 * Plain holder of a user name, password and domain, read and written through accessors that Lombok
 * generates.
 */
package br.com.ixrovan.internet.vo;

import lombok.Getter;
import lombok.Setter;

/**
 * Credentials for SimpleHttp's preemptive authentication. dominio is used only when the proxy has
 * a domain, which selects NT credentials.
 */
@Getter
@Setter
public class Autenticacao {
    private String usuario;
    private String senha;
    private String dominio;
}
