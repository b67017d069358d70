/*
 * Holds one table row: a posicion, the escudo and equipo strings, and integer pts, all fixed at
 * construction. The points getter is spelled getpts, so callers must use that exact name.
 */
package com.telrolio.copaamerica.model;

public class FilaClasificacion {
	private int posicion;
	private String escudo;
	private String equipo;
	private int pts;

	public FilaClasificacion(int posicion, String escudo, String equipo, int pts) {
		this.posicion = posicion;
		this.escudo = escudo;
		this.equipo = equipo;
		this.pts = pts;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getEscudo() {
		return escudo;
	}

	public String getEquipo() {
		return equipo;
	}

	public int getpts() {
		return pts;
	}
}
