/*
 * Holds remote configuration values, all set by one constructor and never changed afterwards. Only
 * the two URL getters expose any of them.
 */
package com.telrolio.copaamerica.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Remote configuration, stored serialized by SplashActivity and read back through Utils.getConfig.
 */
public class Config implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored copies readable while the fields stay compatible.
	 * Changing it makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int version_actual;
	private long tiempo_publi;
	private String codigo_publi_1;
	private String codigo_publi_2;
	/**
	 * Every element must also be serializable, or serializing the whole Config throws.
	 */
	private ArrayList<Competicion> competiciones;
	private String url_imagenes;
	private String url_noticia;
	private String url_noticias;
	private String desarrollador;

	/**
	 * The list is stored as passed, not copied, so later changes by the caller show through this
	 * object.
	 */
	public Config(int version_actual, long tiempo_publi, String codigo_publi_1, String codigo_publi_2, ArrayList<Competicion> competiciones, String url_imagenes, String url_noticia, String url_noticias, String desarrollador) {
		this.version_actual = version_actual;
		this.tiempo_publi = tiempo_publi;
		this.codigo_publi_1 = codigo_publi_1;
		this.codigo_publi_2 = codigo_publi_2;
		this.competiciones = competiciones;
		this.url_imagenes = url_imagenes;
		this.url_noticia = url_noticia;
		this.url_noticias = url_noticias;
		this.desarrollador = desarrollador;
	}

	public String getUrl_imagenes() {
		return url_imagenes;
	}

	public String getUrl_noticias() {
		return url_noticias;
	}
}
