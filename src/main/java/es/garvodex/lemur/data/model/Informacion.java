/*
 * Holds the one text item that InformacionRemoteDataSource returns for a town.
 */
package es.garvodex.lemur.data.model;

public class Informacion {
    private String text;

    public String getText() {
        return text;
    }
}
