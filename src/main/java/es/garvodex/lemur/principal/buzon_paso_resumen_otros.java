/*
 * Shows the same read-only submission summary and hand-off to buzon_insertar_aviso as
 * buzon_paso_resumen, but inflates activity_buzon_paso_resumen_otros. onCreate copies the report
 * and contact values from the intent extras into fields. It then fetches the photo from the server
 * using the town code and image name, and fills the labels. enviar forwards those fields, with the
 * description read back from its label, and closes the screen. The button handlers read state that
 * onCreate set, so onCreate must run first.
 */
package es.garvodex.lemur.principal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class buzon_paso_resumen_otros extends InnerAppCompatActivity {
    private TextView titulo1;

    /**
     * Copies of the incoming extras; keys missing from the intent stay null and are forwarded as
     * null by enviar.
     */
    public String nombre_imagen, nombre_direccion, nombre_categoria, nombre_detalle, nombre_picturePath, nombre_pasado, apellidos_pasado, email_pasado, telefono_pasado;
    public String aux_detalle, detalle_text;
    private EditText detalle;
    public ImageView mImageView;
    /**
     * Bound in onCreate; the text in descripcion_valor becomes the description passed on by
     * enviar.
     */
    public TextView categoria_valor, descripcion_valor, ubicacion_valor, nombre_valor,telefono_valor, email_valor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzon_paso_resumen_otros);
        initToolbar(getString(R.string.t61));
        // The intent must carry an extras bundle: getExtras() is null otherwise and the reads
        // below throw NullPointerException.
        Bundle extras = getIntent().getExtras();
        nombre_imagen  = extras.getString("param_nombre_imagen");
        nombre_direccion  = extras.getString("param_nombre_direccion");
        nombre_categoria  = extras.getString("param_nombre_categoria");
        nombre_detalle  = extras.getString("param_nombre_detalle");
        nombre_picturePath  = extras.getString("param_nombre_picturePath");
        nombre_pasado = extras.getString("param_nombre");
        apellidos_pasado = extras.getString("param_apellidos");
        email_pasado = extras.getString("param_email");
        telefono_pasado = extras.getString("param_telefono");

        String cadena= getString(R.string.cod_municipio);
        // Photo URL built from the cod_municipio string resource and the file name; with an empty
        // name the path stops at the town folder.
        String urlhttp="http://www.buzon-municipal.example/buzon/archivos/"+cadena+"/"+nombre_imagen;
        SmartImageView photoSmartImageView = findViewById(R.id.imagen);
        photoSmartImageView.setImageUrl(urlhttp);

        String descripcion_sin_acento="";

        // reinterpret the Latin-1 bytes of the description as UTF-8
        try{
            // Example: "Ã±" encodes under ISO-8859-1 to the bytes C3 B1, which decode as UTF-8 to
            // "ñ"; a null description throws here, since only the encoding exception is caught.
            descripcion_sin_acento= new String(nombre_detalle.getBytes("ISO-8859-1"),"UTF-8");
        }catch (UnsupportedEncodingException e1) {
            descripcion_sin_acento = null;
            e1.printStackTrace();
        }

        categoria_valor = findViewById(R.id.categoria_valor);
        descripcion_valor = findViewById(R.id.descripcion_valor);
        ubicacion_valor  = findViewById(R.id.ubicacion_valor);
        nombre_valor = findViewById(R.id.nombre_valor);
        telefono_valor = findViewById(R.id.telefono_valor);
        email_valor = findViewById(R.id.email_valor);

        categoria_valor.setText(nombre_categoria);
        descripcion_valor.setText(descripcion_sin_acento);
        // A missing name or surname shows up as the literal "null" after concatenation.
        nombre_valor.setText(nombre_pasado+" "+apellidos_pasado);
        telefono_valor.setText(telefono_pasado);
        email_valor.setText(email_pasado);
        // The placeholder is written back into the field, so it is displayed and forwarded in
        // place of a null address.
        if (nombre_direccion==null) {nombre_direccion= "No se ha incluido ninguna direcci\u00ef\u00bf\u00bdn";}
        ubicacion_valor.setText(nombre_direccion);

        if (nombre_imagen.isEmpty()) { }

        // Only the send button is hooked up in code; the other View-taking handlers keep the
        // click-listener signature.
        findViewById(R.id.enviar).setOnClickListener(view ->  enviar(view));

    }

    public void enviar(View view) {
        vibrar();
        // Each value is sent under the key it was read from, keeping the extras contract of
        // buzon_insertar_aviso unchanged.
        Intent buzon_paso2= new Intent(this,buzon_insertar_aviso.class);
        buzon_paso2.putExtra("param_nombre_imagen",nombre_imagen);
        buzon_paso2.putExtra("param_nombre_direccion",nombre_direccion);
        buzon_paso2.putExtra("param_nombre_categoria",nombre_categoria);
        // Forwards what the label shows, which is the re-decoded description rather than the
        // original extra.
        buzon_paso2.putExtra("param_nombre_detalle",descripcion_valor.getText().toString());
        buzon_paso2.putExtra("param_nombre_picturePath",nombre_picturePath);

        buzon_paso2.putExtra("param_nombre",nombre_pasado);
        buzon_paso2.putExtra("param_apellidos",apellidos_pasado);
        buzon_paso2.putExtra("param_email",email_pasado);
        buzon_paso2.putExtra("param_telefono",telefono_pasado);
        // CLEAR_TOP removes activities above an existing buzon_insertar_aviso in the task;
        // finishing afterwards keeps this summary off the back stack.
        buzon_paso2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(buzon_paso2);
        finish();
    }



    /**
     * Shows every field that enviar would pass, separated by newlines, as a toast.
     */
    public void test(View view) {
        vibrar();
        Toast.makeText(this,
                nombre_imagen +"\n"+
                        nombre_direccion +"\n"+
                        nombre_categoria +"\n"+
                        descripcion_valor.getText().toString() +"\n"+
                        nombre_pasado +"\n"+
                        apellidos_pasado +"\n"+
                        telefono_pasado +"\n"+
                        email_pasado +"\n"
                , 5).show();
    }


    /**
     * Leaves without sending, back to the previous activity.
     */
    public void atras(View view) { finish(); }

    public void vibrar() {
    }


}
