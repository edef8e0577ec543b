/*
 * Builds a carousel tile in code: a cover image with an optional text overlay, a progress bar
 * under it, a title, an optional subtitle, and a bottom row with a multidimension indicator and a
 * rating. Every constructor applies the default padding and then calls initViews, which creates
 * the children, adds them and wires a ConstraintSet that stacks them top to bottom. The public
 * setters only forward to those children, so they depend on initViews having assigned every
 * lateinit field. The cover starts with a height of 0, so callers set it with setCoverImageHeight
 * before loading images.
 */
package cz.o2.o2tv.views

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import cz.o2.o2tv.R
import cz.o2.o2tv.extensions2.loadBackground
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.extensions2.recycleBitmapDrawable
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.extensions2.setTextAndIcon
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.lines
import org.jetbrains.anko.textColor
/**
 * View with image on top and text below.
 */
class CarouselItemView : ConstraintLayout {

    /**
     * Each child field is assigned exactly once, in initViews, so it is initialised before any
     * public setter can run.
     */
    private lateinit var mCoverView: CarouselCoverView
    private lateinit var mProgressView: CarouselProgressView
    private lateinit var mTitleTextView: TextView
    private lateinit var mSubtitleTextView: TextView
    private lateinit var mMultidimensionTextView: TextView
    private lateinit var mRatingTextView: TextView
    private lateinit var mCoverTextView: TextView

    constructor(context: Context) : super(context) {
        setDefaultPadding()
        initViews(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setDefaultPadding()
        initViews(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setDefaultPadding()
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        // A TypedArray exists only when XML attributes are passed. Index 0 is read as the cover
        // padding inside the cover block below, so it must stay unrecycled until that point.
        val typedArray = if (attrs != null) context.theme.obtainStyledAttributes(attrs, R.styleable.singleAttrs, 0, 0) else null
        mMultidimensionTextView = TextView(context).apply {
            // Every child gets a distinct id before it is added, because ConstraintSet.clone
            // throws if any child of the layout lacks an id, and the connect calls below refer to
            // children by these ids.
            id = android.R.id.icon1
            visibility = View.GONE
            textColor = ContextCompat.getColor(context, R.color.whiteA40)
            setTextAndIcon(null, R.drawable.ic_multidimension)
            addView(this)
        }

        // No layoutParams are set here, so addView gives default wrap-content params; the star
        // drawable matches what setRatingIndicatorVisible(true) restores later.
        mRatingTextView = TextView(context).apply {
            id = android.R.id.text1
            textColor = ContextCompat.getColor(context, R.color.whiteA40)
            maxLines = 1
            lines = 1
            gravity = Gravity.NO_GRAVITY
            ellipsize = TextUtils.TruncateAt.END
            val textSize = resources
                    .getDimension(R.dimen.text_size_12sp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.padding_4dp)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_white_alpha_14dp, 0, 0, 0)
            addView(this)
        }

        mTitleTextView = TextView(context).apply {
            id = android.R.id.title
            // A width of 0 means match-constraint, so the title spans from the parent's start edge
            // to its end edge as connected below; the subtitle, progress bar and cover use the
            // same pattern.
            layoutParams = ConstraintLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT)
            textColor = Color.WHITE
            maxLines = 2
            gravity = Gravity.START
            ellipsize = TextUtils.TruncateAt.END
            val textSize = resources
                    .getDimension(R.dimen.text_size_14sp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            addView(this)
        }

        mSubtitleTextView = TextView(context).apply {
            id = R.id.textView_subtitle
            layoutParams = ConstraintLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT)
            textColor = ContextCompat.getColor(context, R.color.whiteA40)
            maxLines = 1
            gravity = Gravity.START
            ellipsize = TextUtils.TruncateAt.END
            val textSize = resources.getDimension(R.dimen.text_size_14sp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            visibility = View.GONE
            addView(this)
        }

        mProgressView = CarouselProgressView(context).apply {
            id = android.R.id.progress
            layoutParams = ConstraintLayout.LayoutParams(0,
                    resources.getDimensionPixelSize(R.dimen.carousel_progress_view_height))
            setProgressColor(ContextCompat.getColor(context, R.color.gray200))
            backgroundColorResource = R.color.unfinishedProgress
            addView(this)
        }

        mCoverView = CarouselCoverView(context).apply {
            id = android.R.id.background
            // Both dimensions are 0: the width follows the start and end constraints, and the
            // height stays 0 until setCoverImageHeight assigns a real value.
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            backgroundColor = Color.BLACK
            val padding = typedArray?.getDimensionPixelSize(0, 0) ?: 0
            typedArray?.recycle()
            setPadding(padding, padding, padding, padding)
            addView(this)
        }

        // Added after the cover, so it is drawn on top of it; the 0x0 size with all four sides
        // tied to the cover makes it fill the cover's area.
        mCoverTextView = TextView(context).apply {
            id = android.R.id.text2
            layoutParams = ConstraintLayout.LayoutParams(0, 0)
            textColor = Color.WHITE
            maxLines = 2
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            background = ContextCompat.getDrawable(context, R.drawable.bg_carousel_rounded_item_black)
            val textSize = resources.getDimension(R.dimen.text_size_14sp)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            visibility = View.GONE
            addView(this)
        }

        // Vertical chain: cover at the top, progress 4dp below it, title 6dp below the progress,
        // subtitle under the title, then indicator and rating side by side. Gone views collapse in
        // ConstraintLayout, so a hidden subtitle lets the bottom row sit directly under the title.
        ConstraintSet().apply {
            clone(this@CarouselItemView)

            connect(mCoverView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(mCoverView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(mCoverView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

            connect(mCoverTextView.id, ConstraintSet.START, mCoverView.id, ConstraintSet.START)
            connect(mCoverTextView.id, ConstraintSet.END, mCoverView.id, ConstraintSet.END)
            connect(mCoverTextView.id, ConstraintSet.BOTTOM, mCoverView.id, ConstraintSet.BOTTOM)
            connect(mCoverTextView.id, ConstraintSet.TOP, mCoverView.id, ConstraintSet.TOP)

            connect(mProgressView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(mProgressView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(mProgressView.id, ConstraintSet.TOP, mCoverView.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.padding_4dp))

            connect(mTitleTextView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(mTitleTextView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(mTitleTextView.id, ConstraintSet.TOP, mProgressView.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.padding_6dp))

            connect(mSubtitleTextView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(mSubtitleTextView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            connect(mSubtitleTextView.id, ConstraintSet.TOP, mTitleTextView.id, ConstraintSet.BOTTOM)

            connect(mMultidimensionTextView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(mMultidimensionTextView.id, ConstraintSet.TOP, mSubtitleTextView.id, ConstraintSet.BOTTOM)

            // The rating is chained to the end of the indicator, which starts out gone, so the
            // rating sits at the start edge until the indicator is shown.
            connect(mRatingTextView.id, ConstraintSet.START, mMultidimensionTextView.id, ConstraintSet.END)
            connect(mRatingTextView.id, ConstraintSet.TOP, mSubtitleTextView.id, ConstraintSet.BOTTOM)

            applyTo(this@CarouselItemView)
        }
    }

    /**
     * All three constructors call this before initViews, so the container padding is set before
     * the children exist.
     */
    private fun setDefaultPadding() {
        val padding = resources.getDimensionPixelSize(R.dimen.padding_4dp)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * This reads this view's own layoutParams, so it must only be called once the view has layout
     * params. Example: a layout width of 300 and a cover height of 200 make Glide decode the image
     * to 300x200 with a center crop, showing the placeholder until the load completes.
     */
    fun loadCoverImage(uri: String) {
        val requestOptions = RequestOptions()
        requestOptions.override(layoutParams.width, mCoverView.layoutParams.height).centerCrop()
        requestOptions.placeholder(R.drawable.carousel_placeholder)
        mCoverView.loadBackground(uri, requestOptions)
    }

    /**
     * Unlike loadCoverImage, this passes no size override, crop or placeholder.
     */
    fun loadCoverImageUri(uri: String) {
        mCoverView.loadImage(uri)
    }

    fun clearCoverImage() {
        mCoverView.recycleBitmapDrawable()
    }

    fun setBadgeText(text: String) {
        mCoverView.setBadgeText(text)
    }

    fun setBadgeVisible(isVisible: Boolean) {
        mCoverView.setBadgeEnabled(isVisible)
    }

    /**
     * Blank input such as "  " is still stored as the text, but the subtitle is hidden, and the
     * row beneath it moves up.
     */
    fun setCarouselSubtitle(subtitle: String?) {
        mSubtitleTextView.text = subtitle
        mSubtitleTextView.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setCarouselTitle(title: String?) {
        mTitleTextView.text = title
    }

    /**
     * Replaces the default limit of two lines set in initViews.
     */
    fun setCarouselTitleLines(lines: Int) {
        mTitleTextView.maxLines = lines
    }

    /**
     * Reassigning layoutParams makes the view request a new layout, so the new height takes
     * effect; the value is resolved from a dimension resource into pixels.
     */
    fun setCoverImageHeight(@DimenRes resId: Int) {
        val params = mCoverView.layoutParams
        params.height = resources.getDimensionPixelSize(resId)
        mCoverView.layoutParams = params
    }

    fun setCoverImageResource(resId: Int) {
        mCoverView.setImageResource(resId)
    }

    fun setCoverImageScaleType(scaleType: ImageView.ScaleType) {
        mCoverView.scaleType = scaleType
    }

    /**
     * Replaces any padding taken from the XML attribute in initViews.
     */
    fun setCoverPadding(padding: Int) {
        mCoverView.setPadding(padding, padding, padding, padding)
    }

    /**
     * Visibility follows whether the text is non-blank, so null, empty or whitespace-only text
     * hides the overlay.
     */
    fun setCoverText(text: String?) {
        mCoverTextView.text = text
        mCoverTextView.makeVisible(!text.isNullOrBlank())
    }

    fun setMultidimensionIndicatorVisible(isVisible: Boolean) {
        mMultidimensionTextView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setProgress(prog: Int) {
        mProgressView.setProgress(prog)
    }

    fun setProgressBackgroundColor(@ColorInt color: Int) {
        mProgressView.setBackgroundColor(color)
    }

    fun setProgressBackgroundResource(resid: Int) {
        mProgressView.setBackgroundResource(resid)
    }

    fun setProgressColor(@ColorInt color: Int) {
        mProgressView.setProgressColor(color)
    }

    /**
     * Resolves the color resource to an ARGB int first, because the progress view takes only a
     * resolved color.
     */
    fun setProgressColorResource(resId: Int) {
        mProgressView.setProgressColor(ContextCompat.getColor(context, resId))
    }

    fun setProgressMax(max: Int) {
        mProgressView.setMax(max)
    }

    fun setProgressVisibility(visibility: Int) {
        mProgressView.visibility = visibility
    }

    /**
     * Null hides both the star and the text but leaves the earlier text in place. An empty string
     * still shows the star next to empty text.
     */
    fun setRating(rating: String?) {
        if (rating != null) {
            mRatingTextView.text = rating
            setRatingIndicatorVisible(true)
            setRatingVisibility(View.VISIBLE)
        } else {
            setRatingIndicatorVisible(false)
            setRatingVisibility(View.GONE)
        }
    }

    fun setRatingIndicatorVisible(isVisible: Boolean) {
        if (isVisible) {
            mRatingTextView.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.padding_4dp)
            mRatingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_white_alpha_14dp, 0, 0, 0)
        } else {
            mRatingTextView.compoundDrawablePadding = 0
            mRatingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    fun setRatingVisibility(visibility: Int) {
        mRatingTextView.visibility = visibility
    }

    fun setRecordIndicatorVisible(isVisible: Boolean) {
        // Trimming drops a previously prepended record icon and its separator
        mTitleTextView.text = mTitleTextView.text.toString().trim()
        // toString() drops any spans, so repeated calls never stack icons, but a later
        // setCarouselTitle call removes the icon. Call this after setting the title.
        if (isVisible) {
            val spannableStringBuilder = SpannableStringBuilder(" ")
            // Only the leading space carries the image. Example: the title "News" becomes a space
            // drawn as the recorded icon, then a no-break space, then "News".
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended characters out of the span.
            spannableStringBuilder.setSpan(ImageSpan(context, R.drawable.ic_recorded, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The no-break space keeps the icon on the same line as the first word when the title
            // wraps.
            spannableStringBuilder.append("\u00a0")
            spannableStringBuilder.append(mTitleTextView.text)
            mTitleTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        }
    }

}
