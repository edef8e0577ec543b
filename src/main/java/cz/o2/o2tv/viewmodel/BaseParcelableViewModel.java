/*
 * Extends BaseViewModel with an insertion-ordered map of Parcelable values by string key, handed
 * out directly so subclasses and callers can read and change it.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseParcelableViewModel extends BaseViewModel {

    private final Map<String, Parcelable> savedParcelables = new LinkedHashMap<>();

    public BaseParcelableViewModel(Application application) {
        super(application);
    }

    public final Map<String, Parcelable> getSavedParcelables() {
        return savedParcelables;
    }
}
