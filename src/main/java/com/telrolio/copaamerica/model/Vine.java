/*
 * Holds an id, description, id_video and thumb address, all fixed at construction. VineAdapter
 * shows the description and loads the thumb.
 */
package com.telrolio.copaamerica.model;

import java.io.Serializable;

public class Vine implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String description;
	private String id_video;
	private String thumb;

	public Vine(int id, String description, String id_video, String thumb) {
		this.id = id;
		this.description = description;
		this.id_video = id_video;
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public String getId_video() {
		return id_video;
	}

	public String getThumb() {
		return thumb;
	}
}
