/*
 * Holds the town's module configuration, which ModulosRemoteDataSource decodes with Gson from the
 * first item of modulos.php. Gson sets each private field from the JSON key with the same name, so
 * renaming a field leaves it null without any error. Every value is a String, including those that
 * look like switches, so callers compare text rather than booleans. There are no setters, and each
 * getter returns its raw value.
 */
package es.garvodex.lemur.data.model;

public class ModulosConfiguration {
    private String menuAppEncabezado1;
    private String menuAppEncabezado2;
    private String menuAppEncabezado3;
    private String municipio;
    private String buzon;
    private String buzonBtn;
    private String avisoEventos;
    private String socialBtn;
    private String idiomas;
    private String gl;
    private String va;
    private String ca;
    private String eu;
    private String at;
    private String eventos;
    private String descubre;
    private String farmacia;
    private String autobuses;
    private String comercios;
    private String asistente;
    private String menucomedor;

    /**
     * A key that is absent from the JSON leaves its field null, so any getter here can return
     * null.
     */
    public String getMenuAppEncabezado1() {
        return menuAppEncabezado1;
    }

    public String getMenuAppEncabezado2() {
        return menuAppEncabezado2;
    }

    public String getMenuAppEncabezado3() {
        return menuAppEncabezado3;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getBuzon() {
        return buzon;
    }

    public String getBuzonBtn() {
        return buzonBtn;
    }

    public String getAvisoEventos() {
        return avisoEventos;
    }

    public String getSocialBtn() {
        return socialBtn;
    }

    public String getIdiomas() {
        return idiomas;
    }

    public String getGl() {
        return gl;
    }

    public String getVa() {
        return va;
    }

    public String getCa() {
        return ca;
    }

    public String getEu() {
        return eu;
    }

    public String getAt() {
        return at;
    }

    public String getEventos() {
        return eventos;
    }

    public String getDescubre() {
        return descubre;
    }

    public String getFarmacia() {
        return farmacia;
    }

    public String getAutobuses() {
        return autobuses;
    }

    public String getComercios() {
        return comercios;
    }

    public String getAsistente() {
        return asistente;
    }

    public String getMenucomedor() {
        return menucomedor;
    }
}
