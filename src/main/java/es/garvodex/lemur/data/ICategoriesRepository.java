/*
 * Contract for section storage: whether a label is chosen, the excluded and full lists,
 * per-section settings and saving the exclusions. getAllCategories returns an Observable and the
 * other methods return Singles.
 */
package es.garvodex.lemur.data;

import es.garvodex.lemur.data.model.CategorySetting;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ICategoriesRepository {

    Single<Boolean> isChosen(String label);

    Single<List<String>> getExcludedCategories();

    Single<List<CategorySetting>> getCategoriesSettings();

    Observable<List<String>> getAllCategories();

    Single<Boolean> saveExcludedCategories(List<String> excludedCategories);
}
