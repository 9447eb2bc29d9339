/*
 * Shows the municipality's information text with a sliding side menu behind it. onCreate inflates
 * the screen and the menu, marks the information entry as selected, fills menu labels from static
 * fields of modulos, and shows or hides menu sections by their "si" flags. Each onResume rebuilds
 * the request address and starts LoadComments. Its worker thread runs updateJSONdata, which keeps
 * the first entry's text in lainformacion, and its onPostExecute puts that text on screen. The
 * other public methods are menu click handlers that open other screens.
 */
package es.garvodex.lemur.principal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class informacion extends SlidingActivity {

	public TextView info;
	public SlidingMenu menu;

	public String bando;
	public String titulo;
	public String fecha;
	public String lainformacion;
	public String seccion;

	/**
	 * Static, and rebuilt in every onResume before a load starts.
	 */
	private static String READ_COMMENTS_URL="";

	private static final String TAG_SUCCESS="success";
	private static final String TAG_POSTS="posts";
	private static final String TAG_INFORMACION="informacion";

	// An array of all of our comments
	private JSONArray mComments=null;
	private ArrayList<HashMap<String, String>> mCommentList;
	private ProgressDialog pDialog;

	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.informacion);

		// SlidingActivity shows this layout behind the screen; the offset is how many pixels of
		// the screen stay visible while the menu is open.
		setBehindContentView(R.layout.menu_lateral_principal);
		getSlidingMenu().setBehindOffset(100);
		menu=new SlidingMenu(this);

		info=findViewById(R.id.informacion);

		((TextView)findViewById(R.id.informacion_text)).setTextColor(getResources().getColor(
				R.color.color_garvodex));
		((ImageView)findViewById(R.id.informacion_img)).setImageResource(R.drawable.about_seleccionado);


		((TextView)findViewById(R.id.descubre_text)).setText("Descubre "+modulos.municipio.toString());
		FrameLayout agenda_layout=findViewById(R.id.agenda);
		TextView informacion_municipal_text=findViewById(R.id.informacion_municipal_text);

		// An empty first header makes this launch the app's start activity with CLEAR_TOP.
		// onCreate does not return here, so the labels below are still set, in that case to empty
		// text.
		if(modulos.menu_app_encabezado1.toString().isEmpty())
		{
			Intent intent_=getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			intent_.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_);
		}
		informacion_municipal_text.setText(modulos.menu_app_encabezado1.toString());
		((TextView)findViewById(R.id.mi_ayuntamiento_text)).setText(
				modulos.menu_app_encabezado2.toString());
		((TextView)findViewById(R.id.servicio_text)).setText(
				modulos.menu_app_encabezado3.toString());

		// Each block shows a menu section only when its modulos flag equals "si" exactly; any
		// other value, such as "no" or "", sets GONE, so the section takes no space.
		if(modulos.eventos.equals("si"))
		{

			agenda_layout.setVisibility(View.VISIBLE);

		} else
		{

			agenda_layout.setVisibility(View.GONE);

		}

		FrameLayout comun_buzon=findViewById(R.id.buzon);

		if(modulos.buzon.equals("si"))
		{

			comun_buzon.setVisibility(View.VISIBLE);

		} else
		{

			comun_buzon.setVisibility(View.GONE);

		}

		FrameLayout comun_descubre=findViewById(R.id.descubre);

		if(modulos.descubre.equals("si"))
		{

			comun_descubre.setVisibility(View.VISIBLE);

		} else
		{

			comun_descubre.setVisibility(View.GONE);

		}

		FrameLayout comun_farmacia=findViewById(R.id.farmacia);

		if(modulos.farmacia.equals("si"))
		{

			comun_farmacia.setVisibility(View.VISIBLE);

		} else
		{

			comun_farmacia.setVisibility(View.GONE);

		}

		FrameLayout autobuses=findViewById(R.id.transporte);

		if(modulos.autobuses.equals("si"))
		{

			autobuses.setVisibility(View.VISIBLE);

		} else
		{

			autobuses.setVisibility(View.GONE);

		}

		FrameLayout informacion_comercios=findViewById(R.id.informacion_comercios);
		FrameLayout todos_comercios=findViewById(R.id.todos_comercios);
		FrameLayout comercios=findViewById(R.id.comercios);

		// One flag controls all three commerce entries.
		if(modulos.comercios.equals("si"))
		{

			informacion_comercios.setVisibility(View.VISIBLE);
			todos_comercios.setVisibility(View.VISIBLE);
			comercios.setVisibility(View.VISIBLE);

		} else
		{

			informacion_comercios.setVisibility(View.GONE);
			todos_comercios.setVisibility(View.GONE);
			comercios.setVisibility(View.GONE);

		}

	}

	protected void onResume() {

		// Set before the load starts, so the worker thread reads the current municipality code.
		READ_COMMENTS_URL="http://www.municipal-app.example/webservice/informacion.php?municipio="+getString(
				R.string.cod_municipio);

		super.onResume();

		new LoadComments().execute();

	}

	/**
	 * Reads only index 0 of the posts array into lainformacion, so with two entries the second is
	 * ignored. An empty array or a missing informacion key throws JSONException, which is caught.
	 * lainformacion then keeps its previous value, which is null on the first load.
	 */
	public void updateJSONdata()
	{

		mCommentList=new ArrayList<HashMap<String, String>>();

		JSONParser jParser=new JSONParser();
		JSONObject json=jParser.getJSONFromUrl(READ_COMMENTS_URL);

		try
		{

			mComments=json.getJSONArray(TAG_POSTS);

			// only the first entry is read
			for(int i=0; i< 1; i++)

			{

				JSONObject c=mComments.getJSONObject(i);

				// Storing each json item in variable
				String texto=c.getString(TAG_INFORMACION);

				HashMap<String, String>map=new HashMap<String, String>();

				map.put(TAG_INFORMACION,texto);

				lainformacion=texto;

				mCommentList.add(map);
			}

		} catch(JSONException e)

		{

			e.printStackTrace();

		}

	}

	/**
	 * Downloads and decodes an image on the calling thread and returns null on any exception. It
	 * must run off the UI thread, since Android rejects network calls there.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url=new URL(src);
			HttpURLConnection connection=(HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input=connection.getInputStream();
			Bitmap myBitmap=BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Its result is always null and nothing reads it.
	 */
	public class LoadComments extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute()
		{
			super.onPreExecute();

			// Each load creates a new dialog and replaces the field that onPostExecute dismisses.
			pDialog=new ProgressDialog(informacion.this);
			pDialog.setMessage("Cargando Informaciï¿½n");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

		}

		protected Boolean doInBackground(Void...unused)
		{

			updateJSONdata();

			return(null);
		}

		protected void onPostExecute(Boolean unused)
		{

			// This runs on the UI thread after the worker finishes, so views are updated here.
			final TextView mi_url_garvodex=findViewById(R.id.url_garvodex);
			mi_url_garvodex.setText(
					"www.municipal-app.example/"+getText(R.string.cod_municipio).toString());

			super.onPostExecute(unused);
			pDialog.dismiss();

			info.setText(lainformacion);

		}
	}

	public void categorias(View view)
	{
		vibrar();

		Intent i=new Intent(this, categorias.class);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);

	}

	/**
	 * Opens bandos at page 1, with the app name as the section and an empty search, then finishes
	 * so this screen leaves the back stack.
	 */
	public void todos(View view)
	{
		vibrar();
		Intent i=new Intent(this, bandos.class);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

		// Sending data to another Activity
		i.putExtra("pag",1);
		i.putExtra("seccion",getString(R.string.app_name));
		i.putExtra("busqueda","");

		startActivity(i);

		finish();

	}

	public void preferencias(View view)
	{
		vibrar();
		Intent settingsActivity=new Intent(this, GarvodexPreferencesActivity.class);
		startActivity(settingsActivity);
	}

	public void telefonos(View view)
	{
		vibrar();
		Intent i=new Intent(this, telefonos.class);
		startActivity(i);
	}

	public void informacion(View view)
	{
		vibrar();
		Intent i=new Intent(this, informacion.class);
		startActivity(i);
	}

	public void about(View view)
	{
		vibrar();
		Intent i=new Intent(this, about.class);
		startActivity(i);
	}

	public void nuevo_bando(View view)
	{
		vibrar();
		Intent i=new Intent(this, condiciones_servicio.class);
		startActivity(i);
	}

	public void buzon(View view)
	{
		vibrar();
		Intent i=new Intent(this, buzon_intro.class);
		startActivity(i);
	}

	public void agenda(View view)
	{
		vibrar();
		Intent i=new Intent(this, eventos2_notificacion.class);
		startActivity(i);
	}

	public void descubre(View view)
	{
		vibrar();
		Intent i=new Intent(this, descubre.class);
		startActivity(i);
	}

	public void farmacia(View view)
	{
		vibrar();
		Intent i=new Intent(this, farmacia.class);
		startActivity(i);
	}

	public void transporte(View view)
	{
		vibrar();
		Intent i=new Intent(this, transporte.class);
		startActivity(i);
	}

	public void valorar(View view)
	{
		vibrar();
		Intent i=new Intent(this, valorar.class);
		startActivity(i);
	}

	/**
	 * The share text and chooser title are built from string resources, the app name and the
	 * municipality code. The progress dialog shown afterwards is cancelable and stays open until
	 * the user cancels it.
	 */
	public void compartir(View view)
	{
		vibrar();

		Intent sendIntent=new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String mensaje=getString(
				R.string.t128)+" "+getString(R.string.app_name)+getString(R.string.t129)+" www.municipal-app.example/"+getString(
				R.string.cod_municipio);
		sendIntent.putExtra(Intent.EXTRA_TEXT,mensaje);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent,getString(
				R.string.t127)+" "+getString(R.string.app_name)));

		final ProgressDialog ringProgressDialog=new ProgressDialog(this);
		ringProgressDialog.setMessage(getString(R.string.t114));
		ringProgressDialog.setIndeterminate(false);
		ringProgressDialog.setCancelable(true);
		ringProgressDialog.show();

	}

	/**
	 * Opens the language picker on top of this screen.
	 */
	public void idiomas(View view)
	{
		vibrar();
		Intent i=new Intent(this, idiomas.class);

		startActivity(i);

	}

	public void todos_comercios(View view)
	{
		vibrar();
		Intent i=new Intent(this, bandos_comercios.class);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

		// Sending data to another Activity
		i.putExtra("pag",1);
		i.putExtra("seccion",getString(R.string.app_name));
		i.putExtra("busqueda","");

		startActivity(i);

		finish();

	}

	/**
	 * Opens comercios without finishing this screen.
	 */
	public void comercios(View view)
	{
		vibrar();
		Intent i=new Intent(this, comercios.class);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);
	}

	/**
	 * Only closes this screen; unlike the event list's atras, it does not restart modulos.
	 */
	public void atras(View view)
	{

		finish();

	}

	/**
	 * toggle opens the side menu when it is closed and closes it when it is open.
	 */
	public void sliding(View view)
	{

		toggle();

	}

	/**
	 * Its body is empty, so the calls in the handlers have no effect.
	 */
	public void vibrar()
	{

	}
}
