/*
 * Fetches a competition's standings in two chained requests and draws them as rows of a
 * TableLayout. onCreate runs initUtils first, which loads the typefaces, the dp sizes and the
 * request queue that later steps rely on. onCreateView then inflates the view and sends the first
 * request, whose handler reads the list of classification indices and names into
 * indicesClasificaciones. loadDataClasificaciones then sends a second request for all those
 * indices at once. Its handler adds, for each index, a title row, a header row of field labels and
 * one row per entry. Both requests carry tags so onDestroy can cancel them.
 */
package com.telrolio.copaamerica.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Campo;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.IndiceClasificacion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClasificacionCompeticionFragment extends Fragment {

    /**
     * Tags set on the two requests so that onDestroy can cancel each kind by name through
     * cancelAll.
     */
    private static final String REQUEST_DATA = "req_competicion";
    private static final String REQUEST_CLASIFICACION = "req_clasificacion";

    /**
     * This instance's own view, so its response handlers draw into it even while another instance
     * exists.
     */
    private View rootView;
    /**
     * Read from the arguments in onCreateView and sent as the liga parameter in both request URLs.
     */
    private int competicion;
    private int num_clasificacion;

    /**
     * Static, so one field serves every instance; each call replaces it with the newest request,
     * which is then only tagged and queued.
     */
    private static JsonObjectRequest jsObjRequestData;
    private static JsonObjectRequest jsObjRequestClasificacion;
    private RequestQueue mRequestQueue;

    /**
     * Filled by the first response and read both when the second URL is built and by the second
     * handler, so its order is the order in which the tables are drawn.
     */
    private ArrayList<IndiceClasificacion> indicesClasificaciones = new ArrayList<IndiceClasificacion>();
    /**
     * Rebuilt for each classification; it keeps the fields in header order so each value row puts
     * its cells under the matching header columns.
     */
    private ArrayList<Campo> campos = new ArrayList<Campo>();
    private static ArrayList<TextView> tvclasificaciones = new ArrayList<TextView>();

    /**
     * Pixel sizes set in initUtils on each onCreate; being static, the last value written is
     * shared by all instances.
     */
    private static float dp15;
    private static float dp13;

    /**
     * Loaded from the app's assets in initUtils; tfNormal is used for titles and team names,
     * tfNumeros for headers and figures.
     */
    private static Typeface tfNormal, tfIconos, tfNumeros;

    /**
     * onCreateView reads the id back from these arguments under the "competicion" key, so
     * instances need to be made through this method.
     */
    public static Fragment newInstance(int idCompeticion) {
        ClasificacionCompeticionFragment fragment = new ClasificacionCompeticionFragment();

        Bundle args = new Bundle();
        args.putInt("competicion", idCompeticion);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.activity_competicion_clasificacion, container, false);

        competicion = getArguments().getInt("competicion");

        // The request is sent before the view is returned, but Volley delivers its answers on the
        // main thread afterwards, by which time rootView is set.
        loadData(competicion);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate comes before onCreateView, so the queue, typefaces and sizes exist before
        // loadData uses them.
        initUtils();
    }

    /**
     * Needs an attached activity for its assets and display metrics, which onCreate guarantees.
     */
    private void initUtils() {

        Resources resources = getResources();

        tfNormal = Typeface
                .createFromAsset(getActivity().getAssets(),
                        "fonts/gotham-rounded-light.ttf");
        tfIconos = Typeface
                .createFromAsset(getActivity().getAssets(),
                        "fonts/Linearicons.ttf");
        tfNumeros = Typeface
                .createFromAsset(getActivity().getAssets(),
                        "fonts/gotham-rounded-medium.ttf");

        // applyDimension scales by screen density: at density 2.0, 15 dp gives 30.0 px and 13 dp
        // gives 26.0 px. The later (int) casts drop any fraction.
        dp15 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());

        dp13 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13, resources.getDisplayMetrics());

        // This fragment's own queue, stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still pending are dropped and the queue's threads end with the fragment.
        mRequestQueue.cancelAll(REQUEST_DATA);
        mRequestQueue.cancelAll(REQUEST_CLASIFICACION);
        mRequestQueue.stop();
    }

    /**
     * Builds the first URL from the competition id, the encoded time zone name and the language
     * code. The response is expected to hold the array indices_extra_clasificaciones.
     */
    private void loadData(int competicion) {
        TimeZone tz = TimeZone.getDefault();
        // Asks for the standard-time short name even during daylight saving; Uri.encode turns a
        // name such as "GMT+01:00" into "GMT%2B01%3A00", so it survives in the query.
        String gtm = tz.getDisplayName(false, TimeZone.SHORT);
        // Only the language part of the locale is sent, for example "es" for Spanish.
        String lang = Locale.getDefault().getLanguage();

        jsObjRequestData = new JsonObjectRequest(Request.Method.GET,
                "http://api.example/auto/getJSonFutbol.php?app=telrolio_ca&zona=competicion&liga=" + competicion
                        + "&gtm=" + Uri.encode(gtm) + "&lang=" + lang,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                try {
                    // A fresh list, so a second response starts from no indices rather than adding
                    // to the old ones.
                    indicesClasificaciones = new ArrayList<IndiceClasificacion>();
                    // A missing key or field throws here. The catch then reports the failure, and
                    // the second request is never sent.
                    JSONArray jsonArray2 = json.getJSONArray("indices_extra_clasificaciones");
                    // Each element needs both a "nombre" and an "indice" string; the pair becomes
                    // one table section later.
                    for(int i=0; i<jsonArray2.length(); i++) {
                        JSONObject jsonIndice = jsonArray2.getJSONObject(i);
                        String nombreClas = jsonIndice.getString("nombre");
                        String indiceClas = jsonIndice.getString("indice");

                        IndiceClasificacion clasificacion = new IndiceClasificacion(nombreClas, indiceClas);
                        indicesClasificaciones.add(clasificacion);
                    }

                    // The second request is chained here, only after the whole index list has been
                    // parsed.
                    loadClasificaciones();
                } catch (Exception e) {
                    // getString needs an attached fragment, so the toast is shown only while the
                    // fragment is added.
                    if (isAdded()) Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The try keeps a detached fragment, where getString throws, from breaking the
                // error callback.
                try {
                    Log.e("telrolio_ca", "Load data error: " + error.toString());
                    Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {}
            }
        });

        // Adding request to request queue
        jsObjRequestData.setTag(REQUEST_DATA);
        mRequestQueue.add(jsObjRequestData);
    }

    /**
     * Only forwards to loadDataClasificaciones.
     */
    private void loadClasificaciones() {
        loadDataClasificaciones();
    }

    private void loadDataClasificaciones() {
        // The spinner is hidden by either handler of the second request.
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);

        TimeZone tz = TimeZone.getDefault();
        String gtm = tz.getDisplayName(false, TimeZone.SHORT);

        // The request goes out only with at least one index, which also keeps the substring below
        // from running on an empty string.
        if(indicesClasificaciones.size() > 0) {
            // Indices are joined with commas and the trailing comma is cut: "1" and "4" give
            // "1,4," and then "1,4".
            String indice = "";
            for (IndiceClasificacion i : indicesClasificaciones) {
                indice += i.getIndice() + ",";
            }
            indice = indice.substring(0, indice.length() - 1);

            // Unlike the first URL, this one carries the joined indices and no lang parameter.
            String url = "http://api.example/auto/getJSonFutbol.php?app=telrolio_ca&zona=competicion&liga="
                    + competicion + "&indice=" + indice + "&gtm=" + Uri.encode(gtm);

            jsObjRequestClasificacion = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject json) {
                            try {
                                // dp10 is computed on each response as an int: at density 2.0 it
                                // is 20 px, so the dp10 / 5 paddings are 4 px and dp10 / 2 is 10
                                // px.
                                int dp10 = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                                // url_imagenes is the prefix that image values from the response
                                // are appended to. An exception here other than JSONException ends
                                // in the second catch, which only logs.
                                Config config = Utils.getConfig(getActivity());
                                String url_imagenes = config.getUrl_imagenes();

                                // The spinner is hidden before any rows are built, so it is gone
                                // even if parsing fails partway.
                                ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                                progress.setVisibility(View.GONE);
                                // Rows are only appended here and the table is never cleared, so
                                // each response adds to any rows the table already holds.
                                TableLayout tabla = (TableLayout) rootView.findViewById(R.id.tabla);

                                for (IndiceClasificacion indiceClasificacion : indicesClasificaciones) {
                                    String indice = indiceClasificacion.getIndice();
                                    String nombre = indiceClasificacion.getNombre();

                                    TableRow h1 = new TableRow(getActivity());
                                    h1.setBackgroundResource(R.drawable.cabecera);

                                    campos = new ArrayList<Campo>();
                                    // The response is keyed by each index string; a missing key
                                    // throws JSONException, which leaves the rows added so far and
                                    // shows the error toast.
                                    JSONObject jsonOb = json.getJSONObject(indice);
                                    JSONArray jsonArray = jsonOb.getJSONArray("campos");

                                    TextView th1 = new TextView(getActivity());
                                    TableRow.LayoutParams trp = new TableRow.LayoutParams(
                                            TableRow.LayoutParams.MATCH_PARENT,
                                            TableRow.LayoutParams.WRAP_CONTENT
                                    );
                                    // The title cell spans as many columns as there are fields, so
                                    // it covers the full width of the header row below it.
                                    trp.span = jsonArray.length();
                                    trp.gravity = Gravity.CENTER;
                                    th1.setLayoutParams(trp);
                                    th1.setPadding(0, (int) dp15, 0, (int) dp15);
                                    th1.setTypeface(tfNormal);
                                    th1.setTextColor(Color.parseColor("#ffffff"));
                                    th1.setText(nombre);
                                    th1.setGravity(Gravity.CENTER);
                                    th1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                    th1.setSingleLine();
                                    h1.addView(th1, trp);
                                    tabla.addView(h1);

                                    TableRow h2 = new TableRow(getActivity());
                                    h2.setBackgroundResource(R.drawable.cabecera);

                                    // These settings apply to the whole table: columns 0 to 2 keep
                                    // their natural width, columns from 3 on stretch, and only
                                    // column 3 may shrink. With 10 fields, columns 3 to 9 stretch.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (i <= 2)
                                            tabla.setColumnStretchable(i, false);
                                        else
                                            tabla.setColumnStretchable(i, true);
                                        if (i == 3)
                                            tabla.setColumnShrinkable(i, true);
                                        else
                                            tabla.setColumnShrinkable(i, false);
                                        JSONObject jsTh = jsonArray.getJSONObject(i);
                                        int indiceCampo = jsTh.getInt("indice");
                                        String nombreCampo = jsTh.getString("nombre");

                                        TextView t1 = new TextView(getActivity());
                                        // Horizontal padding is dp10 / 5, which is 4 px at density
                                        // 2.0.
                                        t1.setPadding(dp10 / 5, (int) dp15, dp10 / 5, (int) dp15);
                                        String imprimirCampo = nombreCampo;

                                        // Names are matched ignoring case. Color, photo and crest
                                        // columns get an empty header, known codes get localized
                                        // labels, and any other name is shown as sent.
                                        if (nombreCampo.equalsIgnoreCase("color")) {
                                            t1.setPadding(0, (int) dp15, 0, (int) dp15);
                                            imprimirCampo = "";
                                        } else if (nombreCampo.equalsIgnoreCase("foto") || nombreCampo.equalsIgnoreCase("escudo")) {
                                            imprimirCampo = "";
                                        } else if (nombreCampo.equalsIgnoreCase("equipo")) {
                                            imprimirCampo = getString(R.string.equipo);
                                            TableRow.LayoutParams flp = new TableRow.LayoutParams(
                                                    0,
                                                    TableRow.LayoutParams.WRAP_CONTENT,
                                                    1f);
                                            t1.setLayoutParams(flp);
                                        } else if(nombreCampo.equalsIgnoreCase("pj")) {
                                            imprimirCampo = getString(R.string.pj);
                                        } else if(nombreCampo.equalsIgnoreCase("Pts.")) {
                                            imprimirCampo = getString(R.string.pts);
                                        } else if(nombreCampo.equalsIgnoreCase("pg")) {
                                            imprimirCampo = getString(R.string.pg);
                                        } else if(nombreCampo.equalsIgnoreCase("pe")) {
                                            imprimirCampo = getString(R.string.pe);
                                        } else if(nombreCampo.equalsIgnoreCase("pp")) {
                                            imprimirCampo = getString(R.string.pp);
                                        } else if(nombreCampo.equalsIgnoreCase("af")) {
                                            imprimirCampo = getString(R.string.af);
                                        } else if(nombreCampo.equalsIgnoreCase("ec")) {
                                            imprimirCampo = getString(R.string.ec);
                                        } else if(nombreCampo.equalsIgnoreCase("dg")) {
                                            imprimirCampo = getString(R.string.dg);
                                        }

                                        t1.setTypeface(tfNumeros);
                                        t1.setTextColor(Color.parseColor("#ffffff"));
                                        t1.setText(imprimirCampo);
                                        t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        t1.setSingleLine();
                                        if (!nombreCampo.equalsIgnoreCase("equipo")) {
                                            t1.setGravity(Gravity.CENTER);
                                        }

                                        h2.addView(t1);

                                        // Each Campo keeps the field's numeric index, which is the
                                        // key for its value in each row, together with its name,
                                        // which picks how the cell is drawn.
                                        Campo c = new Campo(indiceCampo, nombreCampo);
                                        campos.add(c);
                                    }

                                    tabla.addView(h2);

                                    // Each entry of valores is one standings row, an object keyed
                                    // by field index.
                                    JSONArray jsonArray2 = jsonOb.getJSONArray("valores");

                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                        TableRow row = new TableRow(getActivity());
                                        // Rows alternate backgrounds: i = 0, 2, 4 use bg_fila_par
                                        // and odd rows use bg_fila_impar.
                                        if (i % 2 == 0) {
                                            row.setBackgroundResource(R.drawable.bg_fila_par);
                                        } else {
                                            row.setBackgroundResource(R.drawable.bg_fila_impar);
                                        }
                                        row.setPadding(0, dp10, 0, dp10);
                                        JSONObject fila = jsonArray2.getJSONObject(i);

                                        // Cells are added in campos order, so each one falls under
                                        // the header made for the same field.
                                        for (int k = 0; k < campos.size(); k++) {
                                            Campo camp = campos.get(k);

                                            // The key is the field index as text, for example
                                            // index 3 becomes "3"; a missing key throws and stops
                                            // the whole table.
                                            String s = fila.getString("" + camp.getIndice());

                                            // The cast binds before the multiply: at density 1.5,
                                            // dp13 is 19.5, so the image is resized to 19 * 2 = 38
                                            // px square, not 39.
                                            if (camp.getNombre().equalsIgnoreCase("foto") || camp.getNombre().equalsIgnoreCase("escudo")) {
                                                TableRow.LayoutParams flp = new TableRow.LayoutParams(
                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                        TableRow.LayoutParams.WRAP_CONTENT
                                                );
                                                flp.gravity = Gravity.CENTER_VERTICAL;
                                                ImageView ivEquipo = new ImageView(getActivity());
                                                Picasso.with(getActivity()).load(url_imagenes + s)
                                                        .resize((int) dp13 * 2, (int) dp13 * 2).into(ivEquipo);
                                                row.addView(ivEquipo, flp);
                                            } else if (camp.getNombre().equalsIgnoreCase("color")) {
                                                String color_actual = s;

                                                TableRow.LayoutParams flp = new TableRow.LayoutParams((int) (dp13 / 4.3), TableRow.LayoutParams.MATCH_PARENT);
                                                flp.setMargins(0, 0, dp10 / 2, 0);
                                                FrameLayout frameColor = new FrameLayout(getActivity());

                                                // Only the five exact lowercase names pick a color;
                                                // any other value, including an empty one, falls
                                                // through to circulo_gris.
                                                if(color_actual.equals("verde")) {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_verde);
                                                } else if(color_actual.equals("verdeclaro")) {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_verde_claro);
                                                } else if(color_actual.equals("azul")) {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_azul);
                                                } else if(color_actual.equals("naranja")) {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_naranja);
                                                } else if(color_actual.equals("rojo")) {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_rojo);
                                                } else {
                                                    frameColor.setBackgroundResource(R.drawable.circulo_gris);
                                                }

                                                row.addView(frameColor, flp);
                                            } else {
                                                TextView tv = new TextView(getActivity());
                                                tv.setText(s);
                                                // The team name is a single left-aligned line that
                                                // scrolls as a marquee when it is too long; all
                                                // other values are centered in a smaller size.
                                                if (camp.getNombre().equalsIgnoreCase("equipo")) {
                                                    tv.setGravity(Gravity.CENTER_VERTICAL);
                                                    tv.setTypeface(tfNormal);
                                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                                    tv.setSingleLine();
                                                    tv.setMaxLines(1);
                                                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                                } else {
                                                    tv.setGravity(Gravity.CENTER);
                                                    tv.setTypeface(tfNumeros);
                                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                                }

                                                // The field whose index is 11 gets margins instead
                                                // of padding and white text; every other field is
                                                // padded dp10 / 5 sideways and dp10 vertically.
                                                if (camp.getIndice() == 11) {
                                                    TableRow.LayoutParams flp = new TableRow.LayoutParams(
                                                            TableRow.LayoutParams.WRAP_CONTENT,
                                                            TableRow.LayoutParams.WRAP_CONTENT
                                                    );
                                                    flp.gravity = Gravity.CENTER_VERTICAL;
                                                    flp.setMargins(dp10 / 5, 0, dp10 / 5, 0);
                                                    tv.setLayoutParams(flp);
                                                    tv.setTextColor(Color.parseColor("#ffffff"));
                                                } else {
                                                    TableRow.LayoutParams flp;
                                                    // Team cells repeat the header's zero width and
                                                    // weight 1, so the value column lines up with its
                                                    // header.
                                                    if (camp.getNombre().equalsIgnoreCase("equipo")) {
                                                        flp = new TableRow.LayoutParams(
                                                                0,
                                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                                1f);
                                                    } else {
                                                        flp = new TableRow.LayoutParams(
                                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                                TableRow.LayoutParams.WRAP_CONTENT
                                                        );
                                                    }
                                                    flp.gravity = Gravity.CENTER_VERTICAL;
                                                    tv.setLayoutParams(flp);
                                                    tv.setPadding(dp10 / 5, dp10, dp10 / 5, dp10);
                                                    // Values under "Pts." are white; every other figure
                                                    // is the grey #c0c0c0.
                                                    if (camp.getNombre().equalsIgnoreCase("Pts.")) {
                                                        tv.setTextColor(Color.parseColor("#ffffff"));
                                                    } else {
                                                        tv.setTextColor(Color.parseColor("#c0c0c0"));
                                                    }
                                                }
                                                row.addView(tv);
                                            }
                                        }
                                        // The row is added to the table only after all of its
                                        // cells are built.
                                        tabla.addView(row);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("telrolio_ca", "JSON Error: " + e.toString());
                                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("telrolio_ca", "JSON Error: " + e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Log.e("telrolio_ca", "Load data error: " + error.toString());
                        // Hides the spinner that loadDataClasificaciones showed; the try absorbs
                        // failures when the fragment is already detached.
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });

            // Adding request to request queue
            jsObjRequestClasificacion.setTag(REQUEST_CLASIFICACION);
            // The same queue as the first request, made in initUtils.
            mRequestQueue.add(jsObjRequestClasificacion);
        }
    }
}
