package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

import java.io.UnsupportedEncodingException;

/**
 * The incidence: a category, a description of at least 10 characters and an address, then its
 * summary (buzon_paso_resumen, or buzon_paso_resumen_otros for the category "Otros"). No photo is
 * taken: the image name and path go empty.
 */
public class buzon_paso1 extends InnerAppCompatActivity {

    public String aux_detalle, nombre_pasado, apellidos_pasado, email_pasado, telefono_pasado;
    private Spinner categoria;
    private EditText detalle, direccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzon_paso1);
        initToolbar(getString(R.string.buzon_incidencia_titulo));

        Bundle extras = getIntent().getExtras();
        nombre_pasado = extras.getString("parametro_nombre");
        apellidos_pasado = extras.getString("parametro_apellidos");
        email_pasado = extras.getString("parametro_email");
        telefono_pasado = extras.getString("parametro_telefono");

        categoria = (Spinner) findViewById(R.id.categoria);
        categoria.setAdapter(ArrayAdapter.createFromResource(this, R.array.buzon_categorias, android.R.layout.simple_spinner_dropdown_item));
        detalle = (EditText) findViewById(R.id.detalle);
        direccion = (EditText) findViewById(R.id.direccion);

        findViewById(R.id.siguiente).setOnClickListener(view -> go_resumen(view));
    }

    public void go_resumen(View view) {
        if (detalle.length() < 10) {
            Toast.makeText(getBaseContext(), getString(R.string.t57), Toast.LENGTH_LONG).show();
            return;
        }

        // the summary reads the description back from ISO-8859-1 to UTF-8
        aux_detalle = null;
        try {
            aux_detalle = new String(detalle.getText().toString().getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String nombre_categoria = categoria.getSelectedItem().toString();
        // an empty address goes as null: the summary then shows its own "no address" text
        String nombre_direccion = direccion.getText().toString().trim();
        if (nombre_direccion.isEmpty()) nombre_direccion = null;

        Intent intent = new Intent(this, nombre_categoria.equals("Otros") ? buzon_paso_resumen_otros.class : buzon_paso_resumen.class);
        intent.putExtra("param_nombre_imagen", "");
        intent.putExtra("param_nombre_direccion", nombre_direccion);
        intent.putExtra("param_nombre_categoria", nombre_categoria);
        intent.putExtra("param_nombre_detalle", aux_detalle);
        intent.putExtra("param_nombre_picturePath", "");
        intent.putExtra("param_nombre", nombre_pasado);
        intent.putExtra("param_apellidos", apellidos_pasado);
        intent.putExtra("param_email", email_pasado);
        intent.putExtra("param_telefono", telefono_pasado);
        startActivity(intent);
    }
}
