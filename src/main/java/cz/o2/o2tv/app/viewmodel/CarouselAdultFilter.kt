/*
 * Removes hidden carousels from a resource's list and wraps what remains in a success resource,
 * whatever status the input had. A null input or null data gives null data.
 */
package cz.o2.o2tv.app.viewmodel

import androidx.arch.core.util.Function
import cz.o2.o2tv.common.SettingKeys
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Carousel

object CarouselAdultFilter: Function<Resource<out List<Carousel>>, Resource<List<Carousel>>> {
    override fun apply(input: Resource<out List<Carousel>>?): Resource<List<Carousel>> {
        // Filter out adult-only carousels and carousels without data source when they are not to be shown
        val carousels = input?.data?.filter { carousel ->
            val hidden = carousel.options?.containsKey("adultsOnly") == true &&
                    (!UserSessionStore.isAdultContentRestricted() || Settings.INSTANCE.getBoolean(SettingKeys.ADULT_CONTENT, true)) ||
                    carousel.dataSource == null && !UserSessionStore.isLoggedIn()
            !hidden
        }

        return Resource.success(carousels)
    }
}
