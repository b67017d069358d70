/*
 * Holds id_jugador, dorsal, nombre, foto and posicion from the constructor. altura, peso, edad and
 * nacionalidad are filled afterwards through setters.
 */
package com.telrolio.copaamerica.model;

public class Jugador {
	private int id_jugador;
	/**
	 * dorsal is a String, so it is shown as given and never checked to be a number.
	 */
	private String dorsal;
	private String nombre;
	private String foto;
	private String posicion;
	/**
	 * These four fields stay null until their setters run, so readers must allow for null.
	 */
	private String altura;
	private String peso;
	private String edad;
	private String nacionalidad;

	public Jugador(int id_jugador, String dorsal, String nombre, String foto, String posicion) {
		this.id_jugador = id_jugador;
		this.dorsal = dorsal;
		this.nombre = nombre;
		this.foto = foto;
		this.posicion = posicion;
	}

	public int getId_jugador() {
		return id_jugador;
	}

	public String getDorsal() {
		return dorsal;
	}

	public String getNombre() {
		return nombre;
	}

	public String getFoto() {
		return foto;
	}

	public String getPosicion() {
		return posicion;
	}

	public String getAltura() {
		return altura;
	}

	public String getPeso() {
		return peso;
	}

	public String getEdad() {
		return edad;
	}

	public String getNacionalidad() {
		return nacionalidad;
	}

	public void setAltura(String altura) {
		this.altura = altura;
	}

	public void setPeso(String peso) {
		this.peso = peso;
	}

	public void setEdad(String edad) {
		this.edad = edad;
	}

	public void setNacionalidad(String nacionalidad) {
		this.nacionalidad = nacionalidad;
	}
}
