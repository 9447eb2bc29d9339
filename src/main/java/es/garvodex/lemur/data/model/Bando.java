/*
 * Read-only holder for one notice. It has no constructor arguments or setters, so its six String
 * fields can only be filled by reflection, as Gson does.
 */
package es.garvodex.lemur.data.model;

public class Bando {
    private String bando;
    private String titulo;
    private String seccion;
    private String fecha;
    private String id;
    private String contador;

    public String getBando() {
        return bando;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSeccion() {
        return seccion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getId() {
        return id;
    }

    public String getContador() {
        return contador;
    }
}
