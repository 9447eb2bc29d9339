/*
 * Read-only record of one shop, filled by Gson in BusinessRemoteDataSource. Each field name must
 * match its JSON key exactly, and a key that is absent leaves its field null. Because it
 * implements Serializable, Java serialization can write out a whole instance.
 */
package es.garvodex.lemur.data.model;

import java.io.Serializable;

public class Business implements Serializable {
    private String codigo_comercio;
    private String nombre_comercio;
    private String descripcion;
    private String direccion;
    private String telefono;
    private String email;
    private String web;
    private String horario;

    public String getCodigo_comercio() {
        return codigo_comercio;
    }

    public String getNombre_comercio() {
        return nombre_comercio;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }

    public String getHorario() {
        return horario;
    }
}
