/*
 * Holds one match as ids and strings. The ten-argument constructor delegates to the full one,
 * passing null for minuto_actual, estadio, foto_estadio and competicion. canalesTV comes from no
 * constructor and is set only through setCanalesTV. jornada, minuto_actual, estadio and
 * foto_estadio have no getters, so they are only stored.
 */
package com.telrolio.copaamerica.model;

public class Partido {
	private int id_partido;
	private int jornada;
	private String local;
	private String visitante;
	/**
	 * resultado, fecha, hora and estado are kept as the given strings. Nothing here parses or
	 * checks their format.
	 */
	private String resultado;
	private String fecha;
	private String hora;
	private String estado;
	private String bandera_local;
	private String bandera_visitante;
	private String minuto_actual;
	private String estadio;
	private String foto_estadio;
	private String competicion;
	/**
	 * canalesTV is null until setCanalesTV runs, whichever constructor built the object.
	 */
	private String canalesTV;

	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_local, String bandera_visitante) {
		// Delegating keeps every assignment in one constructor. Objects built this way return null
		// from getCompeticion.
		this(id_partido, jornada, local, visitante, resultado, fecha, hora, estado, bandera_local, bandera_visitante, null, null, null, null);
	}

	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_local, String bandera_visitante, String minuto_actual, String estadio, String foto_estadio, String competicion) {
		this.id_partido = id_partido;
		this.jornada = jornada;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
		this.minuto_actual = minuto_actual;
		this.estadio = estadio;
		this.foto_estadio = foto_estadio;
		this.competicion = competicion;
	}

	public int getId_partido() {
		return id_partido;
	}

	public String getLocal() {
		return local;
	}

	public String getVisitante() {
		return visitante;
	}

	public String getResultado() {
		return resultado;
	}

	public String getFecha() {
		return fecha;
	}

	public String getHora() {
		return hora;
	}

	public String getEstado() {
		return estado;
	}

	public String getBandera_local() {
		return bandera_local;
	}

	public String getBandera_visitante() {
		return bandera_visitante;
	}

	public String getCompeticion() {
		return competicion;
	}

	public String getCanalesTV() {
		return canalesTV;
	}

	public void setCanalesTV(String canalesTV) {
		this.canalesTV = canalesTV;
	}
}
