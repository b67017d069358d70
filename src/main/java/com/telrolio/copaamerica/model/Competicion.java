/*
 * Holds an id and three strings set only by the constructor, with no getters. It implements
 * Serializable so that a Config listing these objects can be serialized whole.
 */
package com.telrolio.copaamerica.model;

import java.io.Serializable;

public class Competicion implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String nombre;
	private String imagen;
	private String icono;

	public Competicion(int id, String nombre, String imagen, String icono) {
		this.id = id;
		this.nombre = nombre;
		this.imagen = imagen;
		this.icono = icono;
	}
}
