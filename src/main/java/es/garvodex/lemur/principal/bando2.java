package es.garvodex.lemur.principal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import es.garvodex.lemur.device.GarvodexVibrator;
import es.garvodex.lemur.device.EncodingHelper;
import es.garvodex.lemur.device.ShareUtils;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

import java.io.UnsupportedEncodingException;

public class bando2 extends InnerAppCompatActivity {

    public String bando;
    public String resultado_url;
    public String url_imagen;
    public String inicio_text;
    /**
     * Both cases of each extension are listed because indexOf is case-sensitive; ".Jpg" or ".Pdf"
     * match nothing.
     */
    public String final_text_jpg,final_text_png,final_text_JPG,final_text_PNG,final_text_PDF,final_text_pdf,final_text_GIF,final_text_gif,final_text_JPEG,final_text_jpeg,final_text_DOC,final_text_doc,final_text_DOCX,final_text_docx,final_text_XLS,final_text_xls,final_text_XLSX,final_text_xlsx;
    public String titulo,seccion, fecha;
    /** Where the extension of the attachment link in resultado_url lies in bando, or -1 before one is found. */
    private int fin_url = -1;
    private FloatingActionsMenu floatingActionsMenu;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bando2);

        floatingActionsMenu = findViewById(R.id.menu_fab);

        // Any value other than exactly "si" hides the share menu, and the share listeners below
        // are then never attached.
        if(modulos.social_btn.equals("si")){
            floatingActionsMenu.setVisibility( View.VISIBLE);

        }
        else floatingActionsMenu.setVisibility( View.GONE);

        TextView texto = findViewById(R.id.bando);
        TextView section = findViewById(R.id.seccion);
        TextView fecha_view = findViewById(R.id.fecha);
        // Extras are assumed present; a missing bundle or a missing "param_bando" makes the
        // indexOf calls below throw.
        Bundle extras = getIntent().getExtras();
        final WebView mWebView = findViewById(R.id.webView);
        final WebView mWebView2 = findViewById(R.id.webView2);
        bando = extras.getString("param_bando");
        titulo = extras.getString("param_titulo");
        seccion= extras.getString("param_seccion");
        //recibimos la fecha
        fecha = extras.getString("param_fecha");

        //PARAMETROS PARA DETERMINAR EL TIPO DE TEXTO
        final int keyStart = bando.indexOf("<");
        // Any '<' and any '>' anywhere, in either order, make the text be rendered as HTML.
        final int keyEnd = bando.indexOf(">");
        if(keyStart != -1 && keyEnd != -1)
        {
            texto.setText(Html.fromHtml(bando));

        }
        else{
            texto.setText(bando);

        }

        initToolbar(titulo);

        section.setText(seccion);
        fecha_view.setText(fecha);


        inicio_text = "http://www.avisora.example/archivos/";
        final_text_jpg = ".jpg";
        final_text_png = ".png";
        final_text_JPG = ".JPG";
        final_text_PNG = ".PNG";
        final_text_PDF = ".PDF";
        final_text_pdf = ".pdf";
        final_text_GIF = ".GIF";
        final_text_gif = ".gif";
        final_text_JPEG = ".JPEG";
        final_text_jpeg = ".jpeg";
        final_text_DOC = ".DOC";
        final_text_doc = ".doc";
        final_text_DOCX = ".DOCX";
        final_text_docx = ".docx";
        final_text_XLS = ".XLS";
        final_text_xls = ".xls";
        final_text_XLSX = ".XLSX";
        final_text_xlsx = ".xlsx";

        // An attachment link is only recognised when it starts with the archive prefix and an
        // image extension follows it.
        if(bando.indexOf(inicio_text) > - 1 && (fin(final_text_jpg) > - 1 || fin(final_text_png) > - 1 || fin(final_text_PNG) > - 1 || fin(final_text_JPG) > - 1 || fin(final_text_gif) > - 1 || fin(final_text_GIF) > - 1 || fin(final_text_jpeg) > - 1 || fin(final_text_JPEG) > - 1))
        {
            // The link ends at the first image extension after the prefix, whichever it is.
            enlace(final_text_jpg);
            enlace(final_text_png);
            enlace(final_text_JPG);
            enlace(final_text_PNG);
            enlace(final_text_gif);
            enlace(final_text_GIF);
            enlace(final_text_jpeg);
            enlace(final_text_JPEG);

            mWebView.setVisibility(View.VISIBLE);
            // Recodifica la URL: bytes UTF-8 leídos como UTF-8
            try {
                // The URL is unchanged, a non-ASCII character such as 'ñ' included.
                resultado_url = new String(resultado_url.getBytes("UTF-8"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On failure the URL becomes null, and String.valueOf below then emits the text
                // "null" as the link.
                resultado_url = null;
            }

            final WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            //La imagen aparecerá al principio
            final String urlImagenHtml = TextUtils.htmlEncode(String.valueOf(resultado_url));
            // The URL is HTML-escaped because it is placed inside single-quoted attributes. A null
            // base URL gives the page no origin of its own.
            mWebView.loadDataWithBaseURL(null, "<img src='http://www.avisora.example/images/link.png'><a style='text-decoration:none; color:#088389' href='"+urlImagenHtml+"'> "+getString(R.string.t130)+"</a><br><br><img src='" + urlImagenHtml + "' width='" + "auto" + "' height='" + "auto" + "' style='border: none; max-width:100%;'/>", "text/html", "utf-8", null);

            //Quito la ruta de la imagen del campo BANDO
            String filtro_imagen = "Archivo adjunto: " + resultado_url;
            // The strip only matches when the text holds "Archivo adjunto: " followed by exactly
            // the URL; otherwise the text is left unchanged.
            bando = bando.replace(filtro_imagen,"");

            //Muestro el nuevo texto en el campo BANDO sin la ruta
            if(keyStart != -1 && keyEnd != -1)
            {
                texto.setText(Html.fromHtml(bando));
            }
            else{
                texto.setText(bando);
            }

        }

//Final IMAGEN


//INICIO DOCUMENTOS

        if(bando.indexOf(inicio_text) > - 1 && (fin(final_text_PDF) > - 1 || fin(final_text_pdf) > - 1 || fin(final_text_doc) > - 1 || fin(final_text_DOC) > - 1 || fin(final_text_docx) > - 1 || fin(final_text_DOCX) > - 1 || fin(final_text_xls) > - 1 || fin(final_text_XLS) > - 1 || fin(final_text_xlsx) > - 1 || fin(final_text_XLSX) > - 1))
        {
            // Checked against the text already stripped of the image link. As with images, the
            // first extension after the prefix ends the link, and "docx" also matches ".doc",
            // giving the longer match.
            fin_url = -1;
            enlace(final_text_pdf);
            enlace(final_text_PDF);
            enlace(final_text_doc);
            enlace(final_text_DOC);
            enlace(final_text_docx);
            enlace(final_text_DOCX);
            enlace(final_text_xls);
            enlace(final_text_XLS);
            enlace(final_text_xlsx);
            enlace(final_text_XLSX);

            mWebView2.setVisibility(View.VISIBLE);
            // Recodifica la URL: bytes del juego por defecto leídos como UTF-8
            byte[] bytes_url = resultado_url.getBytes();
            try {resultado_url = new String(bytes_url, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace(); resultado_url = null;}

            //URL DE GOOGLE
            final String urlDocumentoHtml = TextUtils.htmlEncode(String.valueOf(resultado_url));
            // The document is shown through the external viewer, which fetches the URL itself, so
            // the file must be publicly reachable.
            String htmlText = "<img src='http://www.avisora.example/images/link.png'><a style='text-decoration:none; color:#088389' href='"+urlDocumentoHtml+"'> "+getString(R.string.t131)+"</a><br><br><iframe src='http://docs.google.com/gview?embedded=true&url="+urlDocumentoHtml+"' width='100%' height='100%' style='border: none;'></iframe>";

            // Same default-charset round trip as above, applied to the whole page before loading.
            byte[] bytes_html = htmlText.getBytes();
            try {htmlText = new String(bytes_html, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace(); htmlText = null;}
            String mimeType = "text/html";
            String encoding = "utf-8";

            final WebSettings webSettings2 = mWebView2.getSettings();
            webSettings2.setJavaScriptEnabled(true);

            webSettings2.setPluginState(WebSettings.PluginState.ON);
            webSettings2.setAllowFileAccess(true);
            mWebView2.setVerticalScrollBarEnabled(true);
            mWebView2.loadDataWithBaseURL(null,htmlText,mimeType,encoding,null);

            //Quito la ruta del archivo del campo BANDO
            String filtro_documento = "Archivo adjunto: " + resultado_url;
            bando = bando.replace(filtro_documento,"");

            //Muestro el nuevo texto en el campo BANDO sin la ruta
            if(keyStart != -1 && keyEnd != -1)
            {
                texto.setText(Html.fromHtml(bando));
            }
            else{
                texto.setText(bando);
            }

            ScrollView sv=findViewById(R.id.mi_scroll);
            // Jumps back to the top so the text is visible after the iframe has been laid out.
            sv.smoothScrollTo(0, 0);
        }



//FINAL DOCUMENTOS

        // Share --------------------------------------

        if(modulos.social_btn.equals("si")){

            // The share link depends on "param_id" from the intent; if it is missing, the text
            // "null" is sent as the id.
            final String url = "http://www.avisora.example/comunicado.php?id="+getIntent().getStringExtra("param_id")+"&cod_municipio="+getApplicationContext().getString(R.string.cod_municipio);

            final String mensaje = EncodingHelper.toUtf8("Te puede interesar: " + url);
            // Sharing. Whatsapp.
            final View whatsapp = findViewById(R.id.fabWhatsapp);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ShareUtils.shareWhatsapp(bando2.this, mensaje, null);
                    floatingActionsMenu.collapse();
                }
            });
            // Sharing. Facebook.
            final View facebook = findViewById(R.id.fabFacebook);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    GarvodexVibrator.vibrate();
                    ShareUtils.shareFacebook(bando2.this, "Mira este comunicado de avisora",EncodingHelper.toUtf8(url));
                    floatingActionsMenu.collapse();
                }
            });

            // Sharing. Twitter.
            final View twitter = findViewById(R.id.fabTwitter);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This link puts the parameters in the other order from the one shared to the
                    // other networks.
                    ShareUtils.shareTwitter(bando2.this,
                            getString(R.string.app_name)+":",
                            "http://www.avisora.example/comunicado.php?cod_municipio="+getApplicationContext().getString(R.string.cod_municipio)+"&id="+getIntent().getStringExtra("param_id"),
                            "Avisora","#avisora");
                    floatingActionsMenu.collapse();
                }
            });

        }


    }


    /**
     * Takes as resultado_url the link that ends with extension, from the last archive prefix before the
     * extension's first occurrence after the first prefix. A link already taken that ends at an earlier extension
     * stays; a longer extension at the same place (".docx" after ".doc") replaces it.
     */
    private void enlace(String extension) {
        int fin = fin(extension);
        if (fin > -1 && (fin_url < 0 || fin <= fin_url)) {
            fin_url = fin;
            resultado_url = bando.substring(bando.lastIndexOf(inicio_text, fin), fin + extension.length());
        }
    }

    /** Where extension first occurs after the archive prefix, which the callers have found in bando, or -1. */
    private int fin(String extension) {
        return bando.indexOf(extension, bando.indexOf(inicio_text));
    }

    /**
     * CLEAR_TOP with NEW_TASK removes activities above an existing instance of opciones in the
     * task.
     */
    public void opciones(View view){

        Intent intent = new Intent(this, opciones.class);
        //para poder borrar las actividades anteriores
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // This passes bando with the attachment text already removed.
        intent.putExtra("param_bando",bando);
        intent.putExtra("param_titulo",titulo);
        intent.putExtra("param_seccion",seccion);
        startActivity(intent);
    }

    public void ver_imagen(View view){
        // resultado_url is only set when an attachment was found; with none, or after a failed
        // re-encode, Uri.parse gets null.
        Uri uri = Uri.parse(resultado_url);

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    public void atras(View view) {
        finish();
    }

    public void bloquear_scroll(View view) {
        Toast.makeText(getBaseContext(), "Click en webview2", Toast.LENGTH_LONG).show();


    }

    @Override
    public void onBackPressed() {
        // Back closes an open share menu first and only leaves the screen on a second press.
        if (floatingActionsMenu.isExpanded())
            floatingActionsMenu.collapse();
        else super.onBackPressed();
    }
}
