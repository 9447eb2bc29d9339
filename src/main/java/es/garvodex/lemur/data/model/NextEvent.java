/*
 * Holds the next event's name and the falta value, both as received strings.
 */
package es.garvodex.lemur.data.model;

public class NextEvent {
    private String evento;
    private String falta;

    public String getEvento() {
        return evento;
    }

    public String getFalta() {
        return falta;
    }
}
