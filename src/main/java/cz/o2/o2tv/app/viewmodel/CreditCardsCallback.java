/*
 * Stores the number of payment cards the server returned in UserSessionStore, falling back to 0 on
 * an error, a null payment or a null card list.
 */
package cz.o2.o2tv.app.viewmodel;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.TvPayment;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import java.util.List;

public final class CreditCardsCallback extends RequestCallback<TvPayment> {
    CreditCardsCallback() {
    }

    @Override
    public void onError(ApiException apiException) {
        // A failed lookup resets the count instead of leaving an earlier value.
        UserSessionStore.INSTANCE.setCreditCardsNumber(0);
    }

    @Override
    public void onSuccess(TvPayment tvPayment) {
        List cards = tvPayment != null ? tvPayment.getCards() : null;
        UserSessionStore.INSTANCE.setCreditCardsNumber(cards != null ? cards.size() : 0);
    }
}
