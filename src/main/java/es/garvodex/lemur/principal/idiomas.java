/*
 * Language picker: it reveals the optional language buttons that modulos flags enable. Each
 * language handler saves a two-letter code under idioma_seleccionado in the default shared
 * preferences, closes this screen and restarts modulos at the top of its task.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import es.garvodex.lemur.informa.R;

public class idiomas extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.idiomas);
		
		// An optional button is made visible only when modulos.idiomas is "si" and that language's
		// own flag is also "si"; otherwise it keeps the visibility set in the layout.
		if(modulos.idiomas.equals("si"))
		{


			if(modulos.gl.equals("si")) {findViewById(R.id.gallego).setVisibility(View.VISIBLE);}
			if(modulos.va.equals("si")) {findViewById(R.id.valenciano).setVisibility(View.VISIBLE);}
			if(modulos.ca.equals("si")) {findViewById(R.id.catalan).setVisibility(View.VISIBLE);}

			if(modulos.eu.equals("si")) {findViewById(R.id.euskera).setVisibility(View.VISIBLE);}
			if(modulos.at.equals("si")) {findViewById(R.id.asturiano).setVisibility(View.VISIBLE);}

		}
      
      // Listeners are attached whether or not a button is visible; a button left hidden cannot be
      // tapped.
      findViewById(R.id.castellano).setOnClickListener(view -> castellano(view));
      findViewById(R.id.gallego).setOnClickListener(view -> gallego(view));
      findViewById(R.id.valenciano).setOnClickListener(view -> valenciano(view));
      findViewById(R.id.catalan).setOnClickListener(view -> catalan(view));
      findViewById(R.id.euskera).setOnClickListener(view -> euskera(view));

		}
	
	public void cerrar(View view){
		vibrar();
        
		finish();
    }
	
	public void castellano(View view){
		// finish only schedules the screen to close, so the save and restart below still run.
		finish();
		
		vibrar();
		
		// commit writes synchronously, so the code is stored before modulos starts.
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit(); 
		editor.putString("idioma_seleccionado", "es");  
		editor.commit();
		
		
		Intent i = new Intent(this, modulos.class);
		 
		 // To clean up all activities
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 startActivity(i);

    }
	
	
	/**
	 * Follows the same steps as castellano, storing gl.
	 */
	public void gallego(View view){
		finish();
		
		vibrar();
		
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit(); 
		editor.putString("idioma_seleccionado", "gl");  
		editor.commit();
		
		
		Intent i = new Intent(this, modulos.class);
		 
		 // To clean up all activities
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 startActivity(i);
        
    }
	
	/**
	 * Follows the same steps as castellano, storing va.
	 */
	public void valenciano(View view){
		finish();
		
		
		vibrar();
        
	
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit(); 
		editor.putString("idioma_seleccionado", "va");  
		editor.commit();
		
		
		Intent i = new Intent(this, modulos.class);
		 
		 // To clean up all activities
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 startActivity(i);
        
    }
	
	/**
	 * Follows the same steps as castellano, storing ca.
	 */
	public void catalan(View view){
		finish();
		vibrar();
        
	
		
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit(); 
		editor.putString("idioma_seleccionado", "ca");  
		editor.commit();
		
		
		Intent i = new Intent(this, modulos.class);
		 
		 // To clean up all activities
		 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 
		 startActivity(i);
        
    }

	/**
	 * Follows the same steps as castellano, storing eu.
	 */
	public void euskera(View view){
		finish();
		vibrar();

		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("idioma_seleccionado", "eu");
		editor.commit();

		Intent i = new Intent(this, modulos.class);

		// To clean up all activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);

	}

	/**
	 * Follows the same steps as castellano, storing at.
	 */
	public void asturiano(View view){
		finish();
		vibrar();

		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("idioma_seleccionado", "at");
		editor.commit();

		Intent i = new Intent(this, modulos.class);

		// To clean up all activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);

	}
	
	/**
	 * Its body is empty, so the calls in each handler have no effect.
	 */
	public void vibrar()
	{
		
	}
}
