/*
 * onCreateView stacks three views into one vertical content layout: the shared header, then the
 * subclass's middle and bottom views. Once the view exists, the fragment shows the loading
 * indicator. It stays visible until the subclass reports the loaded state through setState or
 * setEmptyState. Every setter looks up its target with requireView, so it may only run while the
 * fragment has a view. The text setters share one rule: null or empty text hides its field, and
 * any other text shows it.
 */
package cz.o2.o2tv.detail

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.view.detail.DetailButton
import cz.o2.o2tv.core.models.view.detail.DetailInfo
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.extensions2.setTextAndIcon
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.views.PlaceholderView

/**
 * Detail screen: a header (cover, watch progress, info, buttons, texts) followed by the middle and
 * bottom views of the subclass. Section 1 is the header; its loading and empty states drive the
 * loading indicator and the placeholder.
 */
abstract class BaseDetailFragment : BaseToolbarFragment() {

    /**
     * Null by default, so the share button does nothing unless a subclass supplies a title.
     */
    protected open val shareTitle: String? = null

    /**
     * Called from onCreateView before the fragment has a view, so it must not use requireView. The
     * returned view is added below the header.
     */
    abstract fun createMiddleView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Added last, below the middle view; it may be an empty view when a detail has no bottom
     * content.
     */
    abstract fun createBottomView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Null before the view is created and after it is destroyed.
     */
    open fun findViewCached(id: Int): View? = view?.findViewById(id)

    /**
     * Delegates to findViewCached, so overriding that one method changes both lookups.
     */
    open fun findCachedView(id: Int): View? = findViewCached(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_detail, container, false).apply {
            // Adding the views in this order fixes the on-screen order: header, then middle, then
            // bottom.
            findViewById<LinearLayout>(R.id.layout_detailContent).let {
                it.addView(inflater.inflate(R.layout.view_detail_header, it, false))
                it.addView(createMiddleView(inflater, it, savedInstanceState))
                it.addView(createBottomView(inflater, it, savedInstanceState))
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This error placeholder is separate from the empty-state placeholderView. Only its
        // message is set here; subclasses switch its visibility when loading fails.
        view.findViewById<PlaceholderView>(R.id.placeholder_error_view).setMessage(L.getString("error.loading.data"))
        // The indicator stays on until setState or setEmptyState is called with the same section.
        showSectionLoading(HEADER)
    }

    /**
     * With this form a null title leaves the current title in place, for example one set earlier
     * from the arguments.
     */
    fun setupToolbar(title: String?) = setupToolbar(title, false)

    /**
     * Sets the title; with replace set, a null title clears the one shown.
     */
    fun setupToolbar(title: String?, replace: Boolean) {
        if (title != null || replace) setTitle(title)
    }

    fun showSectionLoading(section: Int) {
        // Only the header section has a loading indicator; any other section number does nothing.
        if (section == HEADER) requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(true)
    }

    fun hideSectionLoading(section: Int) {
        if (section == HEADER) requireView().findViewById<ProgressBar>(R.id.progressBar_loading).makeVisible(false)
    }

    fun setState(section: Int) {
        hideSectionLoading(section)
        // This is the loaded state: the indicator is hidden and the empty placeholder is hidden
        // too.
        if (section == HEADER) requireView().findViewById<PlaceholderView>(R.id.placeholderView).makeVisible(false)
    }

    fun setEmptyState(section: Int) {
        hideSectionLoading(section)
        // The empty placeholder gets the no-items message and the retry button label, then is
        // shown.
        if (section == HEADER) requireView().findViewById<PlaceholderView>(R.id.placeholderView).apply {
            setMessage(L.getString("list.no.items.to.show"))
            setActionButtonText(L.getString("button.action.try.again"))
            makeVisible(true)
        }
    }

    /**
     * Shows how much of the programme was watched; hidden without both values.
     */
    fun setProgress(progress: Int?, max: Int?) {
        requireView().findViewById<ProgressBar>(R.id.progressBar_watched).apply {
            // The bar shows only when both values exist and max is positive. For example, progress
            // 30 with max 0 stays hidden.
            makeVisible(progress != null && max != null && max > 0)
            if (progress != null && max != null) {
                // max is set before progress because ProgressBar clamps progress to the current
                // max. For example, with an old max of 100, setting progress 3000 first would
                // clamp it to 100 before max became 5400.
                this.max = max
                this.progress = progress
            }
        }
    }

    fun setCoverImage(url: String?) {
        requireView().findViewById<ImageView>(R.id.imageView_cover).loadImage(url)
    }

    fun setInfoList(infoList: List<DetailInfo>?) {
        requireView().findViewById<LinearLayout>(R.id.layout_info).apply {
            // Clearing first makes repeated calls replace the row instead of appending to it.
            removeAllViews()
            infoList?.forEach { info ->
                addView(TextView(context).apply {
                    // Right padding separates consecutive entries in the row.
                    setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.padding_16dp), 0)
                    // A missing icon becomes 0, which sets no start drawable.
                    setTextAndIcon(info.value, info.iconRes ?: 0)
                })
            }
        }
    }

    open fun setButtons(buttons: List<DetailButton>) {
        requireView().findViewById<LinearLayout>(R.id.layout_buttons).apply {
            // Clearing first makes each call rebuild the whole button row.
            removeAllViews()
            buttons.forEach { button ->
                addView(Button(context).apply {
                    text = button.text
                    // The tag lets code find a particular button later, such as the reminder
                    // button a subclass adds.
                    tag = button.tag
                    isEnabled = button.enabled
                    // Disabled buttons are dimmed to DetailButton.DISABLED_ALPHA; enabled ones are
                    // fully opaque.
                    alpha = if (button.enabled) 1f else DetailButton.DISABLED_ALPHA
                    // The icon, if any, is drawn at the start of the button text.
                    button.iconRes?.let { setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, it), null, null, null) }
                    // The RED type changes only the text colour; other types keep the default.
                    if (button.type == DetailButton.ButtonType.RED) setTextColor(ContextCompat.getColor(context, R.color.red100))
                    // A button without an action still responds to clicks but does nothing.
                    setOnClickListener { button.action?.invoke() }
                })
            }
        }
    }

    /**
     * The share button: sends the share title of the subclass as plain text.
     */
    fun createInfoButton() = DetailButton(L.getString("detail.share.button"), action = {
        shareTitle?.let {
            // When shareTitle is null the click does nothing. Otherwise the system chooser opens
            // with no chooser title.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it), null))
        }
    })

    fun setAvailabilityText(text: String?, color: Int?) {
        requireView().findViewById<TextView>(R.id.textView_availability).apply {
            setTextAndHide(text)
            // A null colour keeps whatever text colour the view already has.
            color?.let { setTextColor(it) }
        }
    }

    fun setUserNote(note: Spannable?) = requireView().findViewById<TextView>(R.id.textView_userNote).setTextAndHide(note)

    fun setSubtitle(subtitle: String?) = requireView().findViewById<TextView>(R.id.textView_subtitle).setTextAndHide(subtitle)

    fun setDescription(description: String?) = requireView().findViewById<TextView>(R.id.textView_description).setTextAndHide(description)

    fun setFooter(footer: String?) = requireView().findViewById<TextView>(R.id.textView_footer).setTextAndHide(footer)

    /**
     * An empty list is treated like null and hides the field. For example, ["A", "B"] shows "A,
     * B".
     */
    fun setDirectors(directors: List<String>?) =
        requireView().findViewById<TextView>(R.id.textView_directors).setTextAndHide(directors?.takeIf { it.isNotEmpty() }?.joinToString(", "))

    /**
     * Same rule as the directors: an empty or null list hides the field.
     */
    fun setCast(cast: List<String>?) =
        requireView().findViewById<TextView>(R.id.textView_cast).setTextAndHide(cast?.takeIf { it.isNotEmpty() }?.joinToString(", "))

    private fun TextView.setTextAndHide(value: CharSequence?) {
        text = value
        // Visibility follows the text, so null or "" hides the view.
        makeVisible(!value.isNullOrEmpty())
    }

    companion object {
        /**
         * Private, so subclasses pass the literal 1 to mean the header section.
         */
        private const val HEADER = 1
    }
}
