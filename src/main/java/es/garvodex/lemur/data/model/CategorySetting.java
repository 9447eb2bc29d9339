package es.garvodex.lemur.data.model;

/**
 * A section of the settings list and whether it is ticked.
 */
public class CategorySetting {
    public String name;
    public boolean chosen;

    public CategorySetting(String name, boolean chosen) {
        this.name = name;
        this.chosen = chosen;
    }
}
