package com.telrolio.copaamerica.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrolio.copaamerica.model.Config;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
	
    public static final String APP_NAME = "telrolio_ca";
    
    public static final int ID_COMPETICION = 45;
    
	/**
	 * URL que apunta al JSON que proporciona los datos
	 */
    public static final String BASE_URL = "http://api.sportsfeed.example/auto/getJSonFutbol.php?app=" + APP_NAME;
	
	public static final String URL_ALERTAS = "http://api.sportsfeed.example/auto/recogeDatos.php";
	
	public static final String URL_COMPETICION = BASE_URL + "&zona=competicion&liga=";
	public static final String URL_PARTIDO = BASE_URL + "&zona=detalle&id_partido=";
	public static final String URL_EQUIPO = BASE_URL + "&zona=detalle&id_equipo=";
	public static final String URL_JUGADOR = BASE_URL + "&zona=detalle&id_jugador=";
	
	public final static String MARKET_URL = "market://details?id=";
    public final static String MARKET_URL_2 = "http://play.google.com/store/apps/details?id=";
	
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Nombre corto que identifica a mi aplicación
     */
    public static final String TAG = "telrolio_ca";
        
    public static final boolean DEBUG = false;
    
    /**
     * Nombre en caché de las preferencias
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    
    /**
     * Clave para obtener el código de versión de las preferencias
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    
    public static final String TYPEFACE_NORMAL = "fonts/gotham-rounded-medium.ttf";
    public static final String TYPEFACE_BOLD = "fonts/gotham-rounded-bold.ttf";
    public static final String TYPEFACE_THIN = "fonts/gotham-rounded-light.ttf";
    public static final String TYPEFACE_EXTRA_BOLD = "fonts/gotham-rounded-bold.ttf";
    public static final String TYPEFACE_NUMEROS = "fonts/gotham-rounded-medium.ttf";
    public static final String TYPEFACE_ICONS = "fonts/Linearicons.ttf";
    
    /**
     * ID del proyecto de Google
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Reads the same preferences file and key that setConfig writes, so the file name and the key
     * must stay the same in both methods.
     */
    public static Config getConfig(Context context) throws IOException {
    	SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".config", Context.MODE_PRIVATE);
    	return (Config) ObjectSerializer.deserialize(sp.getString("config", ""));
    	
	}
    
    /**
     * The string is stored as given and is read back through ObjectSerializer.deserialize, so it
     * must be in the form that method expects.
     */
    public static void setConfig(Context context, String config) {
    	SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("config", config);
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		edit.commit();
		
	}
	
    /**
     * Método que devuelve la cadena con la primera letra en mayúsculas
     * @param line Cadena de texto a transformar
     * @return Cadena "line" con su primera letra en mayúscula
     */
    public static String capitalize(String line)
    {
       // Needs at least one character: an empty string throws StringIndexOutOfBoundsException and
       // null throws NullPointerException.
       return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Retries when another thread changes the counter between the read and the compareAndSet.
        // The value read before the increment is returned, so the first call returns 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * There is one suffix per power of a thousand, so coolFormat can take at most three recursive
     * steps from iteration 0.
     */
    private static char[] c = new char[]{'k', 'm', 'b', 't'};
    
    /**
     * Start with iteration 0. 1500 gives "1.5k", 25000 gives "25k" and 1200000 gives "1.2m".
     * Values from 10 upward keep no decimals, and values below 100 give "0k". Each step divides by
     * 1000 and moves to the next suffix. Values of 10^15 or more go past 't' and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String coolFormat(double n, int iteration) {
        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) %10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        return (d < 1000? //this determines the class, i.e. 'k', 'm' etc
            ((d > 99.9 || isRound || (!isRound && d > 9.99)? //this decides whether to trim the decimals
                (int) d * 10 / 10 : d + ""
            ) + "" + c[iteration])
            : coolFormat(d, iteration+1));

    }
}
