/*
 * Builds carousel card view holders around a CarouselItemView and fills them from several content
 * models. A companion factory creates the holder, gives it screen-fitted layout params, and turns
 * the badge, rating, progress and record indicators on or off for one card shape. A bind method
 * then sets title, cover image, rating, badge, cover text and progress for one model. Each bind
 * method sets only some of the view's parts, so anything it skips keeps what the factory or an
 * earlier bind left there. reset clears the cover images.
 */
package cz.o2.o2tv.carousel

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.flexbox.FlexboxLayoutManager
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.extensions.formatToWeekDayMonthTime
import cz.o2.o2tv.core.models.nangu.ContentHistory
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.ContentType
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.utils.TextFormatter
import cz.o2.o2tv.views.CarouselItemView
import java.util.Date
import kotlin.math.ceil

/**
 * The parent is declared nullable but is dereferenced with !! to get a context, so a null parent
 * throws. Every holder's itemView is a CarouselItemView, which is why the factories and bind
 * methods can cast it.
 */
class CarouselViewHolder2 private constructor(parent: ViewGroup?) : BaseViewHolder(CarouselItemView(parent!!.context)) {

    companion object {

        /** The same factories under the names the adapters call them by. */
        @JvmField
        val factory = this

        /**
         * Each alias only delegates, so changing a base factory changes every alias routed to it.
         * For example, createProgramHolder and createPvrProgramCarousel both use createLandscape.
         */
        fun create(parent: ViewGroup?) = createRated(parent)

        fun createChannelHolder(parent: ViewGroup?) = createSquare(parent)

        fun createChannelsHolder(parent: ViewGroup?) = createSquare(parent)

        fun createHistoryHolder(parent: ViewGroup?) = createBaseNoBadge(parent)

        fun createHistoryCarouselHolder(parent: ViewGroup?) = createBaseNoBadge(parent)

        fun createMovieHolder(parent: ViewGroup?) = createBadge(parent)

        fun createMovieList(parent: ViewGroup?) = createBaseNoBadge(parent)

        fun createListHolder(parent: ViewGroup?) = createBaseNoRating(parent)

        fun createCategoryTvHolder(parent: ViewGroup?) = createSquareNoRating(parent)

        fun createDefaultHolder(parent: ViewGroup?) = createPlain(parent)

        fun createProgramHolder(parent: ViewGroup?) = createLandscape(parent)

        fun createProgramCarousel(parent: ViewGroup?) = createLandscapeCompact(parent)

        fun createPvrProgramCarousel(parent: ViewGroup?) = createLandscape(parent)

        /**
         * Base card size, with rating and progress shown and the badge and record indicator
         * hidden.
         */
        fun createRated(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(false)
                    setRatingVisibility(View.VISIBLE)
                    setProgressVisibility(View.VISIBLE)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        /**
         * Same as createRated except progress is GONE and rating visibility is not set, so it
         * keeps the view's default.
         */
        fun createBase(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(false)
                    setRecordIndicatorVisible(false)
                    setProgressVisibility(View.GONE)
                }
            }
        }

        /**
         * Sets neither rating nor progress visibility, so both stay at the view's defaults until a
         * bind method changes them.
         */
        fun createBaseNoBadge(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(false)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        fun createBaseNoRating(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(false)
                    setRatingVisibility(View.GONE)
                    setProgressVisibility(View.GONE)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        /**
         * The only factory that turns the badge on. bindMovie can still hide it per item.
         */
        fun createBadge(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(true)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        /**
         * Square card with square cover height, no rating or progress, and 24dp padding around the
         * cover.
         */
        fun createSquare(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_square_width,
                        R.dimen.carousel_view_base_square_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_square_height)
                    setBadgeVisible(false)
                    setRatingVisibility(View.GONE)
                    setProgressVisibility(View.GONE)
                    setRecordIndicatorVisible(false)
                    setCoverPadding(context.resources.getDimensionPixelSize(R.dimen.padding_24dp))
                }
            }
        }

        /**
         * Mixes sizes: square width but base height and base cover height.
         */
        fun createSquareNoRating(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_square_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                    setBadgeVisible(false)
                    setRatingVisibility(View.GONE)
                    setProgressVisibility(View.GONE)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        fun createLandscape(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_landscape_width,
                        R.dimen.carousel_view_base_landscape_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_landscape_height)
                    setBadgeVisible(false)
                    setRecordIndicatorVisible(false)
                }
            }
        }

        fun createLandscapeCompact(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_landscape_width,
                        R.dimen.carousel_view_base_landscape_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_landscape_height)
                    // Uses setRatingIndicatorVisible instead of setRatingVisibility, unlike the
                    // other factories. It also limits the title to one line.
                    setRatingIndicatorVisible(false)
                    setRecordIndicatorVisible(false)
                    setProgressVisibility(View.GONE)
                    setCarouselTitleLines(1)
                }
            }
        }

        /**
         * Sets only size and cover. Badge, rating, progress and record indicator stay at the
         * view's defaults.
         */
        fun createPlain(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_width,
                        R.dimen.carousel_view_base_height
                    )
                    setCoverImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    setCoverImageHeight(R.dimen.carousel_view_cover_base_height)
                }
            }
        }

        /**
         * Leaves the cover scale type at the view's default and pads the cover by 8dp, read
         * through parent rather than the view's context.
         */
        fun createSquarePadded(parent: ViewGroup?): CarouselViewHolder2 {
            return CarouselViewHolder2(parent).also {
                (it.itemView as CarouselItemView).apply {
                    layoutParams = computeLayoutParams(
                        context.resources,
                        R.dimen.carousel_view_base_square_width,
                        R.dimen.carousel_view_base_square_height
                    )
                    setCoverImageHeight(R.dimen.carousel_view_cover_square_height)
                    setRatingVisibility(View.GONE)
                    setBadgeVisible(false)
                    setRecordIndicatorVisible(false)
                    // parent!! cannot throw here, because the constructor has already dereferenced
                    // parent.
                    setCoverPadding(parent!!.resources.getDimensionPixelSize(R.dimen.padding_8dp))
                }
            }
        }

        /**
         * @param[smallWidthRes] smallWidthRes small width dimention res
         * @param[smallHeightRes] smallHeightRes small height dimention res
         */
        private fun computeLayoutParams(
            resources: Resources,
            smallWidthRes: Int,
            smallHeightRes: Int
        ): ViewGroup.LayoutParams {
            // Usable width is the screen width minus 16dp on each side. maxCount is how many cards
            // of the base width are needed to cover it, counting a partly visible last card. rest
            // is the fraction of that last card that fits.
            val padding = resources.getDimensionPixelSize(R.dimen.padding_16dp)
            val maxWidth = resources.displayMetrics.widthPixels - padding * 2.0
            val smallWidth = resources.getDimensionPixelSize(smallWidthRes).toDouble()
            val smallHeight = resources.getDimensionPixelSize(smallHeightRes).toDouble()
            val maxCount = ceil(maxWidth / smallWidth).toInt()
            val rest = (maxWidth % smallWidth) / smallWidth
            // The adjustment is (when result / maxCount) + 1. If the last card shows 0 to 0.3 of
            // its width, cards shrink; if it shows 0.7 to 1.0, they grow; otherwise the size is
            // kept. Example: usable width 984, base width 260 gives maxCount 4 and rest 0.785, so
            // (0.085 / 4) + 1 = 1.021. An exact fit, 900 / 300, gives rest 0, so (-0.3 / 3) + 1 =
            // 0.9 and the width becomes 270.
            val restProcessed = when (rest) {
                in 0.0..0.3 -> rest - 0.3
                in 0.7..1.0 -> rest - 0.7
                else -> 0.0
            } / maxCount + 1
            val maxWidthForOne = smallWidth * restProcessed
            // Height is scaled by the same factor as width, so the base aspect ratio is kept. Both
            // values are truncated by toInt.
            val height = smallHeight * (maxWidthForOne / smallWidth)
            return FlexboxLayoutManager.LayoutParams(maxWidthForOne.toInt(), height.toInt())
        }
    }

    /**
     * No image is loaded when the channel has no coloured icon URL, so the view keeps whatever
     * cover it already shows.
     */
    fun bindChannel(channelWithLive: ChannelWithLive) {
        (itemView as CarouselItemView).apply {
            setCarouselTitle(channelWithLive.live?.name)
            channelWithLive.channel?.images?.let {
                it.coloredIcon?.url?.let { url ->
                    loadCoverImageUri(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, url))
                }
            }
            // Both values treat live start and end as epoch milliseconds, because they are
            // compared with System.currentTimeMillis. Example: a one-hour show (3,600,000) that
            // started 600,000 ago gives max 3,600,000 and progress 600,000.
            val duration = channelWithLive.live?.let { it.end - it.start }
            val progress = channelWithLive.live?.let { System.currentTimeMillis() - it.start }
            // Progress is shown only when a live program exists. Otherwise it is GONE, which frees
            // its space, unlike the INVISIBLE used by the other bind methods.
            if (duration != null && progress != null) {
                setProgressMax(duration.toInt())
                setProgress(progress.toInt())
                setProgressVisibility(View.VISIBLE)
            } else {
                setProgressVisibility(View.GONE)
            }
        }
    }

    fun bindMovie(movie: Movie) {
        (itemView as CarouselItemView).apply {
            setCarouselTitle(movie.title)
            movie.cover?.let { url ->
                loadCoverImageUri(url)
            }
            // A missing or non-positive rating passes null, so no rating text is shown for the
            // card.
            setRating(movie.rating?.toInt()?.takeIf { it > 0 }?.let {
                L.getString("rating.value", it.toString())
            })
            // The badge shows only for priced movies that are not purchased. If the price string
            // resolves to null, the badge is still made visible but keeps its previous text.
            if (movie.price != null && !movie.purchased) {
                L.getString("price.string", movie.price)?.let { priceText ->
                    setBadgeText(priceText)
                }
                setBadgeVisible(true)
            } else {
                setBadgeVisible(false)
            }
            // Progress needs a purchased movie with both a watch position and a play time above
            // zero. Otherwise the bar is INVISIBLE but keeps its space.
            if (movie.purchased && movie.watchPosition > 0 && movie.playTime > 0) {
                setProgressMax(movie.playTime)
                setProgress(movie.watchPosition)
                setProgressVisibility(View.VISIBLE)
            } else {
                setProgressVisibility(View.INVISIBLE)
            }
        }
    }

    fun bindProgram(program: Program) {
        // Serial programs that have a non-blank series name are titled by that series name instead
        // of the program name.
        val isSeriesWithEpisodeName = program.contentType == ContentType.SERIAL &&
                !program.seriesInfo?.seriesName.isNullOrBlank()
        (itemView as CarouselItemView).apply {
            setCarouselTitle(if (isSeriesWithEpisodeName) {
                program.seriesInfo?.seriesName
            } else {
                program.name
            })
            program.images?.let { images ->
                images.getOrNull(0)?.coverMiniOrCover?.let { coverMiniOrCover ->
                    loadCoverImageUri(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, coverMiniOrCover))
                }
            }
            // Recording cover first, then the first program image, then the program picture
            val coverImage = if (!program.pvrProgram?.coverImage.isNullOrBlank()) {
                // The recording cover is used as given, while a program image is joined onto the
                // image base URI first.
                program.pvrProgram?.coverImage!!
            } else if (!program.images?.getOrNull(0)?.coverMiniOrCover.isNullOrBlank()) {
                UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.images?.getOrNull(0)?.coverMiniOrCover!!)
            } else {
                program.picture
            }
            loadCoverImageUri(coverImage)
            // A countdown is shown only while the start time is still in the future. Programs that
            // have already started get no cover text.
            setCoverText(if (program.start > System.currentTimeMillis()) {
                TextFormatter.INSTANCE.formatTimeLeftShort(program.start)
            } else {
                null
            })
            setMultidimensionIndicatorVisible(program.multi)
            // Recorded programs that carry a season number do not show the record indicator here,
            // unlike bindProgramCompact and bindProgramDetail.
            setRecordIndicatorVisible(program.pvrProgram != null && program.seriesInfo?.seasonNumber == null)
            setRating(program.ratings?.imdbRating?.takeIf { it > 0 }?.let {
                L.getString("rating.value", it.toString())
            })
        }
    }

    fun bindProgramCompact(program: Program) {
        val isSeriesWithEpisodeName = program.contentType == ContentType.SERIAL &&
                !program.seriesInfo?.seriesName.isNullOrBlank()
        (itemView as CarouselItemView).apply {
            program.images?.let { images ->
                images.getOrNull(0)?.coverMiniOrCover?.let { coverMiniOrCover ->
                    loadCoverImageUri(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, coverMiniOrCover))
                }
            }

            setCarouselTitle(if (isSeriesWithEpisodeName) {
                program.seriesInfo?.seriesName
            } else {
                program.name
            })

            setRating(program.ratings?.imdbRating?.takeIf { it > 0 }?.let {
                L.getString("rating.value", it.toString())
            })
            setCoverText(if (program.start > System.currentTimeMillis()) {
                TextFormatter.INSTANCE.formatTimeLeftShort(program.start)
            } else {
                null
            })
            setMultidimensionIndicatorVisible(program.multi)
            // Shows the record indicator for any program that has a recording, whatever its series
            // info.
            setRecordIndicatorVisible(program.pvrProgram != null)
            // Progress uses the recording's real play time as the maximum and treats a missing
            // watch position as 0. It is shown only once the recording start time has passed.
            program.pvrProgram?.let { pvrProgram ->
                if (pvrProgram.startTime < System.currentTimeMillis()) {
                    setProgressMax(pvrProgram.realPlayTime.toInt())
                    setProgress(pvrProgram.watchPosition?.toInt() ?: 0)
                    setProgressVisibility(View.VISIBLE)
                } else {
                    setProgressVisibility(View.INVISIBLE)
                }
            } ?: run {
                setProgressVisibility(View.INVISIBLE)
            }
        }
    }

    fun bindProgramDetail(program: Program) {
        (itemView as CarouselItemView).apply {
            loadCoverImageUri(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.getTitlePicture()))
            // A blank or missing episode name falls back to the series name, which may be null.
            // The else branch runs only when episodeName is non-blank, which implies seriesInfo is
            // non-null, so the !! holds.
            setCarouselTitle(if (program.seriesInfo?.episodeName.isNullOrBlank()) {
                program.seriesInfo?.seriesName
            } else {
                val seriesInfo = program.seriesInfo!!
                L.getString(
                    "detail.serial.episode.subtitle",
                    seriesInfo.seasonNumber,
                    seriesInfo.episodeNumber,
                    seriesInfo.episodeName
                )
            })
            // Subtitle is the formatted start date followed by the channel key, separated by a
            // space.
            setCarouselSubtitle("${Date(program.start).formatToWeekDayMonthTime()} ${program.channelKey}")
            setCoverText(if (program.start > System.currentTimeMillis()) {
                TextFormatter.INSTANCE.formatTimeLeftShort(program.start)
            } else {
                null
            })
            setRecordIndicatorVisible(program.pvrProgram != null)
            // Clears any rating left from an earlier bind.
            setRating(null)
            program.pvrProgram?.let {
                if (it.startTime < System.currentTimeMillis()) {
                    setProgressMax(it.realPlayTime.toInt())
                    setProgress(it.watchPosition?.toInt() ?: 0)
                    setProgressVisibility(View.VISIBLE)
                } else {
                    setProgressVisibility(View.INVISIBLE)
                }
            } ?: run {
                setProgressVisibility(View.INVISIBLE)
            }
        }
    }

    fun bindCarousel(carousel: Carousel) {
        (itemView as CarouselItemView).apply {
            setCarouselTitle(carousel.name)
            // Uses loadCoverImage rather than loadCoverImageUri. When there is no background URL,
            // it falls back to the placeholder so no stale cover remains.
            carousel.images?.background?.url?.let { imageUrl ->
                loadCoverImage(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, imageUrl))
            } ?: run {
                setCoverImageResource(R.drawable.carousel_placeholder)
            }
        }
    }

    fun bindHistory(contentHistory: ContentHistory) {
        (itemView as CarouselItemView).apply {
            setCarouselTitle(contentHistory.fullName)
            contentHistory.getCoverImage()?.let {
                loadCoverImageUri(it)
            }
            setRating(null)
            setRecordIndicatorVisible(contentHistory.pvrProgram != null)
            // Needs a positive watch position and a known play time. A zero position hides the bar
            // even when a play time exists.
            if (contentHistory.watchPosition > 0 && contentHistory.playTime != null) {
                setProgressMax(contentHistory.playTime!!.toInt())
                setProgress(contentHistory.watchPosition.toInt())
                setProgressVisibility(View.VISIBLE)
            } else {
                setProgressVisibility(View.INVISIBLE)
            }
        }
    }

    fun bindRecording(recording: PvrProgram) {
        (itemView as CarouselItemView).apply {
            recording.landscape?.let { landscapeUrl ->
                loadCoverImageUri(landscapeUrl)
            }
            setCarouselTitle(recording.title)
            // The rating is multiplied by 10 and rounded before formatting; for example, 7.46
            // becomes 75. A missing or non-positive rating clears the text.
            setRating(recording.rating?.toDouble()?.takeIf { it > 0 }?.let {
                L.getString("rating.value", Math.round(it * 10).toString())
            })
            setCoverText(if (recording.startTime > System.currentTimeMillis()) {
                TextFormatter.INSTANCE.formatTimeLeftShort(recording.startTime)
            } else {
                null
            })
            // Every recording card shows the record indicator.
            setRecordIndicatorVisible(true)
            // Any non-null watch position shows progress, including 0, with the recording's real
            // play time as the maximum.
            recording.watchPosition?.let {
                setProgressMax(recording.realPlayTime.toInt())
                setProgress(it.toInt())
                setProgressVisibility(View.VISIBLE)
            } ?: run {
                setProgressVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Turns the card into a "view more" tile: no title, an uppercase label as cover text, every
     * indicator hidden, and the placeholder as cover.
     */
    fun bindMore() {
        (itemView as CarouselItemView).apply {
            setCarouselTitle(null)
            // toUpperCase without arguments uses the default locale. If the label resolves to
            // null, the cover text is set to null.
            setCoverText(L.getString("carousel.list.card.view.more")?.toUpperCase())
            setBadgeVisible(false)
            setProgressVisibility(View.INVISIBLE)
            setRecordIndicatorVisible(false)
            setRatingVisibility(View.GONE)
            setCoverImageResource(R.drawable.carousel_placeholder)
        }
    }

    /**
     * Clears the image through BaseViewHolder and then clears the view's own cover image, so the
     * next bind starts without the old picture.
     */
    fun reset() {
        (itemView as CarouselItemView).apply {
            BaseViewHolder.clearImage(this)
            clearCoverImage()
        }
    }
}
