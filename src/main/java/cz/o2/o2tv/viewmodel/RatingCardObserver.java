/*
 * Forwards each rating card change to the shared updater, which ignores the passed card and
 * rebuilds the merged listing from current values.
 */
package cz.o2.o2tv.viewmodel;

import androidx.lifecycle.Observer;

import cz.o2.o2tv.core.models.AppRatingItem;

final class RatingCardObserver implements Observer<AppRatingItem> {
   final RatingViewModel.CarouselsUpdater updater;

   RatingCardObserver(RatingViewModel.CarouselsUpdater updater) {
      this.updater = updater;
   }

   @Override
   public final void onChanged(AppRatingItem ratingCard) {
      this.updater.update();
   }
}
