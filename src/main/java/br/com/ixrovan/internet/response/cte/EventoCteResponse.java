/*
 * Mutable bean extending CteSoapResponse with three more values: a sequence number, an event type
 * and a return description, each with a plain getter and setter.
 */
package br.com.ixrovan.internet.response.cte;

public class EventoCteResponse extends CteSoapResponse {

	/**
	 * Boxed Integer, so it stays null until the setter is called.
	 */
	private Integer numeroSequencial;
	private String tipoEvento;
	private String descricaoRetornoSefaz;

	public Integer getNumeroSequencial() {
		return numeroSequencial;
	}

	public void setNumeroSequencial(Integer numeroSequencial) {
		this.numeroSequencial = numeroSequencial;
	}

	public String getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public String getDescricaoRetornoSefaz() {
		return descricaoRetornoSefaz;
	}

	public void setDescricaoRetornoSefaz(String descricaoRetornoSefaz) {
		this.descricaoRetornoSefaz = descricaoRetornoSefaz;
	}
}
