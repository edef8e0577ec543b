/*
 * Maps a resource of carousels to a new LinkedList holding one rebuilt carousel per element, so
 * the result is never the resource's own list; a null resource or null data gives an empty list.
 */
package cz.o2.o2tv.viewmodel;

import androidx.arch.core.util.Function;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Carousel;

import java.util.LinkedList;
import java.util.List;

/**
 * Copies every carousel of a resource into a new list.
 */
final class CarouselCopier implements Function<Resource<List<Carousel>>, List<Carousel>> {

    static final CarouselCopier INSTANCE = new CarouselCopier();

    private CarouselCopier() {}

    @Override
    public LinkedList<Carousel> apply(Resource<List<Carousel>> resource) {
        LinkedList<Carousel> resultList = new LinkedList<>();
        if (resource != null) {
            List<Carousel> data = resource.getData();
            if (data != null) {
                for (Carousel carousel : data) {
                    // Each element goes through the Carousel constructor that takes another
                    // carousel, instead of being added as is.
                    resultList.add(new Carousel(carousel));
                }
            }
        }
        return resultList;
    }
}
