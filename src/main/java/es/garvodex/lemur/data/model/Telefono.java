/*
 * Holds one phone entry from telefonos.php: a concept label and its number as text.
 */
package es.garvodex.lemur.data.model;

public class Telefono {
    private String concepto;
    private String telefono;

    public String getConcepto() {
        return concepto;
    }

    public String getTelefono() {
        return telefono;
    }
}
