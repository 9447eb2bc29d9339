package es.garvodex.lemur.data.remote;

/**
 * Handed out by Injector.provideService(); no caller uses a member of it.
 */
public interface ApiService {
}
