/*
 * Read-only holder of one agenda entry. The day, hour and month arrive as separate strings and are
 * kept as received, so any date work must parse them first.
 */
package es.garvodex.lemur.data.model;

public class Event {
    private String mititulo;
    private String descripcion;
    private String dia;
    private String hora;
    private String mes;
    private String seccion;

    public String getMititulo() {
        return mititulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDia() {
        return dia;
    }

    public String getHora() {
        return hora;
    }

    public String getMes() {
        return mes;
    }

    public String getSeccion() {
        return seccion;
    }
}
