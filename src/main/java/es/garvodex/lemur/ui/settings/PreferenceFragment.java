/*
 * Builds the settings screen and wires its dependent preferences: the notification switch enables
 * vibration and sound, and each filter switch enables its multi-select list. The resource with or
 * without businesses is picked from modulos.comercios, so the business preferences may be absent.
 * Category and business names load asynchronously from AppSettings; each list stays disabled until
 * its load succeeds and its switch is on, tracked by the categoriesGot and businessGot flags.
 * Category selections are written back through AppSettings, and pending loads are cleared when the
 * fragment is destroyed.
 */
package es.garvodex.lemur.ui.settings;

import android.os.Bundle;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.model.BusinessSetting;
import es.garvodex.lemur.data.model.CategorySetting;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.modulos;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PreferenceFragment extends PreferenceFragmentCompat{

    /**
     * Full category name list from the last successful load; null until then, and passed along
     * with the chosen names when a category selection is saved.
     */
    private List<String> allCategories;

    /**
     * Set true once the matching list has been filled; the switch listeners combine it with the
     * new switch value, so turning a switch on cannot enable a list before it has entries.
     */
    private boolean categoriesGot = false;
    private boolean businessGot = false;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    SwitchPreferenceCompat enableNotifications;
    CheckBoxPreference enableVibration;
    CheckBoxPreference enableSound;
    SwitchPreferenceCompat filterByCategories;
    MultiSelectListPreference categoriesListDialog;
    SwitchPreferenceCompat filterBusiness;
    MultiSelectListPreference businessListDialog;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Only the exact value "si" picks the business resource; with the other one
        // businessListDialog may be missing, which initBusinessesPreferences allows for.
        if(modulos.comercios.equals("si"))
            addPreferencesFromResource(R.xml.app_preferences);
        else
            addPreferencesFromResource(R.xml.app_preferences_without_businesses);


        // findPreferences must run first, since each init method dereferences the fields it fills.
        findPreferences();
        initNotificationsPreferences();
        initCategoriesPreferences();
        initBusinessesPreferences();
    }

    private void initNotificationsPreferences() {
        // Initial enabled state mirrors the stored switch; the listener then gets the new Boolean
        // before it is saved, and returning true accepts it.
        enableVibration.setEnabled(enableNotifications.isChecked());
        enableSound.setEnabled(enableNotifications.isChecked());
        enableNotifications.setOnPreferenceChangeListener((preference, newValue) -> {
            enableVibration.setEnabled((boolean) newValue);
            enableSound.setEnabled((boolean)newValue);
            return true;
        });
    }

    private void initCategoriesPreferences() {
        categoriesListDialog.setEnabled(filterByCategories.isChecked());
        filterByCategories.setOnPreferenceChangeListener((preference, newValue) -> {
            // Turning the switch on before the load finishes leaves the list disabled; onSuccess
            // enables it later if the switch is still on.
            categoriesListDialog.setEnabled((boolean)newValue && categoriesGot);
            return true;
        });

        //  Asumimos que no se ha cargado.
        categoriesListDialog.setEnabled(false);

        // The mapping splits the settings into all names and chosen names; e.g. A (chosen), B, C
        // (chosen) gives ([A, B, C], [A, C]).
        subscriptions.add(
            AppSettings.getCategoriesSettings()
            .map(categorySettings -> {
                List<String> nombreCategorias = new ArrayList<>();
                List<String> nombreCategoriasSeleccionadas = new ArrayList<>();

                for (CategorySetting categorySetting : categorySettings) {
                    nombreCategorias.add(categorySetting.name);
                    if (categorySetting.chosen) {
                        nombreCategoriasSeleccionadas.add(categorySetting.name);
                    }
                }

                return Pair.create(nombreCategorias, nombreCategoriasSeleccionadas);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<Pair<List<String>, List<String>>>() {
                @Override
                public void onSuccess(Pair<List<String>, List<String>> list) {
                    categoriesGot = true;
                    allCategories = list.first;
                    // Names serve as both labels and stored values, so the selected set saved
                    // later holds category names.
                    String[] categoriasNombres = allCategories.toArray(new String[]{});
                    categoriesListDialog.setEntries(categoriasNombres);
                    categoriesListDialog.setEntryValues(categoriasNombres);
                    categoriesListDialog.setValues(new HashSet<>(list.second));

                    if(filterByCategories.isChecked()){
                        categoriesListDialog.setEnabled(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // isAdded stops a toast from being shown once the fragment has left its
                    // activity.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "Ha ocurrido un error obteniendo las categorï¿½as", Toast.LENGTH_SHORT).show();
                    }
                }
            })
        );

        // The listener sees the new set before it is stored; the update is fired without waiting
        // for its result, and returning true lets the preference keep the new selection.
        categoriesListDialog.setOnPreferenceChangeListener((preference, newValue) -> {
            AppSettings.updateCategoriesSettings(allCategories, (HashSet)newValue)
                .subscribe();

            return true;
        });
    }

    private void initBusinessesPreferences() {
        // Null when the loaded resource has no businessListDialog; then none of the business
        // wiring runs and filterBusiness is left untouched.
        if (businessListDialog != null) {
            businessListDialog.setEnabled(filterBusiness.isChecked());
            filterBusiness.setOnPreferenceChangeListener((preference, newValue) -> {
                businessListDialog.setEnabled((boolean) newValue && businessGot);
                return true;
            });

            //  Asumimos que no se ha cargado.
            businessListDialog.setEnabled(false);
            subscriptions.add(
                AppSettings.getBusinessesSettings()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(settingsList -> {
                        List<String> nombresComerciosSeleccionados = new ArrayList<>();
                        List<String> nombresComerciosTodos = new ArrayList<>();

                        for (BusinessSetting businessSetting : settingsList) {
                            nombresComerciosTodos.add(businessSetting.nombre_comercio);

                            if (businessSetting.chosen) {
                                nombresComerciosSeleccionados.add(businessSetting.nombre_comercio);
                            }
                        }

                        return Pair.create(nombresComerciosTodos, nombresComerciosSeleccionados);
                    })
                    .subscribe(
                        listas->{
                            businessGot = true;

                            //aqui tengo ambas listas, asi que las pongo

                            final String[] comerciosNombres = listas.first.toArray(new String[0]);
                            businessListDialog.setEntries(comerciosNombres);
                            businessListDialog.setEntryValues(comerciosNombres);
                            businessListDialog.setValues(new HashSet<>(listas.second));

                            if(filterBusiness.isChecked()){
                                businessListDialog.setEnabled(true);
                            }
                        },
                        e->{
                            Log.e("settings", "error comercios", e);
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    )
            );
        }
    }

    private void findPreferences() {
        // Each key must exist in the loaded XML resource; only businessListDialog is checked for
        // null afterwards.
        enableNotifications = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enableNotifications");
        enableVibration = (CheckBoxPreference) getPreferenceManager().findPreference("enableVibration");
        enableSound = (CheckBoxPreference) getPreferenceManager().findPreference("enableSound");
        filterByCategories = (SwitchPreferenceCompat) getPreferenceManager().findPreference("filterByCategories");
        categoriesListDialog = (MultiSelectListPreference) getPreferenceManager().findPreference("categoriesListDialog");
        filterBusiness = (SwitchPreferenceCompat) getPreferenceManager().findPreference("filterBusiness");
        businessListDialog = (MultiSelectListPreference) getPreferenceManager().findPreference("businessListDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing cancels pending loads so their callbacks do not touch preferences after
        // destruction.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }
}
