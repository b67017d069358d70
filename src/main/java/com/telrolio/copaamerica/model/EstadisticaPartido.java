/*
 * Holds one compared statistic: a campo label and the local and visiting values, kept as strings
 * and only read.
 */
package com.telrolio.copaamerica.model;

public class EstadisticaPartido {
	private String campo;
	private String valor_local;
	private String valor_visitante;

	public EstadisticaPartido(String campo, String valor_local, String valor_visitante) {
		this.campo = campo;
		this.valor_local = valor_local;
		this.valor_visitante = valor_visitante;
	}

	public String getCampo() {
		return campo;
	}

	public String getValor_local() {
		return valor_local;
	}

	public String getValor_visitante() {
		return valor_visitante;
	}
}
