/*
 * Forwards each change of the carousels resource to the shared updater, ignoring the passed value,
 * so the merged carousel listing is rebuilt from current state.
 */
package cz.o2.o2tv.viewmodel;

import androidx.lifecycle.Observer;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Carousel;

import java.util.List;

final class CarouselsObserver implements Observer<Resource<List<Carousel>>> {
   final RatingViewModel.CarouselsUpdater updater;

   CarouselsObserver(RatingViewModel.CarouselsUpdater updater) {
      this.updater = updater;
   }

   @Override
   public final void onChanged(Resource<List<Carousel>> resource) {
      this.updater.update();
   }
}
