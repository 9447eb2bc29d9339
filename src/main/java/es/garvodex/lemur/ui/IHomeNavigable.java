package es.garvodex.lemur.ui;

/**
 * A section shown in the home: it may consume Back and reloads on refresh.
 */
public interface IHomeNavigable {

    void refresh();

    boolean handleBack();
}
