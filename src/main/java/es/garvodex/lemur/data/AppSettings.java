/*
 * Static settings entry points for the screens and the push service. Notification switches and the
 * language come from the shared preferences, category data from the repository Injector supplies,
 * and business data from a new BusinessesRepository on each call. Each read is wrapped in an
 * RxJava Single and no method here sets a scheduler, so the work runs on the subscribing thread.
 * getExcludedCategories reads the filter switch first and asks the repository only after that.
 */
package es.garvodex.lemur.data;

import android.content.SharedPreferences;

import es.garvodex.lemur.data.local.CategoriesPreferences;
import es.garvodex.lemur.data.model.BusinessSetting;
import es.garvodex.lemur.data.model.CategorySetting;
import es.garvodex.lemur.data.model.NotificationSettings;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.BuildConfig;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The user's settings as the screens and the push service read them. Unset preferences count as
 * the settings screen shows them: notifications, sound and vibration on, filters off, Spanish.
 */
public class AppSettings {

    public enum AppType {
        Garvodex,
        Municipal
    }

    /**
     * One instance shared by all calls, used only to read the category filter switch.
     */
    private static CategoriesPreferences categoriesPreferences = new CategoriesPreferences();

    public static Single<NotificationSettings> getNotificationSettings() {
        // fromCallable delays the read until subscription, so each subscription sees the values
        // stored at that moment.
        return Single.fromCallable(() -> {
            SharedPreferences prefs = Injector.provideSharedPreferences();
            return new NotificationSettings(
                    prefs.getBoolean("enableNotifications", true),
                    prefs.getBoolean("enableSound", true),
                    prefs.getBoolean("enableVibration", true));
        });
    }

    /**
     * The language idiomas stored ("es" when none was chosen).
     */
    public static Single<String> getIdioma() {
        return Single.fromCallable(() ->
                Injector.provideSharedPreferences().getString("idioma_seleccionado", "es"));
    }

    public static Single<Boolean> isChosen(String seccion) {
        return Injector.provideCategoriesRepository().isChosen(seccion);
    }

    /**
     * The excluded sections, applied only while the category filter is on.
     */
    public static Single<List<String>> getExcludedCategories() {
        return categoriesPreferences.isCategoriesFilterEnabled().flatMap(filterEnabled -> {
            // With the filter off, any stored exclusions are ignored: the result is a new empty
            // list and the repository is not asked.
            if (!filterEnabled) {
                return Single.just(new ArrayList<>());
            }
            return Injector.provideCategoriesRepository().getExcludedCategories();
        });
    }

    public static Single<List<CategorySetting>> getCategoriesSettings() {
        return Injector.provideCategoriesRepository().getCategoriesSettings();
    }

    /**
     * Stores as excluded every section that is not ticked.
     */
    public static Single<Boolean> updateCategoriesSettings(List<String> allCategories, Set<String> chosenCategories) {
        // Example: all [A, B, C] with chosen {B} saves [A, C]. Chosen names missing from the full
        // list have no effect, and an empty chosen set excludes every section.
        List<String> excludedCategories = new ArrayList<>(allCategories);
        excludedCategories.removeAll(chosenCategories);
        return Injector.provideCategoriesRepository().saveExcludedCategories(excludedCategories);
    }

    public static Single<Boolean> isBusinessChosen(String codigoComercio) {
        return new BusinessesRepository().isChosen(codigoComercio);
    }

    public static Single<List<String>> getExcludedBusinesses() {
        return new BusinessesRepository().getExcludedBusinesses();
    }

    public static Single<List<BusinessSetting>> getBusinessesSettings() {
        return new BusinessesRepository().getBusinessesSettings();
    }

    public static AppType getAppType() {
        // The match is exact and case-sensitive, so only the flavor garvodex gives Garvodex and
        // every other flavor gives Municipal.
        return BuildConfig.FLAVOR.equals("garvodex") ? AppType.Garvodex : AppType.Municipal;
    }
}
