package br.com.ixrovan.internet.response.cte;

/**
 * Base of the CT-e SOAP responses, such as EventoCteResponse.
 */
public class CteSoapResponse {

}
