package es.garvodex.lemur.principal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

/**
 * Entry of the mailbox. The profile (buzon_nombre, buzon_apellidos, buzon_email, buzon_telefono in the
 * default preferences) is written by buzon_paso_update_perfil. Without it the form asks for it; with it
 * "inicio" goes on to buzon_paso1 and "inicio_propuesta"/"inicio_consulta" to buzon_propuesta, also once a first
 * profile has been sent.
 */
public class buzon_comprobar_usuario extends InnerAppCompatActivity {

    public String desde;
    private EditText nombre, apellidos, email, telefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        desde = getIntent().getStringExtra("param_desde");
        if (seguir()) {
            return;
        }

        setContentView(R.layout.activity_buzon_comprobar_usuario);
        initToolbar(getString(R.string.buzon_perfil_titulo));
        nombre = findViewById(R.id.nombre);
        apellidos = findViewById(R.id.apellidos);
        email = findViewById(R.id.email);
        telefono = findViewById(R.id.telefono);

        findViewById(R.id.siguiente).setOnClickListener(view -> enviar_perfil(view));
    }

    public void enviar_perfil(View view) {
        for (EditText campo : new EditText[]{nombre, apellidos, email, telefono}) {
            if (campo.getText().toString().trim().isEmpty()) {
                campo.setError(getString(R.string.buzon_campo_obligatorio));
                campo.requestFocus();
                return;
            }
        }

        Intent intent = new Intent(this, buzon_paso_update_perfil.class);
        intent.putExtra("parametro_nombre", nombre.getText().toString().trim());
        intent.putExtra("parametro_apellidos", apellidos.getText().toString().trim());
        intent.putExtra("parametro_email", email.getText().toString().trim());
        intent.putExtra("parametro_telefono", telefono.getText().toString().trim());
        intent.putExtra("param_desde", desde);
        startActivityForResult(intent, 0);
        // "inicio" goes on from buzon_paso_update_perfil itself; a proposal or query comes back here
        if ("inicio".equals(desde)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        seguir();
    }

    /** With a stored profile, goes on with it and finishes; false without one. */
    private boolean seguir() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString("buzon_nombre", "").isEmpty()) {
            return false;
        }
        Intent intent = new Intent(this, "inicio".equals(desde) ? buzon_paso1.class : buzon_propuesta.class);
        intent.putExtra("parametro_nombre", prefs.getString("buzon_nombre", ""));
        intent.putExtra("parametro_apellidos", prefs.getString("buzon_apellidos", ""));
        intent.putExtra("parametro_email", prefs.getString("buzon_email", ""));
        intent.putExtra("parametro_telefono", prefs.getString("buzon_telefono", ""));
        startActivity(intent);
        finish();
        return true;
    }
}
