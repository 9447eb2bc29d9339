package es.garvodex.lemur.principal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.informa.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class about extends AppCompatActivity{

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        // Stays empty if the package lookup fails, so the label then shows only its prefix text.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView version=findViewById(R.id.version);
        version.setText(getString(R.string.t143)+" "+versionName);

        // The year comes from the device clock each time the screen is created.
        Calendar c = new GregorianCalendar();
        int anno_actual = c.get(Calendar.YEAR);

        TextView informacion=findViewById(R.id.informacion);
        // Only the intro string differs between app types: t140 for Garvodex, t141 for any other.
        if (AppSettings.getAppType() == AppSettings.AppType.Garvodex) {
            informacion.setText(getString(R.string.t140)+"\n\n "+getString(R.string.t142)+ anno_actual +" Avisora. Todos los derechos reservados.\n\n www.avisora.example"+"\n");
        }else{
            informacion.setText(getString(R.string.t141)+"\n\n "+getString(R.string.t142)+ anno_actual +" Avisora. Todos los derechos reservados.\n\n www.avisora.example"+"\n");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();//indicaremos que se ha vuelto a renaudar
    }

    public void atras(View view) {
        finish();
    }

    // Opens the service-conditions screen, not a screen named after the method.
    public void go_avisolegal(View view) {
        Intent intent = new Intent(this, condiciones_servicio.class);
        startActivity(intent);
    }
    public void go_politica(View view) {
        Intent intent = new Intent(this, politica_privacidad.class);
        startActivity(intent);
    }
    public void go_condiciones(View view) {
        Intent intent = new Intent(this, condiciones_uso.class);
        startActivity(intent);
    }



}
