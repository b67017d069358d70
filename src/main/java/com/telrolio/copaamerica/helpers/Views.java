/*
 * Builds list-row views for matches and standings. Two methods assemble RelativeLayouts in code: a
 * centred day header and a match row with flags, team names, score and TV channels. Two others
 * inflate XML row layouts and fill them from a Partido or FilaClasificacion. All match and
 * standings rows share the same scheme: the background alternates with the parity of the list
 * position and the padding derives from 15 dp. Views that act as RelativeLayout anchors get ids
 * from Utils.generateViewId. Picasso loads flag and crest images asynchronously into the
 * ImageViews after the method has returned the row.
 */
package com.telrolio.copaamerica.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.model.FilaClasificacion;
import com.telrolio.copaamerica.model.Partido;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class Views {
	
	
	 /*********************************************************************************************************/ 
	 /**** FUNCION GENERADORA DE VISTAS DINAMICA DEL LISTVIEW DE LA LISTA DE PARTIDOS  *************************/ 
	 /*********************************************************************************************************/
	  public static RelativeLayout generarCabeceraDia(Context context, Typeface tfExtraBold, Typeface tfThin, String strDia, String strDesc) 
	{
	    // 15 dp in pixels for the current screen; at density 2.0 this is 30 px.
	    float dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams lpct = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout contTit = new RelativeLayout(context);
		contTit.setLayoutParams(lpct);
			
	    RelativeLayout.LayoutParams lptit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView title = new TextView(context);
		// The title needs an id so the description's BELOW rule can reference it.
		title.setId(Utils.generateViewId());
		title.setTypeface(tfExtraBold);
	    title.setTextColor(Color.parseColor("#ffffff"));
		title.setText(strDia.toUpperCase(Locale.US));
		
		// strDesc must not be null. With a description, the title is 16 sp at the top centre and
		// the description sits below it. Without one, the title is 20 sp and centred both ways.
		if (!strDesc.equals("")) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			lptit.addRule(RelativeLayout.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams lpdesc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpdesc.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpdesc.addRule(RelativeLayout.BELOW, title.getId());
			TextView desc = new TextView(context);
			desc.setLayoutParams(lpdesc);
			desc.setTypeface(tfThin);
			desc.setPadding((int) dp15, 0, (int) dp15, 0);
		    desc.setTextColor(Color.parseColor("#c0c0c0"));
		    desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			desc.setText(strDesc);
			contTit.addView(desc);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			lptit.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		// The title is added after the description, which is fine because RelativeLayout resolves
		// BELOW by sibling id, not by insertion order.
		contTit.addView(title, lptit);
		
	    return contTit;
		
	}

	 /***********************************************************************/ 
	 /**** FUNCION GENERADORA DE VISTAS DINAMICA DEL RELATIVELAYOUT  *************************/ 
	 /***********************************************************************/ 
	
	public static RelativeLayout generarFilaPartido(Context context, Typeface tfNormal, Typeface tfNumeros,
													Partido p, String url_imagenes, int position) 
	{		
		float dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		// The side length of both flag images, also used as the Picasso resize target.
		float dp40 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		
		RelativeLayout fila = new RelativeLayout(context);
		
		// Even positions get bg_fila_par and odd positions get bg_fila_impar. For example,
		// position 3 gets the odd background.
		if (position % 2 == 0)
			fila.setBackgroundResource(R.drawable.bg_fila_par);
		else
			fila.setBackgroundResource(R.drawable.bg_fila_impar);
		
		// The vertical padding is two thirds of 15 dp; at density 2.0 that is 30 / 1.5 = 20 px.
		fila.setPadding((int) dp15, (int) (dp15 / 1.5), (int) dp15, (int) (dp15 / 1.5));
		
		RelativeLayout contArriba = new RelativeLayout(context);
		// This id is the anchor for the TV-channel line's BELOW rule further down.
		contArriba.setId(Utils.generateViewId());
		
		String estado = p.getEstado();
		String textoResultado =  p.getResultado();
		// Before a result exists, the centre shows the kickoff time instead.
		if (textoResultado.equals(""))
			textoResultado =  p.getHora();
		
		RelativeLayout.LayoutParams reslp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		reslp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The cast applies before the division, so the result is integer halving. At density 1.5,
		// dp15 is 22.5, which truncates to 22 and halves to 11 px of side margin.
		reslp.setMargins((int) dp15/2, 0, (int) dp15/2, 0);
		RelativeLayout rescont = new RelativeLayout(context);
		// The score block's id anchors the home name (LEFT_OF) and the away name (RIGHT_OF), so
		// both names fill the space between a flag and the score.
		rescont.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    TextView resultado = new TextView(context);
	    resultado.setId(Utils.generateViewId());
	    resultado.setText(textoResultado);
		resultado.setTypeface(tfNumeros);
		resultado.setTextColor(Color.parseColor("#ffffff"));
		resultado.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		resultado.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams ivloclp = new RelativeLayout.LayoutParams((int)dp40, (int)dp40);
		ivloclp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		ImageView ivLocal = new ImageView(context);
		// This padding is in raw pixels, not dp, so the gap between flag and name changes size
		// across screen densities.
		ivLocal.setPadding(0, 0, 15, 0);
		ivLocal.setId(Utils.generateViewId());
		
		// MATCH_PARENT width is clipped by the LEFT_OF and RIGHT_OF rules to the span between the
		// home flag and the score. Single-line ellipsizing then cuts long names at the end.
		RelativeLayout.LayoutParams loclp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loclp.addRule(RelativeLayout.LEFT_OF, rescont.getId());
	    loclp.addRule(RelativeLayout.RIGHT_OF, ivLocal.getId());
	    loclp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView local = new TextView(context);
	    local.setText(p.getLocal());
		local.setTypeface(tfNormal);
		local.setTextColor(Color.parseColor("#ffffff"));
		local.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		local.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		local.setEllipsize(TextUtils.TruncateAt.END);
		local.setMaxLines(1);
		local.setSingleLine ();
		

		
		RelativeLayout.LayoutParams ivvislp = new RelativeLayout.LayoutParams((int)dp40, (int)dp40);
		ivvislp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivvislp.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView ivVis = new ImageView(context);
		ivVis.setPadding(15, 0, 0, 0);
		ivVis.setId(Utils.generateViewId());
		
		// Each image URL is url_imagenes followed by the flag value from the match. Loading
		// happens after this method returns, so the row can appear before its flags do.
		Picasso.with(context).load(url_imagenes + p.getBandera_local()).resize((int)dp40, (int)dp40).into(ivLocal);
		Picasso.with(context).load(url_imagenes + p.getBandera_visitante()).resize((int)dp40, (int)dp40).into(ivVis);

		RelativeLayout.LayoutParams vislp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView visitante = new TextView(context);
	    vislp.addRule(RelativeLayout.RIGHT_OF, rescont.getId());
	    vislp.addRule(RelativeLayout.LEFT_OF, ivVis.getId());
	    vislp.addRule(RelativeLayout.CENTER_VERTICAL);
		visitante.setText(p.getVisitante());
		visitante.setTypeface(tfNormal);
	    visitante.setTextColor(Color.parseColor("#ffffff"));
		visitante.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		visitante.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		visitante.setEllipsize(TextUtils.TruncateAt.END);
		visitante.setMaxLines(1);
		visitante.setSingleLine ();

		RelativeLayout.LayoutParams desclp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    desclp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView desc = new TextView(context);
	    // The description sits under the score but starts GONE with no text, so it takes no space
	    // unless another caller reveals it.
	    desclp.addRule(RelativeLayout.BELOW, resultado.getId());
	    desclp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		desclp.setMargins(0, (int) (dp15 / 5), 0, 0);
		desc.setTypeface(tfNormal);
	    desc.setTextColor(context.getResources().getColor(R.color.color_descripcion));
		desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		desc.setGravity(Gravity.CENTER);
		desc.setVisibility(View.GONE);

		// The score container holds the result and the description. contArriba then holds the
		// score container, both names and both flags, positioned by the rules set above.
		rescont.addView(resultado, rlp);
		rescont.addView(desc, desclp);
				
		contArriba.addView(rescont, reslp);
	    contArriba.addView(local, loclp);
	    contArriba.addView(visitante, vislp);
	    contArriba.addView(ivLocal, ivloclp);
	    contArriba.addView(ivVis, ivvislp);
		
	    fila.addView(contArriba);
	    
	    // A finished match ("Fin.") or one without channels stops here, so the row contains only
	    // the top block.
	    if (estado.equals("Fin.") || p.getCanalesTV().equals(""))
	    	return fila;
	    
	    RelativeLayout.LayoutParams canlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    
	    TextView canalestv = new TextView(context);
	    	
	    // This depends on contArriba having received an id when it was created.
	    canlp.addRule(RelativeLayout.BELOW, contArriba.getId());
	    canlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    canlp.setMargins(0, (int) (dp15/5), 0, 0);
	    canalestv.setTypeface(tfNormal);
	    canalestv.setTextColor(Color.parseColor("#c0c0c0"));
	    canalestv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
	    canalestv.setGravity(Gravity.CENTER);
	        
	    canalestv.setText(p.getCanalesTV());
        fila.addView(canalestv, canlp);
	    
		return fila;
	}
	
 
	 /*********************************************************************************************************/ 
	 /**** FUNCION GENERADORA DE VISTAS DINAMICA DEL LISTVIEW DE LA LISTA DE PARTIDOS  *************************/ 
	 /*********************************************************************************************************/
	  public static View generaFilaPartido(Context context, ViewGroup root,
											  Partido partido, int position)
	  {
		  // The row is inflated with root's layout params but not attached, so each call returns
		  // its own row and the background and padding land on it.
		  View v = LayoutInflater.from(context).inflate(R.layout.itemlistrow_partido, root, false);
		  // These flag values are loaded as given, with no image-URL prefix, unlike the row built
		  // in code above.
		  Picasso.with(context).load(partido.getBandera_local()).into((ImageView) v.findViewById(R.id.escudoLocal));
		  Picasso.with(context).load(partido.getBandera_visitante()).into(((ImageView) v.findViewById(R.id.escudoVisitante)));
		  ((TextView) v.findViewById(R.id.local)).setText(partido.getLocal());
		  ((TextView) v.findViewById(R.id.visitante)).setText(partido.getVisitante());

		  ((TextView) v.findViewById(R.id.competicion)).setText(partido.getCompeticion());


		  TextView hora =  ((TextView) v.findViewById(R.id.resultado));
		  String resultado = partido.getResultado();
		  // An empty result falls back to the kickoff time, as in the row built in code.
		  if (resultado.equals(""))
			  resultado =  partido.getHora();
		  hora.setText(resultado);

		  String strDia = partido.getFecha();

		  // If parsing fails for any reason, the exception is swallowed and the raw fecha string
		  // is shown unchanged.
		  try {
			  // The date is parsed as yyyy-MM-dd, and its local date is compared with today,
			  // tomorrow and yesterday. For example, if today is the 10th, a fecha on the 11th
			  // shows R.string.manyana.
			  SimpleDateFormat inputFormat = new SimpleDateFormat( "yyyy-MM-dd");
			  Date d = inputFormat.parse(strDia);

			  if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate())) {
				  strDia = context.getString(R.string.hoy);
			  } else if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().plusDays(1))) {
				  strDia = context.getString(R.string.manyana);
			  } else if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().minusDays(1))) {
				  strDia = context.getString(R.string.ayer);
			  } else {
				  // Any other date is shown as day plus abbreviated month in the device locale.
				  SimpleDateFormat outFormatTit =  new SimpleDateFormat("d MMM", Locale.getDefault());
				  strDia = Utils.capitalize(outFormatTit.format(d));
			  }
		  } catch (Exception ignored) {}

		  ((TextView) v.findViewById(R.id.fecha)).setText(strDia);

		  // The background alternates exactly as in the rows built in code.
		  if (position % 2 == 0)
			  v.setBackgroundResource(R.drawable.bg_fila_par);
		  else
			  v.setBackgroundResource(R.drawable.bg_fila_impar);

		  float dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		  // Padding is set after the background, since a background drawable with its own padding
		  // can replace the view's padding.
		  v.setPadding((int) dp15, (int) (dp15 / 1.5), (int) dp15, (int) (dp15 / 1.5));

		  return v;
	  }

	  /**
	   * Inflates a standings row without attaching it and fills it with crest, team name, points
	   * with a " pts" suffix, and position. The background alternates by parity as in the match
	   * rows.
	   */
	  public static View generarFilaClasificacion(Context context, ViewGroup root, FilaClasificacion clasificacion, int position)
	  {
		  View v = LayoutInflater.from(context).inflate(R.layout.row_clasificacion, root, false);
		  // The crest value is loaded as given and asynchronously, like the flags in
		  // generaFilaPartido.
		  Picasso.with(context).load(clasificacion.getEscudo()).into(((ImageView) v.findViewById(R.id.escudo)));
		  ((TextView) v.findViewById(R.id.nombre)).setText(clasificacion.getEquipo());
		  ((TextView) v.findViewById(R.id.puntos)).setText(clasificacion.getpts() + " pts");
		  ((TextView) v.findViewById(R.id.posicion)).setText(clasificacion.getPosicion() + "");

		  if (position % 2 == 0)
			  v.setBackgroundResource(R.drawable.bg_fila_par);
		  else
			  v.setBackgroundResource(R.drawable.bg_fila_impar);

		  float dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		  // Only vertical padding is applied here (two thirds of 15 dp); the horizontal padding is
		  // zero, unlike the match rows.
		  v.setPadding(0, (int) (dp15 / 1.5), 0, (int) (dp15 / 1.5));

		  return v;
	  }

}
