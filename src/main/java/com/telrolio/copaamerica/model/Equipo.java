/*
 * Holds an id and name plus optional details, in two shapes. The short constructor sets only id
 * and name. The long one adds grupo, bandera, the partidos and jugadores lists and three counts.
 * estadio, foto_estadio, capacidad and racha come from no constructor, only from their setters, so
 * they read null until set.
 */
package com.telrolio.copaamerica.model;

import java.util.ArrayList;

public class Equipo {
	private int id;
	private String nombre;
	private String grupo;
	private String bandera;
	private ArrayList<Partido> partidos;
	private ArrayList<Jugador> jugadores;
	private int puntos;
	private int rebotes;
	private int asistencias;
	private String estadio;
	private String foto_estadio;
	private String capacidad;
	private String racha;

	/**
	 * Every other field stays null or zero, so getPartidos and getJugadores return null for
	 * objects built here.
	 */
	public Equipo(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	/**
	 * Both lists are kept as passed, not copied. grupo, puntos, rebotes and asistencias have no
	 * getters.
	 */
	public Equipo(int id, String nombre, String grupo, String bandera, ArrayList<Partido> partidos, ArrayList<Jugador> jugadores, int puntos, int rebotes, int asistencias) {
		this.id = id;
		this.nombre = nombre;
		this.grupo = grupo;
		this.bandera = bandera;
		this.partidos = partidos;
		this.jugadores = jugadores;
		this.puntos = puntos;
		this.rebotes = rebotes;
		this.asistencias = asistencias;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getBandera() {
		return bandera;
	}

	public ArrayList<Partido> getPartidos() {
		return partidos;
	}

	public ArrayList<Jugador> getJugadores() {
		return jugadores;
	}

	public String getEstadio() {
		return estadio;
	}

	public String getFoto_estadio() {
		return foto_estadio;
	}

	public String getCapacidad() {
		return capacidad;
	}

	public String getRacha() {
		return racha;
	}

	/**
	 * bandera can be set later, so an object from the short constructor can gain a flag without
	 * being rebuilt.
	 */
	public void setBandera(String bandera) {
		this.bandera = bandera;
	}

	public void setEstadio(String estadio) {
		this.estadio = estadio;
	}

	public void setFoto_estadio(String foto_estadio) {
		this.foto_estadio = foto_estadio;
	}

	public void setCapacidad(String capacidad) {
		this.capacidad = capacidad;
	}

	public void setRacha(String racha) {
		this.racha = racha;
	}
}
