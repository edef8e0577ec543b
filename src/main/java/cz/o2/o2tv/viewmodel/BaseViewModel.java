package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.annotation.CallSuper;
import androidx.lifecycle.AndroidViewModel;

import cz.o2.o2tv.core.models.UserSessionStore;

/**
 * Base class for all ViewModels for UI, containing common functionality
 */
public abstract class BaseViewModel extends AndroidViewModel {

    /**
     * Kept in a field so that the same instance can later be passed to removeLoginStateListener.
     */
    private final UserSessionStore.LoginStateListener connectionListener = new UserSessionStore.LoginStateListener() {
        @Override
        public void onLoginStateChanged(boolean signedIn) {
            BaseViewModel.this.onConnectionChanged(signedIn);
        }
    };

    /**
     * Kept in a field so that the same instance can later be passed to
     * removeUserPortfolioListener.
     */
    private final UserSessionStore.UserPortfolioListener sessionListener = new UserSessionStore.UserPortfolioListener() {
        @Override
        public void onLastPlayedChannelChanged() {
            BaseViewModel.this.onLoggedOut();
        }

        @Override
        public void onPortfolioRefreshed() {
            BaseViewModel.this.onSessionRefreshed();
        }

        @Override
        public void onPortfolioChanged() {
            BaseViewModel.this.onLoggedIn();
        }
    };

    /**
     * Default public class constructor
     *
     * @param application application reference
     */
    public BaseViewModel(Application application) {
        super(application);

        // Both listeners go to the process-wide store and hold a reference to this ViewModel. Only
        // unregisterListeners removes them.
        UserSessionStore.INSTANCE.addLoginStateListener(connectionListener);

        UserSessionStore.INSTANCE.addUserPortfolioListener(sessionListener);
    }

    /**
     * Called upon user authentication state change
     *
     * @param signedIn is user authenticated
     */
    protected void onConnectionChanged(boolean signedIn) {

    }

    /**
     * Called upon user successfully login into the app
     */
    protected void onLoggedIn() {

    }

    /**
     * Called upon user session refresh, carrying updated data
     */
    protected void onSessionRefreshed() {

    }

    /**
     * Called upon user log out from the app
     */
    protected void onLoggedOut() {

    }

    @CallSuper
    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Removes both listeners added in the constructor. The method is final, so a subclass cannot
     * skip either removal.
     */
    @CallSuper
    public final void unregisterListeners() {
        UserSessionStore.INSTANCE.removeLoginStateListener(connectionListener);
        UserSessionStore.INSTANCE.removeUserPortfolioListener(sessionListener);
    }
}
