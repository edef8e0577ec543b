/*
 * Carousel list answer, with the carousels in the inherited result list.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Carousel

@Keep
class CarouselListResponse(result: List<Carousel>? = null) : ListResponse<Carousel>(result)
