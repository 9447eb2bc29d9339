package es.garvodex.lemur.data.model;

/**
 * A shop of the settings list and whether it is ticked.
 */
public class BusinessSetting {
    public String codigo_comercio;
    public String nombre_comercio;
    public boolean chosen;

    public BusinessSetting(String codigo_comercio, String nombre_comercio, boolean chosen) {
        this.codigo_comercio = codigo_comercio;
        this.nombre_comercio = nombre_comercio;
        this.chosen = chosen;
    }
}
