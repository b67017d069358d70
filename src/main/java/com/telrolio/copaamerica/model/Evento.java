/*
 * Holds a minuto, a destino number and the accion and objeto strings, all fixed at construction
 * and read through getters.
 */
package com.telrolio.copaamerica.model;

public class Evento {
	private int minuto;
	private int destino;
	private String accion;
	private String objeto;

	public Evento(int minuto, int destino, String accion, String objeto) {
		this.minuto = minuto;
		this.destino = destino;
		this.accion = accion;
		this.objeto = objeto;
	}

	public int getMinuto() {
		return minuto;
	}

	public int getDestino() {
		return destino;
	}

	public String getAccion() {
		return accion;
	}

	public String getObjeto() {
		return objeto;
	}
}
