package es.garvodex.lemur.data.remote;

import java.util.List;

/**
 * Gson wrapper of the web service's answers: {"items": [...]}.
 */
public class ApiResponse<T> {
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
