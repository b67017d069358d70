/*
 * Shows the teams of the fixed competition Utils.ID_COMPETICION as a list and opens a team's
 * screen when a row is tapped. onCreate makes the request queue, and onCreateView reads the image
 * base URL from the config before sending the request. The response is parsed into equipos, which
 * loadUIEquipos binds through EquipoAdapter and also uses to find the tapped team. onDestroy
 * cancels the pending request and stops the queue.
 */
package com.telrolio.copaamerica.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.adapters.EquipoAdapter;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.Equipo;
import com.telrolio.copaamerica.views.EquipoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquiposFragment extends Fragment {

    private static final String REQUEST_DATA = "req_eqs";

    private View rootView;
    /**
     * Static, so shared by all instances; set in onCreateView before the request and later handed
     * to the adapter for building image URLs.
     */
    private static String url_imagenes;
    private static JsonObjectRequest jsObjRequestData;
    private RequestQueue mRequestQueue;
    /**
     * Replaced by each response; the adapter and the click listener use the same list, so a row's
     * position picks the right team.
     */
    private ArrayList<Equipo> equipos = new ArrayList<Equipo>();
    private ListView lista;
    private EquipoAdapter adapter;

    public static EquiposFragment newInstance() {
        return new EquiposFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so it exists before onCreateView calls loadData.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still pending are dropped and the queue's threads end with the fragment.
        mRequestQueue.cancelAll(REQUEST_DATA);
        mRequestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_equipos_content, container, false);
        // If the config read throws IOException, loadData is skipped, so no request is sent and no
        // list is shown.
        if (isAdded()) {
            try {
                Config config = Utils.getConfig(getActivity());
                url_imagenes = config.getUrl_imagenes();
                loadData();
            } catch (IOException e) {}
        }
        return rootView;
    }

    private void loadData() {
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);

        TimeZone tz = TimeZone.getDefault();
        String gtm = tz.getDisplayName(false, TimeZone.SHORT);
        String lang = Locale.getDefault().getLanguage();

        // The competition id is the constant from Utils, not a fragment argument.
        jsObjRequestData = new JsonObjectRequest(Request.Method.GET,
                "http://api.example/auto/getJSonFutbol.php?app=telrolio_ca&zona=competicion&liga=" + Utils.ID_COMPETICION + "&gtm=" + Uri.encode(gtm)
                        + "&lang=" + lang,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // Responses that arrive after the fragment is detached are ignored, since
                // getString and getActivity need it attached.
                if (isAdded()) {
                    try {
                        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                        progress.setVisibility(View.GONE);
                        JSONArray jsonarreq = json.getJSONArray("equipos");
                        equipos = new ArrayList<Equipo>();

                        for (int i = 0; i < jsonarreq.length(); i++) {
                            JSONObject jsonObject = jsonarreq.getJSONObject(i);

                            int id = jsonObject.getInt("id");
                            String nombre = jsonObject.getString("nombre");

                            Equipo e = new Equipo(id, nombre);
                            // The crest is optional: a missing "escudo" leaves the flag unset and
                            // the team is still listed, while a missing id or name aborts the
                            // whole list with a toast.
                            try {
                                String bandera = jsonObject.getString("escudo");
                                e.setBandera(bandera);
                            } catch (JSONException e1) {
                            }
                            equipos.add(e);
                        }
                        loadUIEquipos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The try absorbs failures from getString when the fragment is no longer attached.
                try {
                    rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {}
            }
        });

        // Adding request to request queue
        jsObjRequestData.setTag(REQUEST_DATA);
        mRequestQueue.add(jsObjRequestData);
    }

    private void loadUIEquipos() {
        lista = (ListView) rootView.findViewById(R.id.lista);

        // A new adapter is built on each load from the list parsed just before.
        adapter = new EquipoAdapter(
                getActivity(),
                R.layout.itemlistrow_equipo,
                equipos,
                url_imagenes
        );

        lista.setAdapter(adapter);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Equipo e = equipos.get(position);
                Intent intent = new Intent(getActivity(), EquipoActivity.class);
                intent.putExtra("idEquipo", e.getId());
                intent.putExtra("idCompeticion", Utils.ID_COMPETICION);
                // Started from the fragment with request code 1050, so the result is delivered to
                // this fragment, together with the team id and the competition id.
                startActivityForResult(intent, 1050);
            }
        });
    }

}
