/*
 * Holds an HTTP-style result: a status code with either a text body or a binary file and its
 * content type, plus an optional path.
 */
package br.com.ixrovan.internet.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseResponse {
    //HTTP status
    public static final int OK = 200;
    public static final int ACEITO = 202;
    public static final int ERRO_VALIDACAO = 400;
    public static final int NAO_AUTENTICADO = 401;
    public static final int NAO_AUTORIZADO_API = 403;
    public static final int INTERNAL_SERVER_ERROR = 500;

    private int status;
    private String body;
    private String path;

    //Extensions
    private byte[] binaryFile;
    private String contentType;

    public BaseResponse() {
    }

    public BaseResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public BaseResponse(int status, String body, String path) {
        this.status = status;
        this.body = body;
        this.path = path;
    }

    /**
     * The binary variant leaves body null, so callers read binaryFile and contentType instead.
     */
    public BaseResponse(int status, byte[] file, String contentType, String path) {
        this.status = status;
        this.binaryFile = file;
        this.contentType = contentType;
        this.path = path;
    }

    /**
     * NOTA: Approaching by the groups of statuses, success status is 2xx
     */
    public boolean isSucesso() {
        // Integer division keeps the hundreds digit, so 200 and 202 give 2 and count as success,
        // while 400 gives 4 and fails.
        return (status / 100) == 2;
    }
}
