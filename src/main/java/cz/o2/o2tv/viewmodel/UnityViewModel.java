/*
 * Runs the repository's VAS order submission for a screen and exposes a loading flag around it;
 * the flag is raised before the request and lowered after the caller's callback has received the
 * order result.
 */
package cz.o2.o2tv.viewmodel;

import androidx.lifecycle.AndroidViewModel;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.app.viewmodel.SettingsViewModel;
import cz.o2.o2tv.core.models.unity.OrderCode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UnityViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loadingData;
    private final SettingsViewModel repository;

    public UnityViewModel(Application application) {
        super(application);

        this.repository = new SettingsViewModel();

        // Starts as false so observers see a defined value before any load.
        MutableLiveData<Boolean> tmp = new MutableLiveData<>();
        tmp.setValue(false);
        this.loadingData = tmp;
    }

    public final LiveData<Boolean> getLoadingState() {
        return this.loadingData;
    }

    /**
     * Retreive unity information
     * @param callback Call when result si available
     */
    public final void loadUnityData(final Function1<? super OrderCode, Unit> callback) {
        // postValue lets this be called off the main thread; observers get the change once the
        // main thread applies it.
        this.loadingData.postValue(true);
        this.repository.submitVasOrder(new Function1<OrderCode, Unit>() {
            @Override
            public final Unit invoke(OrderCode result) {
                callback.invoke(result);
                loadingData.postValue(false);
                return Unit.INSTANCE;
            }
        });
    }
}
