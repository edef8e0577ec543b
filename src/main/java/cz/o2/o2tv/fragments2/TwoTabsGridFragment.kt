/*
 * Builds a two-page ViewPager of grid lists, tied both ways to a TabLayout, for subclasses that
 * supply each section's adapter and react to loads and refresh requests. onViewCreated sets up the
 * pager and tabs, then posts loadSection for both sections. loadSection gives the page's
 * RecyclerViewWithEmpty a flexbox row layout and the subclass adapter, and stores a skeleton
 * loader in tabViews keyed by section position. showSectionLoading and updateSectionState later
 * show or hide that loader and choose which placeholder the list shows when it is empty.
 */
package cz.o2.o2tv.fragments2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.utils.EmptyDividerDecoration
import cz.o2.o2tv.views.PlaceholderView
import cz.o2.o2tv.views.RecyclerViewWithEmpty
import cz.o2.o2tv.views.skeleton.LoadingDialog
import cz.o2.o2tv.views.skeleton.SkeletonLoader

abstract class TwoTabsGridFragment : BaseToolbarFragment() {
    /**
     * position is both the page index in the pager and the key in tabViews, so it must stay below
     * the number of tab titles, since pages are kept in an array of that size.
     */
    enum class Section(val position: Int) {
        AVAILABLE(position = 0),
        FUTURE(position = 1);

    }

    class DoubleListPagerAdapter(
            private val mContext: Context,
            private val mTitles: List<String>,
            private val onRefreshClicked: (hidePlaceholderInstantly: Boolean) -> Unit
    ) : PagerAdapter() {
        /**
         * Holds each live page by position, so a page that is destroyed or not yet instantiated
         * reads as null, and loadSection and updateSectionState then do nothing for it.
         */
        private val pageViews = arrayOfNulls<View>(mTitles.size)

        fun getViewAt(position: Int): View? {
            return pageViews[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            pageViews[position] = null
            container.removeView(any as? View)
        }

        override fun getCount(): Int = mTitles.size

        override fun getPageTitle(position: Int): CharSequence? = mTitles[position]

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is a fresh fragment_list layout whose error placeholder retry button calls
            // onRefreshClicked with true, and whose own app bar is hidden.
            val layout = LayoutInflater.from(mContext).inflate(R.layout.fragment_list, container, false)
            val errorPlaceholder = layout.findViewById<View>(R.id.placeholder_error_view) as? PlaceholderView
            errorPlaceholder?.apply {
                setMessage(L.getString("error.loading.data"))
                setActionButtonText(L.getString("button.action.try.again"))
                setActionButtonOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onRefreshClicked.invoke(true)
                    }
                })
            }
            val emptyPlaceholder = layout.findViewById<View>(R.id.placeholder_empty_view) as? PlaceholderView
            emptyPlaceholder?.setMessage(L.getString("list.no.items.to.show"))

            (layout.findViewById<View>(R.id.appBarLayout) as? AppBarLayout)?.visibility = View.GONE
            pageViews[position] = layout

            container.addView(layout)
            return layout
        }

        /**
         * Pages are the inflated views themselves, so the object returned by instantiateItem is
         * compared directly with the view.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean = view == any
    }

    /**
     * Maps a section position to its skeleton loader; the entry is replaced each time loadSection
     * runs for that section.
     */
    protected var tabViews: MutableMap<Int, LoadingDialog>? = mutableMapOf()
        private set

    private fun setUpViewPager() {
        val pager = DoubleListPagerAdapter(
                mContext = context!!,
                mTitles = getTabTitles(),
                onRefreshClicked = { onRefreshRequested() })

        (findCachedView(R.id.pager) as ViewPager).apply {
            adapter = pager
            // Swiping updates the tabs through this listener, and tapping a tab moves the pager
            // through the tab listener below, so the two stay in step.
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findCachedView(R.id.tab_layout) as TabLayout))
        }

        with(findCachedView(R.id.tab_layout) as TabLayout) {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    (findCachedView(R.id.pager) as ViewPager).currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })

            // One tab per adapter title, so the default titles give two tabs, matching Section
            // positions 0 and 1.
            for (i in 0 until pager.count) {
                val tab = newTab().apply { text = pager.getPageTitle(i) }
                addTab(tab)
            }
        }

        scheduleSectionLoads()
    }

    /**
     * First tab is for currently available items, second is for items scheduled to be played in
     * the future.
     *
     * @return Default set of tab titles.
     */
    open fun getTabTitles(): List<String> =
            listOf(
                    L.getString("detail.available.title") ?: "",
                    L.getString("detail.available.soon.title") ?: "")

    abstract fun findCachedView(id: Int): View?

    open fun loadSection(section: Section) {
        (findCachedView(R.id.pager) as ViewPager?)?.let { safeViewPager ->
            val adapter = safeViewPager.adapter as DoubleListPagerAdapter
            // If the page has not been instantiated yet, nothing is configured and onSectionLoaded
            // is not called.
            adapter.getViewAt(section.position)?.run {
                val recyclerView = findViewById<RecyclerViewWithEmpty>(R.id.recyclerView)
                recyclerView?.let { rv ->
                    rv.setEmptyView(findViewById<PlaceholderView>(R.id.placeholder_error_view))

                    val layoutManager = FlexboxLayoutManager(this@TwoTabsGridFragment.context)
                    layoutManager.flexDirection = FlexDirection.ROW
                    layoutManager.justifyContent = JustifyContent.SPACE_AROUND
                    rv.layoutManager = layoutManager

                    // Remove previously added item decorations
                    for (i in 0 until rv.itemDecorationCount) {
                        // Always removes index 0 because each removal shifts the rest down, so
                        // after itemDecorationCount removals, counted once when the range is
                        // built, none are left; without this every reload would stack another
                        // EmptyDividerDecoration.
                        rv.removeItemDecorationAt(0)
                    }
                    rv.addItemDecoration(EmptyDividerDecoration(this@TwoTabsGridFragment.context))
                    rv.adapter = createSectionAdapter(section)

                    // Showing item skeletons
                    tabViews?.put(section.position, SkeletonLoader(rv).apply {
                        // The skeleton binds to the adapter assigned just above, so it must be
                        // created after rv.adapter is set.
                        bind(rv.adapter, R.layout.item_grid_item_skeleton)
                    })

                    // Called after the adapter and skeleton are in place, so the subclass can rely
                    // on tabViews holding this section's loader.
                    onSectionLoaded(section)
                }
            }
        }
    }

    protected fun scheduleSectionLoads() {
        (findCachedView(R.id.pager) as ViewPager).post {
            // Posting runs both loads on a later pass of the main thread's message queue rather
            // than inside onViewCreated, giving the pager the chance to instantiate its pages
            // first so that getViewAt can find them.
            loadSection(Section.AVAILABLE)
            loadSection(Section.FUTURE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_two_tabs, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setUpViewPager()
    }
    
    /**
     * Called on every loadSection, so each reload of a section gets a new adapter.
     */
    abstract fun createSectionAdapter(section: Section): RecyclerView.Adapter<RecyclerView.ViewHolder>
    abstract fun onSectionLoaded(section: Section)
    /**
     * Triggered by the retry button on either page; the flag the adapter passes to its callback is
     * not forwarded here.
     */
    abstract fun onRefreshRequested()

    fun showSectionLoading(section: Section) {
        // Does nothing until the section has been loaded, because tabViews has no loader for it
        // before then.
        tabViews?.get(section.position)?.show()
    }

    fun updateSectionState(
            section: Section,
            isEmpty: Boolean,
            hasError: Boolean
    ) {
        // With hasError true the list's empty view becomes the error placeholder, whose retry
        // button leads to onRefreshRequested; with false it becomes the placeholder saying there
        // are no items.
        tabViews?.get(section.position)?.hide()

        // Connect section's recycler view with properly configured placeholder
        ((findCachedView(R.id.pager) as ViewPager)
                .adapter as DoubleListPagerAdapter)
                .getViewAt(section.position)?.also { view ->
                    view.findViewById<RecyclerViewWithEmpty>(R.id.recyclerView)?.setEmptyView(
                        view.findViewById<PlaceholderView>(if (hasError) R.id.placeholder_error_view else R.id.placeholder_empty_view))

                    // Both placeholders are set on every call, so state left from an earlier load
                    // is overwritten.
                    view.findViewById<PlaceholderView>(R.id.placeholder_empty_view)?.makeVisible(isEmpty)
                    view.findViewById<PlaceholderView>(R.id.placeholder_error_view)?.makeVisible(hasError)
                }
    }
}
