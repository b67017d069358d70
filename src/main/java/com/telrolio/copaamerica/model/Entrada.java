/*
 * Holds a title, description, link, content, date and image address. All are fixed by the
 * constructor and read through getters.
 */
package com.telrolio.copaamerica.model;

import java.io.Serializable;

/**
 * One news entry of the RSS feed.
 */
public class Entrada implements Serializable {
	/**
	 * Entries travel between screens as a Serializable intent extra, so every field must stay
	 * serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String titulo;
	private String descripcion;
	private String link;
	private String content;
	private String date;
	/**
	 * ContentActivity treats an empty string as no image, and NoticiaAdapter also skips null.
	 */
	private String image;

	public Entrada(String titulo, String descripcion, String link, String content, String date, String image) {
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.link = link;
		this.content = content;
		this.date = date;
		this.image = image;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}
}
