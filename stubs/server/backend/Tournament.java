/*
 * The data file is read and every match resolved again on each load. Edits to the file therefore
 * show on the next request, and relative dates follow the clock at that moment.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One data set (stubs/data/tournament.json by default) and every answer computed from it:
 * results, standings, racha, jornada_actual, filters and pages are derived here, never stored.
 * Each method returns null for an unknown id, which the server turns into a 404.
 *
 * <p>The file holds: config (version_actual, tiempo_publi, codigo_publi_1/2, desarrollador,
 * competiciones, optional extra_url / extra_valor / extra_tipo_publi); liga (the competition id
 * the app asks for); jornadas (matchday labels); grupos [{indice, nombre, colores by position}];
 * equipos [{id, nombre, escudo, grupo, estadio, foto_estadio, capacidad, jugadores [{id, dorsal,
 * nombre, foto, posicion, altura, peso, edad, nacionalidad?}]}]; partidos [{id, jornada, local,
 * visitante (team ids), fecha, hora, estado, goles [local, visitante] once played, canales?,
 * minuto_actual?, eventos?, estadisticas? [{campo, local, visitante}]}]; vines [{id, descripcion,
 * video, thumb, partido?}]; noticias [{id, titulo, fecha, hora, imagen, resumen, contenido}].
 * Dates are yyyy-MM-dd or a day offset from today ("+0", "+1", "-3").
 */
final class Tournament {
	static final String SITE = "http://www.sportsfeed.example";
	static final String IMAGES = SITE + "/imagenes/";
	static final String NEWS_FEED = SITE + "/noticias/feed?paged=";
	static final String NEWS_ITEM = SITE + "/noticias/?p=";
	static final String VIDEOS = SITE + "/videos/";
	static final int NEWS_PAGE_SIZE = 5;
	static final String FINISHED = "Fin.";

	/** Standings columns; each one's position is its "indice" (Pts. is 11, which the app styles apart). */
	private static final String[] FIELDS = {"color", "#", "escudo", "equipo", "pj", "pg", "pe", "pp", "af", "ec", "dg", "Pts."};

	private final JSONObject data;
	private final LocalDate today = LocalDate.now();
	private final List<Match> matches = new ArrayList<Match>();

	/** A match with its teams looked up and its date resolved. */
	private final class Match {
		final JSONObject raw, home, away;
		final int id, jornada;
		final LocalDate date;
		final String time;

		Match(JSONObject raw) throws JSONException {
			this.raw = raw;
			id = raw.getInt("id");
			jornada = raw.getInt("jornada");
			home = findTeam(raw.getInt("local"));
			away = findTeam(raw.getInt("visitante"));
			// A match that names a team id absent from equipos makes the whole load fail, so every
			// data request then gets a 500.
			if (home == null || away == null) throw new IllegalArgumentException("match " + id + ": unknown team");
			date = date(str(raw, "fecha"));
			time = str(raw, "hora");
		}

		boolean played() { return raw.has("goles"); }
		/**
		 * A match counts for standings, racha and the current matchday only when estado is exactly
		 * "Fin." and goles is present. A scored match with any other estado stays unfinished.
		 */
		boolean finished() { return FINISHED.equals(estado()) && played(); }
		String estado() { return raw.optString("estado", ""); }
		int goals(int side) throws JSONException { return raw.getJSONArray("goles").getInt(side); }
		String result() throws JSONException { return played() ? goals(0) + "-" + goals(1) : ""; }
		int homeId() { return home.optInt("id"); }
		int awayId() { return away.optInt("id"); }

		/** The keys every match list shares; "fecha" or "dia" names the date. */
		JSONObject summary(String dateKey) throws JSONException {
			JSONObject o = new JSONObject();
			o.put("id_partido", id);
			o.put(dateKey, date.toString());
			o.put("hora", time);
			o.put("escudo_local", str(home, "escudo"));
			o.put("escudo_visitante", str(away, "escudo"));
			o.put("local", str(home, "nombre"));
			o.put("visitante", str(away, "nombre"));
			o.put("resultado", result());
			o.put("estado", estado());
			return o;
		}

		void putChannels(JSONObject o) throws JSONException {
			String canales = raw.optString("canales", "");
			if (!canales.isEmpty()) o.put("canales", canales);
		}
	}

	/** One team's line in a group table. */
	private static final class Row {
		final JSONObject team;
		int pj, pg, pe, pp, af, ec;

		Row(JSONObject team) { this.team = team; }
		int pts() { return 3 * pg + pe; }
		int dg() { return af - ec; }

		void add(int scored, int conceded) {
			pj++;
			af += scored;
			ec += conceded;
			if (scored > conceded) pg++;
			else if (scored == conceded) pe++;
			else pp++;
		}
	}

	private Tournament(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray arr = data.getJSONArray("partidos");
		for (int i = 0; i < arr.length(); i++) matches.add(new Match(arr.getJSONObject(i)));
		// Times compare as text, so "09:00" sorts before "10:00"; id breaks ties between matches
		// at the same date and time.
		Collections.sort(matches, Comparator.comparing((Match m) -> m.date).thenComparing(m -> m.time).thenComparingInt(m -> m.id));
	}

	/** Reads the file named by system property backend.data (read again for every request). */
	static Tournament load() throws IOException, JSONException {
		String path = System.getProperty("backend.data", "stubs/data/tournament.json");
		return new Tournament(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
	}

	// ---- answers -------------------------------------------------------------------------------

	/** {@code ?global}: the app's config. */
	JSONObject config() throws JSONException {
		JSONObject in = data.getJSONObject("config");
		JSONObject c = new JSONObject();
		c.put("version_actual", in.getInt("version_actual"));
		c.put("tiempo_publi", in.getLong("tiempo_publi"));
		c.put("codigo_publi_1", str(in, "codigo_publi_1"));
		c.put("codigo_publi_2", str(in, "codigo_publi_2"));
		c.put("url_imagenes", IMAGES);
		c.put("url_noticia", NEWS_ITEM);
		c.put("url_noticias", NEWS_FEED);
		c.put("desarrollador", str(in, "desarrollador"));
		JSONArray comps = new JSONArray();
		JSONArray arr = in.getJSONArray("competiciones");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject src = arr.getJSONObject(i);
			JSONObject o = new JSONObject();
			o.put("id", src.getInt("id"));
			o.put("nombre", str(src, "nombre"));
			o.put("imagen", str(src, "imagen"));
			o.put("icono", str(src, "icono"));
			comps.put(o);
		}
		c.put("competiciones", comps);
		if (in.has("extra_url")) c.put("extra_url", str(in, "extra_url"));
		if (in.has("extra_valor")) c.put("extra_valor", str(in, "extra_valor"));
		if (in.has("extra_tipo_publi")) c.put("extra_tipo_publi", in.getInt("extra_tipo_publi"));
		return new JSONObject().put("config", c);
	}

	/** {@code zona=competicion&liga=L}: matchdays, groups and teams. */
	JSONObject competition(int liga) throws JSONException {
		if (liga != data.getInt("liga")) return null;
		JSONObject o = new JSONObject();
		o.put("jornada_actual", currentMatchday());
		JSONArray jornadas = new JSONArray();
		JSONArray names = data.getJSONArray("jornadas");
		for (int i = 0; i < names.length(); i++) jornadas.put(new JSONObject().put("jornada_txt", names.getString(i)));
		o.put("jornadas", jornadas);
		JSONArray indices = new JSONArray();
		JSONArray groups = data.getJSONArray("grupos");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			indices.put(new JSONObject().put("nombre", str(g, "nombre")).put("indice", str(g, "indice")));
		}
		o.put("indices_extra_clasificaciones", indices);
		JSONArray equipos = new JSONArray();
		JSONArray teams = data.getJSONArray("equipos");
		for (int i = 0; i < teams.length(); i++) {
			JSONObject t = teams.getJSONObject(i);
			equipos.put(new JSONObject().put("id", t.getInt("id")).put("nombre", str(t, "nombre")).put("escudo", str(t, "escudo")));
		}
		o.put("equipos", equipos);
		return o;
	}

	/** {@code zona=competicion&liga=L&jornada=N}: that matchday's matches in date order. */
	JSONObject matchday(int liga, int jornada) throws JSONException {
		if (liga != data.getInt("liga") || jornada < 1 || jornada > data.getJSONArray("jornadas").length()) return null;
		JSONArray partidos = new JSONArray();
		for (Match m : matches) {
			if (m.jornada != jornada) continue;
			JSONObject o = m.summary("fecha");
			m.putChannels(o);
			partidos.put(o);
		}
		return new JSONObject().put("partidos", partidos);
	}

	/** {@code zona=competicion&liga=L&indice=a,b}: one table per group index, from finished results. */
	JSONObject standings(int liga, String indices) throws JSONException {
		if (liga != data.getInt("liga")) return null;
		JSONObject out = new JSONObject();
		for (String indice : indices.split(",")) {
			if (indice.isEmpty()) continue;
			JSONObject group = findGroup(indice);
			if (group == null) return null;
			out.put(indice, table(group));
		}
		return out.length() == 0 ? null : out;
	}

	/** {@code zona=detalle&id_equipo=N}. */
	JSONObject team(int id) throws JSONException {
		JSONObject t = findTeam(id);
		if (t == null) return null;
		JSONObject o = new JSONObject();
		o.put("escudo", str(t, "escudo"));
		o.put("nombre", str(t, "nombre"));
		StringBuilder racha = new StringBuilder();
		JSONArray partidos = new JSONArray();
		for (Match m : matches) {
			if (m.homeId() != id && m.awayId() != id) continue;
			partidos.put(m.summary("dia"));
			if (m.finished()) {
				// The sign flip puts the asked team's goals first. A 1-2 home loss gives diff -1
				// for the home team ('P') and +1 for the away team ('G').
				int diff = (m.goals(0) - m.goals(1)) * (m.homeId() == id ? 1 : -1);
				racha.append(diff > 0 ? 'G' : diff == 0 ? 'E' : 'P');
			}
		}
		o.put("racha", racha.toString());
		JSONArray jugadores = new JSONArray();
		JSONArray arr = t.optJSONArray("jugadores");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject p = arr.getJSONObject(i);
			JSONObject j = new JSONObject();
			j.put("id_jugador", p.getInt("id"));
			j.put("dorsal", str(p, "dorsal"));
			j.put("jugador", str(p, "nombre"));
			j.put("foto", str(p, "foto"));
			j.put("posicion", str(p, "posicion"));
			jugadores.put(j);
		}
		o.put("jugadores", jugadores);
		o.put("partidos", partidos);
		o.put("nombreEstadio", str(t, "estadio"));
		o.put("fotoEstadio", str(t, "foto_estadio"));
		o.put("capacidadEstadio", str(t, "capacidad"));
		return new JSONObject().put("equipos", o);
	}

	/** {@code zona=detalle&id_jugador=N}; a player without nacionalidad takes the team's name. */
	JSONObject player(int id) throws JSONException {
		JSONArray teams = data.getJSONArray("equipos");
		for (int i = 0; i < teams.length(); i++) {
			JSONObject t = teams.getJSONObject(i);
			JSONArray arr = t.optJSONArray("jugadores");
			for (int k = 0; arr != null && k < arr.length(); k++) {
				JSONObject p = arr.getJSONObject(k);
				if (p.getInt("id") != id) continue;
				JSONObject o = new JSONObject();
				for (String key : new String[] {"dorsal", "nombre", "foto", "posicion", "altura", "peso", "edad"}) o.put(key, str(p, key));
				o.put("nacionalidad", p.has("nacionalidad") ? str(p, "nacionalidad") : str(t, "nombre"));
				return new JSONObject().put("datos_extra", o);
			}
		}
		return null;
	}

	/** {@code zona=detalle&id_partido=N}; the stadium is the home team's. */
	JSONObject match(int id) throws JSONException {
		Match m = findMatch(id);
		if (m == null) return null;
		JSONObject o = new JSONObject();
		o.put("jornada", m.jornada);
		o.put("local", str(m.home, "nombre"));
		o.put("visitante", str(m.away, "nombre"));
		o.put("resultado", m.result());
		o.put("fecha", m.date.toString());
		o.put("hora", m.time);
		o.put("estado", m.estado());
		o.put("escudo_local", str(m.home, "escudo"));
		o.put("escudo_visitante", str(m.away, "escudo"));
		o.put("minuto_actual", m.raw.has("minuto_actual") ? str(m.raw, "minuto_actual") : m.finished() ? "90" : "0");
		o.put("estadio", str(m.home, "estadio"));
		o.put("foto_estadio", str(m.home, "foto_estadio"));
		JSONArray stats = m.raw.optJSONArray("estadisticas");
		o.put("hay_estadisticas", stats != null && stats.length() > 0 ? 1 : 0);
		m.putChannels(o);
		return new JSONObject().put("detalles_partido", o);
	}

	/** {@code &tipo=eventos}: the match's events by minute. */
	JSONObject events(int id) throws JSONException {
		Match m = findMatch(id);
		if (m == null) return null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = m.raw.optJSONArray("eventos");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject e = arr.getJSONObject(i);
			list.add(new JSONObject().put("destino", e.getInt("destino")).put("minuto", e.getInt("minuto"))
					.put("accion", str(e, "accion")).put("objeto", str(e, "objeto")));
		}
		Collections.sort(list, Comparator.comparingInt((JSONObject e) -> e.optInt("minuto")));
		JSONArray eventos = new JSONArray();
		for (JSONObject e : list) eventos.put(e);
		return new JSONObject().put("eventos", eventos);
	}

	/** {@code &tipo=estadisticas}: an empty list for a match without statistics. */
	JSONObject stats(int id) throws JSONException {
		Match m = findMatch(id);
		if (m == null) return null;
		JSONArray estadisticas = new JSONArray();
		JSONArray arr = m.raw.optJSONArray("estadisticas");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			estadisticas.put(new JSONObject().put("campo", str(s, "campo"))
					.put("valor_local", str(s, "local")).put("valor_visitante", str(s, "visitante")));
		}
		return new JSONObject().put("estadisticas", estadisticas);
	}

	/** {@code getVines.php?action=get&liga=L[&id_partido=N]}. */
	JSONObject vines(int liga, Integer matchId) throws JSONException {
		if (liga != data.getInt("liga") || (matchId != null && findMatch(matchId) == null)) return null;
		JSONArray out = new JSONArray();
		JSONArray arr = data.getJSONArray("vines");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject v = arr.getJSONObject(i);
			if (matchId != null && v.optInt("partido", -1) != matchId) continue;
			out.put(new JSONObject().put("id", v.getInt("id")).put("description", str(v, "descripcion"))
					.put("video_url", VIDEOS + str(v, "video")).put("thumbnail", IMAGES + str(v, "thumb")));
		}
		return new JSONObject().put("vines", out);
	}

	/** {@code getVines.php?action=get&id=N}: one vine, at the top level. */
	JSONObject vine(int id) throws JSONException {
		JSONArray arr = data.getJSONArray("vines");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject v = arr.getJSONObject(i);
			if (v.getInt("id") != id) continue;
			return new JSONObject().put("id", id).put("description", str(v, "descripcion"))
					.put("id_video", VIDEOS + str(v, "video")).put("thumb", IMAGES + str(v, "thumb"));
		}
		return null;
	}

	/** One RSS 2.0 page of news, newest first; null past the last page (the app stops paging on the 404). */
	String newsPage(int page) throws JSONException {
		JSONArray arr = data.getJSONArray("noticias");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) items.add(arr.getJSONObject(i));
		// reversed applies to the whole comparator, so both the date and the id tie-break run
		// newest first.
		Collections.sort(items, Comparator.comparing(this::published).thenComparingInt((JSONObject n) -> n.optInt("id")).reversed());
		// Page 1 starts at item 0 and page 3 at item 10. With 12 items, page 3 holds two and page
		// 4 gives null.
		int from = (page - 1) * NEWS_PAGE_SIZE;
		if (page < 1 || from >= items.size()) return null;
		StringBuilder x = new StringBuilder();
		x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		x.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n");
		x.append("<title>Noticias</title>\n<link>").append(SITE).append("/noticias/</link>\n<description>Noticias</description>\n");
		DateTimeFormatter rfc822 = DateTimeFormatter.RFC_1123_DATE_TIME;
		for (JSONObject n : items.subList(from, Math.min(from + NEWS_PAGE_SIZE, items.size()))) {
			x.append("<item>\n");
			x.append("<title>").append(xml(str(n, "titulo"))).append("</title>\n");
			x.append("<link>").append(NEWS_ITEM).append(n.getInt("id")).append("</link>\n");
			x.append("<description>").append(xml(str(n, "resumen"))).append("</description>\n");
			// A "]]>" inside the content would end the CDATA section early, so it is split across
			// two sections.
			x.append("<content:encoded><![CDATA[").append(str(n, "contenido").replace("]]>", "]]]]><![CDATA[>")).append("]]></content:encoded>\n");
			x.append("<image>").append(IMAGES).append(xml(str(n, "imagen"))).append("</image>\n");
			x.append("<pubDate>").append(rfc822.format(published(n).atZone(ZoneId.systemDefault()))).append("</pubDate>\n");
			x.append("</item>\n");
		}
		return x.append("</channel>\n</rss>\n").toString();
	}

	// ---- derived facts -------------------------------------------------------------------------

	/** The first matchday with an unfinished match, or the last one when all are finished. */
	private int currentMatchday() throws JSONException {
		int current = Integer.MAX_VALUE;
		for (Match m : matches) if (!m.finished()) current = Math.min(current, m.jornada);
		// Unfinished matches on jornadas 3 and 5 give 3; with none, the answer is the number of
		// matchday labels, at least 1.
		return current == Integer.MAX_VALUE ? Math.max(1, data.getJSONArray("jornadas").length()) : current;
	}

	private JSONObject table(JSONObject group) throws JSONException {
		String indice = str(group, "indice");
		List<Row> rows = new ArrayList<Row>();
		JSONArray teams = data.getJSONArray("equipos");
		for (int i = 0; i < teams.length(); i++) {
			JSONObject t = teams.getJSONObject(i);
			if (indice.equals(str(t, "grupo"))) rows.add(new Row(t));
		}
		for (Match m : matches) {
			if (!m.finished()) continue;
			for (Row r : rows) {
				int id = r.team.optInt("id");
				if (id == m.homeId()) r.add(m.goals(0), m.goals(1));
				// Both checks run for each row: a finished match adds (0,1) goals to the home row
				// and (1,0) to the away row. Teams outside the group match no row and are skipped.
				if (id == m.awayId()) r.add(m.goals(1), m.goals(0));
			}
		}
		// Points, then goal difference, then goals scored, then name.
		Collections.sort(rows, Comparator.comparingInt((Row r) -> -r.pts()).thenComparingInt(r -> -r.dg())
				.thenComparingInt(r -> -r.af).thenComparing(r -> r.team.optString("nombre")));
		JSONArray campos = new JSONArray();
		for (int i = 0; i < FIELDS.length; i++) campos.put(new JSONObject().put("indice", i).put("nombre", FIELDS[i]));
		JSONArray colores = group.optJSONArray("colores");
		JSONArray valores = new JSONArray();
		for (int pos = 0; pos < rows.size(); pos++) {
			Row r = rows.get(pos);
			// Each cell's key is its position in FIELDS, so cell "11" is the points column. A
			// group with fewer colours than teams leaves the remaining rows "".
			Object[] cells = {colores == null ? "" : colores.optString(pos, ""), pos + 1, str(r.team, "escudo"), str(r.team, "nombre"),
					r.pj, r.pg, r.pe, r.pp, r.af, r.ec, r.dg(), r.pts()};
			JSONObject row = new JSONObject();
			for (int i = 0; i < cells.length; i++) row.put(String.valueOf(i), cells[i]);
			valores.put(row);
		}
		return new JSONObject().put("campos", campos).put("valores", valores);
	}

	private JSONObject findGroup(String indice) throws JSONException {
		JSONArray groups = data.getJSONArray("grupos");
		for (int i = 0; i < groups.length(); i++) if (indice.equals(str(groups.getJSONObject(i), "indice"))) return groups.getJSONObject(i);
		return null;
	}

	private JSONObject findTeam(int id) throws JSONException {
		JSONArray teams = data.getJSONArray("equipos");
		for (int i = 0; i < teams.length(); i++) if (teams.getJSONObject(i).getInt("id") == id) return teams.getJSONObject(i);
		return null;
	}

	private Match findMatch(int id) {
		for (Match m : matches) if (m.id == id) return m;
		return null;
	}

	/** "yyyy-MM-dd", or a day offset from today such as "+0", "+1" or "-3". */
	private LocalDate date(String s) {
		// "-3" resolves to three days before the load; any other text must parse as yyyy-MM-dd or
		// the load fails.
		return s.matches("[+-]\\d+") ? today.plusDays(Integer.parseInt(s)) : LocalDate.parse(s);
	}

	private LocalDateTime published(JSONObject n) {
		String hora = n.optString("hora", "00:00");
		return date(n.optString("fecha")).atTime(LocalTime.parse(hora.isEmpty() ? "00:00" : hora));
	}

	/** A value as a string, whatever its JSON type (Android's and Maven's org.json differ here). */
	private static String str(JSONObject o, String key) throws JSONException {
		return String.valueOf(o.get(key));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
