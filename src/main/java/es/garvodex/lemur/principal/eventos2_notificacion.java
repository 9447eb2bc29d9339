/*
 * Lists a municipality's scheduled events, fetched as JSON, and opens one in a detail screen when
 * it is tapped. onCreate builds the request address from the cod_municipio resource, and every
 * onResume starts a LoadComments task. That task shows a progress dialog, runs updateJSONdata on a
 * worker thread to parse the reply into mCommentList, then closes the dialog and calls updateList
 * on the UI thread to bind the rows and their click handler. onDestroy cancels a load that is
 * still running. The remaining public methods are view click handlers that open other screens of
 * the app.
 */
package es.garvodex.lemur.principal;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class eventos2_notificacion extends ListActivity implements AdapterView.OnItemClickListener {

	public String busqueda;
	public EditText edit_busqueda;
	public int pagina;
	public int pag;
	public int pag2;
	public String seccion;
	public String semaforo;
	public String usuario_pasado;
	public String idioma_activity;

public Bitmap bitmap;
public String seccion_titulo;
public String seccion_titulo_dialog;
public String categoria;
public String orderby_aux;
public TextView pagina_t;

public String fecha_literal;
public String pagina_actual;
public int numero_paginas;
public String contador;
public String numero_relatos;
public String leidos;
public String general;
protected TextView titulo;
protected TextView descripcion;
protected TextView cont;
protected TextView mititulo;
protected ImageView miimagen;
protected TextView cate;
public String categoria_aux;
public String busqueda_aux;
public String mibusqueda_aux;
public String miseccion;
public String miguel;

private Context context;
private ArrayList datos;
private static final int CONFIGURACION=1;
private static final int ABOUT=2;
private ProgressDialog pDialog;
// Holds the last started load so onDestroy can cancel it; each onResume overwrites it with the new
// task.
private LoadComments carga;

	// Static, so every instance shares it; onCreate sets it, and the load started by onResume
	// reads it afterwards.
	private static String READ_COMMENTS_URL="";
	
	// These name the keys of each object in the reply's posts array; the same strings key every
	// row map, and the click handler reads rows back by the matching literal names.
	private static final String TAG_SUCCESS="success";
	private static final String TAG_POSTS="posts";
	private static final String TAG_MITITULO="mititulo";
	private static final String TAG_DESCRIPCION="descripcion";
	private static final String TAG_CONTADOR="contador";
	private static final String TAG_DIA="dia";
	private static final String TAG_HORA="hora";
	private static final String TAG_MES="mes";
	private static final String TAG_SECCION="seccion";

	// An array of all of our comments
	private JSONArray mComments = null;
	// Holds one map per event with the seven TAG_ keys; each load replaces it with a new list,
	// which updateList hands to the adapter.
	private ArrayList<HashMap<String, String>> mCommentList;
	
	private JSONArray mComments2 = null;
    private ArrayList<HashMap<String, String>> mCommentList2;

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Window features must be requested before any content is added, so this call comes before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.eventos2_notificacion);
       

		// create the app folder on external storage if missing
		String folderPath = Environment.getExternalStorageDirectory().getPath();
		File folder = new File(folderPath+"/garvodex/");
		if(!folder.exists())
		{
		    folder.mkdirs();
		}
      
        seccion_titulo="Programación";
        
        
        // When the adapter has no rows, ListView hides itself and shows this view, so an empty
        // reply, or one whose posts array cannot be read, ends on the no-events text.
        getListView().setEmptyView(findViewById(R.id.emptyListView));
        TextView emptyText = findViewById(R.id.emptyListView);
        emptyText.setText("No existen eventos programados");


   	 	// Built once per creation from the municipality code resource; every later load of this
   	 	// instance reuses it.
   	 	READ_COMMENTS_URL="http://www.municipal-app.example/agenda/agenda2.php?cod_municipio="+getString(R.string.cod_municipio);

  } 
    
	protected void onResume() {

		super.onResume();
		
		 	// execute returns the task itself, so the cast holds; because each resume starts a new
		 	// fetch, returning to the screen refreshes the list.
		 	carga = (LoadComments) new LoadComments().execute();

	}

	// A load still running when the screen closes is cancelled and its dialog closed with it.
	protected void onDestroy() {
		if (carga != null) carga.cancel(true);
		if (pDialog != null) pDialog.dismiss();
		super.onDestroy();
	}

    // Runs updateJSONdata off the UI thread and updateList back on it; its Boolean result is
    // always null and nothing reads it.
    public class LoadComments extends AsyncTask<Void, Void, Boolean> {
      
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		
    		
    		// Each load creates a new dialog and replaces the field, so onPostExecute and
    		// onDestroy close the latest one.
    		pDialog = new ProgressDialog(eventos2_notificacion.this);
    		pDialog.setMessage("Cargando eventos");
    		pDialog.setIndeterminate(false);
    		// Cancelling only closes the dialog; the load keeps running and still fills the list.
    		pDialog.setCancelable(true);
    		pDialog.show();
    	
    	}
    	
    	protected Boolean doInBackground(Void... unused)
    	{
    		
    		updateJSONdata();
    			
    		
    		return(null);
    	}
    	
    	protected void onPostExecute(Boolean unused)
    	{

    		super.onPostExecute(unused);
    		// onPostExecute runs on the UI thread, where views may be touched, so the adapter is
    		// set here rather than in doInBackground.
    		pDialog.dismiss();
    		updateList();

    	}
    }
    
    



	// Fetches the reply through JSONParser and builds a fresh mCommentList. getJSONArray and
	// getString throw JSONException when a key is missing, and the catch keeps the rows read so
	// far. For example, a missing hora in the third of five events keeps only the first two.
	public void updateJSONdata()
	{

    	mCommentList=new ArrayList<HashMap<String, String>>();

    	JSONParser jParser=new JSONParser();
		JSONObject json=jParser.getJSONFromUrl(READ_COMMENTS_URL);


		    try
		    {

		        // Getting array of events
		    	mComments=json.getJSONArray(TAG_POSTS);
		    	

		        for(int i=0;i<mComments.length();i++)

		        {
		        	
		        	
		            JSONObject c=mComments.getJSONObject(i);
		            
		            // Storing each json item in variable
		            
		            String mititulo=c.getString(TAG_MITITULO);
		            String descripcion=c.getString(TAG_DESCRIPCION);
		            String contador=c.getString(TAG_CONTADOR);
		            String dia=c.getString(TAG_DIA);
		            String hora=c.getString(TAG_HORA);
		            String mes=c.getString(TAG_MES);
		            String seccion=c.getString(TAG_SECCION);
		            
		  			
		            
		            HashMap<String, String>map=new HashMap<String, String>();
		            
		            
		            map.put(TAG_MITITULO,mititulo);
		            map.put(TAG_DESCRIPCION, descripcion);
		            map.put(TAG_CONTADOR, contador);
		            map.put(TAG_DIA, dia);
		            map.put(TAG_HORA, hora);
		            map.put(TAG_MES, mes);
		            map.put(TAG_SECCION, seccion);
		            mCommentList.add(map);   
	

		        }
		    

		    }

		    catch(JSONException e)

		    {

		        e.printStackTrace();

		    }

	}
	
    
    
	private void updateList()
	{
		
		// Binds six keys to row views in order, with mes shown in R.id.falta; contador is kept in
		// each map but has no view.
		SimpleAdapter adapter=new SimpleAdapter(this,mCommentList,R.layout.single_post_eventos2,
				
				new String[] {TAG_MITITULO,TAG_DESCRIPCION,TAG_DIA,TAG_HORA,TAG_MES,TAG_SECCION},
				
				new int[] {R.id.mititulo,R.id.descripcion,R.id.dia2,R.id.hora,R.id.falta,R.id.seccion});
		

		setListAdapter(adapter);
		
        final ListView lv = getListView();

        
        // Each updateList call sets a new listener, replacing the one from an earlier load.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
               titulo = findViewById(R.id.title);
               // The row's map comes from the adapter's own list: a reload running meanwhile replaces
               // mCommentList.
               HashMap<String, String> o = (HashMap<String, String>) parent.getItemAtPosition(position);

        		 	// Joins the row's day and time into the detail's title; for example, dia 12
        		 	// and hora 20:00 give Día 12 a las 20:00.
        		 	fecha_literal="Día "+o.get("dia")+" a las "+o.get("hora")+".";  
        		 	      		 	
        
    				Intent i = new Intent(eventos2_notificacion.this, evento.class);

    				i.putExtra("param_mititulo",o.get("mititulo"));
    				i.putExtra("param_descripcion",o.get("descripcion"));
    				i.putExtra("param_seccion",o.get("seccion"));
    				i.putExtra("param_mes",o.get("mes"));
    				i.putExtra("param_titulo",fecha_literal);
    	
    			
    				startActivity(i);

           }
           });
		    
	}
	

    // Downloads and decodes an image on the calling thread and returns null on any exception;
    // decodeStream also returns null for data it cannot decode. Android rejects network calls on
    // the main thread, so callers must run this off the UI thread.
    public Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	public void atras(View view)
	{
		
		finish();
		
		Intent i = new Intent(this, modulos.class);
		// CLEAR_TOP brings back an existing launcher and removes the screens above it instead
		// of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
		
    }
    
	// Only sets semaforo to abierto; no menu is opened here.
	public void sliding(View view)
	{
		semaforo="abierto";
		
		
    }
	
	// CLEAR_TOP with NEW_TASK reuses a categorias screen already in the stack, and this screen is
	// not finished.
	public void categorias(View view){
		vibrar();

		Intent i = new Intent(this, categorias.class);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);	
      

    }
	
	// Opens bandos at page 1, with the app name as the section and an empty search string.
	public void todos(View view){
		vibrar();
		Intent i = new Intent(this, bandos.class);
        //Sending data to another Activity
		i.putExtra("pag", 1);
		i.putExtra("seccion", getString(R.string.app_name));
		i.putExtra("busqueda", "");
        
        
        startActivity(i);
    }
    
	public void preferencias(View view){
		vibrar();
        Intent settingsActivity = new Intent(this,
        GarvodexPreferencesActivity.class);
        startActivity(settingsActivity);  
    }
	
	public void telefonos(View view){
		vibrar();
		Intent i = new Intent(this, telefonos.class);
		startActivity(i);  
    }
	
	public void informacion(View view){
		vibrar();
		Intent i = new Intent(this, informacion.class);
        startActivity(i);  
    }
	
	public void about(View view){
		vibrar();
		Intent i = new Intent(this, about.class);
        startActivity(i);  
    }
    
	public void nuevo_bando(View view){
		vibrar();
		Intent i = new Intent(this, condiciones_servicio.class);
        startActivity(i);  
    }
	
    public void buzon(View view)
	{
		vibrar();
        Intent i = new Intent(this, buzon_intro.class);
        startActivity(i);  
    }
    
    // Starts a new copy of this same screen on top of the current one.
    public void agenda(View view)
	{
		vibrar();
        Intent i = new Intent(this, eventos2_notificacion.class);
        startActivity(i);  
    }
    
    public void descubre(View view)
	{
		vibrar();
        Intent i = new Intent(this, descubre.class);
        startActivity(i);  
    }
    
    
 
    public void farmacia(View view){
    	vibrar();
        Intent i = new Intent(this, farmacia.class);
        startActivity(i);  
    }
    
    public void transporte(View view){
    	vibrar();
        Intent i = new Intent(this, transporte.class);
        startActivity(i);  
    }
    
    public void valorar(View view){
    	vibrar();
        Intent i = new Intent(this, valorar.class);
        startActivity(i);  
    }
    
    // Sends the invitation text through the system chooser, then shows a cancelable progress
    // dialog that stays open until the user cancels it.
    public void compartir(View view){
    	vibrar();

	    Intent sendIntent = new Intent();
	    sendIntent.setAction(Intent.ACTION_SEND);
	    String mensaje="Descarga gratis desde Google Play la APP: "+getString(R.string.app_name)+". Toda la información municipal en la palma de tu mano. También vía web: www.municipal-app.example/"+getString(R.string.cod_municipio);
	    sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
	    sendIntent.setType("text/plain");
	    startActivity(Intent.createChooser(sendIntent, "Comparte "+getString(R.string.app_name)));  
	    
				
  		final ProgressDialog ringProgressDialog = new ProgressDialog(this);
  		ringProgressDialog.setMessage("Preparando para compartir"); 
  		ringProgressDialog.setIndeterminate(false);
  		ringProgressDialog.setCancelable(true);
  		ringProgressDialog.show();
   
    	
    }
    
	// The list uses the listener set in updateList; this interface method has an empty body.
	public void onItemClick(AdapterView<?> l, final View v, int position, long id) {

				
	}  

	

	// Each navigation handler calls this, but its body is empty, so the calls have no effect.
	public void vibrar()
	{
		
	}
	
}
