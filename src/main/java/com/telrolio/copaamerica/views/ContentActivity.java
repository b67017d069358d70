/*
 * onCreate builds the whole screen once. It adds an up arrow and colour to the action bar, reads
 * the entry from the starting intent, and fills the title, date, image and HTML body. The up arrow
 * returns through onBackPressed in onOptionsItemSelected.
 */
package com.telrolio.copaamerica.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.model.Entrada;
import com.squareup.picasso.Picasso;

/**
 * Shows one news entry, passed as the Serializable "entrada" extra.
 */
public class ContentActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		ActionBar actionBar = getSupportActionBar();
		// The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_actionbar)));
		actionBar.setTitle(R.string.atras);

		// The extra must be present and be an Entrada. getImage and getContent must be non-null as
		// well, since equals is called on them.
		Entrada entrada = (Entrada) getIntent().getSerializableExtra("entrada");
		((TextView) findViewById(R.id.titulo)).setText(entrada.getTitulo());
		((TextView) findViewById(R.id.fecha)).setText(entrada.getDate());
		// An empty address skips the load and leaves the image view as the layout defines it.
		if (!entrada.getImage().equals("")) {
			Picasso.with(this).load(entrada.getImage()).into((ImageView) findViewById(R.id.imagen));
		}

		// Feeds without full content carry only the description.
		String html = entrada.getContent().equals("") ? entrada.getDescripcion() : entrada.getContent();
		TextView contenido = (TextView) findViewById(R.id.contenido);
		// Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its links
		// tappable.
		contenido.setText(Html.fromHtml(html));
		contenido.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Returning true marks the item as handled, so the superclass does not act on it too.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
