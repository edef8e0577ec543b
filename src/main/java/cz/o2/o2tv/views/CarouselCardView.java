/*
 * Builds a card that holds a title, a more button and a scrolling item list, all created in code
 * inside one ConstraintLayout rather than inflated. Callers configure the card through setters.
 * setSkeletonAdapter then attaches the adapter and collects skeleton placeholders for the title,
 * the more button and the list. updateLoadingState shows those placeholders while loading; when
 * loading ends it hides them, attaches the scroll listener and restores a saved list position.
 * Every setter dereferences child views that initViews creates during construction, so they exist
 * before any setter can run.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.carousel.listeners.CarouselClickListener;
import cz.o2.o2tv.carousel.listeners.CarouselScrollListener;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.utils.CarouselItemsRecyclerView;
import cz.o2.o2tv.utils.DrawableDividerItemDecoration;
import cz.o2.o2tv.views.skeleton.LoadingDialog;
import cz.o2.o2tv.views.skeleton.SkeletonLoader;
import cz.o2.o2tv.views.skeleton.SkeletonViewItem;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CarouselCardView extends CardView {
	/**
	 * Copied onto the list's item_data tag each time a scroll listener is added, so it must be set
	 * before loading ends to be seen there.
	 */
	private String carouselId;
	private ConstraintLayout constraintLayout;
	private TextView titleTextView;
	private RecyclerView carouselRecyclerView;
	private Button moreButton;
	/**
	 * Decoration added by the last enabling call to setListItemDecorator, kept so a disabling call
	 * can remove that same instance.
	 */
	private RecyclerView.ItemDecoration itemDecoration;
	private RecyclerView.Adapter<?> adapter;
	/**
	 * Skeleton controllers rebuilt by each setSkeletonAdapter call and shown or hidden together by
	 * updateLoadingState.
	 */
	private List<LoadingDialog> placeholders = new ArrayList<>();

	/**
	 * Code-only constructor; orientation goes to the LinearLayoutManager, so it takes that class's
	 * constants, 0 for horizontal and 1 for vertical.
	 */
	public CarouselCardView(Context context, int orientation) {
		super(context);
		Intrinsics.checkParameterIsNotNull(context, "context");
		applyCardStyle();
		initViews(null, orientation);
	}

	/**
	 * The XML constructors always pass orientation 0, giving a horizontal list, and take the
	 * initial title from the attribute set.
	 */
	public CarouselCardView(Context context, AttributeSet set) {
		super(context, set);
		Intrinsics.checkParameterIsNotNull(context, "context");
		applyCardStyle();
		initViews(set, 0);
	}

	public CarouselCardView(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
		Intrinsics.checkParameterIsNotNull(context, "context");
		applyCardStyle();
		initViews(set, 0);
	}

	public final RecyclerView.Adapter<?> getAdapter() {
		return this.adapter;
	}

	public final String getCarouselId() {
		return this.carouselId;
	}

	public final void setCarouselId(String carouselId) {
		this.carouselId = carouselId;
	}

	/**
	 * true tells the list that adapter changes cannot alter its own size, so it can skip
	 * re-measuring itself.
	 */
	public final void setItemsHasFixedSize(boolean hasFixedSize) {
		RecyclerView list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		list.setHasFixedSize(hasFixedSize);
	}

	/**
	 * Enabling builds a new divider decoration from divider_default and adds it. Disabling removes
	 * only the last stored decoration, or returns early if none was ever added. Two enabling calls
	 * in a row add two dividers, and only the newer one stays removable.
	 */
	public final void setListItemDecorator(boolean enabled) {
		RecyclerView list;
		if (enabled) {
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
			Context context = list.getContext();
			Intrinsics.checkExpressionValueIsNotNull(context, "mCarouselRecyclerView.context");
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
			Drawable drawable = ContextCompat.getDrawable(list.getContext(), R.drawable.divider_default);
			if (drawable == null) {
				// A missing divider drawable fails here with a NullPointerException instead of
				// adding an empty divider.
				Intrinsics.throwNpe();
				throw null;
			}
			Intrinsics.checkExpressionValueIsNotNull(drawable, "ContextCompat.getDrawabl\u2026awable.divider_default)!!");
			DrawableDividerItemDecoration decoration = new DrawableDividerItemDecoration(context, 1, drawable);
			this.itemDecoration = decoration;
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
			list.addItemDecoration(decoration);
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
		} else {
			RecyclerView.ItemDecoration decoration = this.itemDecoration;
			if (decoration == null) {
				return;
			}
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
			list.removeItemDecoration(decoration);
			list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
		}
		// Both branches end here, so existing rows recompute their decoration offsets at once.
		list.invalidateItemDecorations();
	}

	/**
	 * The count is the format argument of the carousel.list.card.view.all string, which replaces
	 * the view-more text set in initViews.
	 */
	public final void setMoreButtonItemAmountTitle(int amount) {
		Button more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		more.setText(L.getString("carousel.list.card.view.all", Integer.valueOf(amount)));
	}

	public final void setMoreButtonListener(CarouselClickListener onCarouselMoreButtonClickListener, Carousel carousel) {
		Intrinsics.checkParameterIsNotNull(onCarouselMoreButtonClickListener, "onCarouselMoreButtonClickListener");
		Intrinsics.checkParameterIsNotNull(carousel, "carousel");
		Button more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		more.setOnClickListener(onCarouselMoreButtonClickListener);
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		// The carousel is stored on the button under item_data next to the listener, so the
		// clicked view carries its own carousel.
		more.setTag(R.id.item_data, carousel);
	}

	/**
	 * The parameter is inverted: true hides the button with GONE, false shows it. Call this before
	 * setSkeletonAdapter, which adds a button placeholder only if the button is visible at that
	 * moment.
	 */
	public final void setMoreButtonVisibility(boolean gone) {
		Button more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		more.setVisibility(gone ? View.GONE : View.VISIBLE);
	}

	public final void setRecyclerViewWidth(boolean matchParent) {
		// -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT.
		int width = matchParent ? -1 : -2;
		RecyclerView list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
		layoutParams.width = width;
		// The params object is changed in place and set again so the list requests a new layout.
		list.setLayoutParams(layoutParams);
	}

	/**
	 * Visibility of the title and the more button is sampled here to decide which skeletons exist.
	 * setTitle and setMoreButtonVisibility must therefore run first for the skeletons to match
	 * what the card shows.
	 */
	public final void setSkeletonAdapter(RecyclerView.Adapter<?> adapter, boolean simpleList) {
		this.adapter = adapter;
		RecyclerView list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		list.setAdapter(adapter);
		List<LoadingDialog> placeholders = this.placeholders;
		// Clearing drops placeholders built for a previous adapter, so updateLoadingState toggles
		// only the current ones.
		placeholders.clear();
		TextView title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		if (ViewExtensions.isVisible(title)) {
			title = this.titleTextView;
			if (title == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
				throw null;
			}
			SkeletonViewItem titleSkeleton = new SkeletonViewItem(title);
			titleSkeleton.setPlaceholder(R.layout.view_simple_skeleton_placeholder, DimensionsKt.dimen(getContext(), R.dimen.carousel_view_base_width),
					DimensionsKt.dimen(getContext(), R.dimen.padding_16dp));
			placeholders.add(titleSkeleton);
		}
		Button more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		if (ViewExtensions.isVisible(more)) {
			more = this.moreButton;
			if (more == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
				throw null;
			}
			SkeletonViewItem moreSkeleton = new SkeletonViewItem(more);
			moreSkeleton.setPlaceholder(R.layout.view_simple_skeleton_placeholder, DimensionsKt.dimen(getContext(), R.dimen.padding_24dp),
					DimensionsKt.dimen(getContext(), R.dimen.padding_16dp));
			placeholders.add(moreSkeleton);
		}
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		SkeletonLoader loader = new SkeletonLoader(list);
		// The list skeleton uses the simple-list row layout when simpleList is true, otherwise the
		// carousel item layout.
		loader.attachAdapter(adapter, simpleList ? R.layout.item_carousel_simple_list_skeleton : R.layout.item_carousel_item_skeleton);
		placeholders.add(loader);
	}

	public final void setTitle(String title) {
		Intrinsics.checkParameterIsNotNull(title, "title");
		TextView titleView = this.titleTextView;
		if (titleView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		titleView.setText(title);
		titleView = this.titleTextView;
		if (titleView == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		// A blank title, such as an empty string or only spaces, is hidden with GONE so no empty
		// header row remains.
		titleView.setVisibility(!StringsKt.isBlank(title) ? View.VISIBLE : View.GONE);
	}

	// State 0 shows the skeletons, any other state hides them and restores the list
	public final void updateLoadingState(int state, CarouselScrollListener onScrollChangeListener, Parcelable layoutState) {
		Intrinsics.checkParameterIsNotNull(onScrollChangeListener, "onScrollChangeListener");
		// While loading, the scroll listener is removed so skeleton scrolling is not reported.
		// When loading ends it is re-added and the saved layout state is reapplied, which brings
		// back the earlier scroll position.
		if (state == 0) {
			Iterator<LoadingDialog> iterator = this.placeholders.iterator();
			while (iterator.hasNext()) {
				iterator.next().show();
			}
			removeScrollListener(onScrollChangeListener);
		} else {
			Iterator<LoadingDialog> iterator = this.placeholders.iterator();
			while (iterator.hasNext()) {
				iterator.next().hide();
			}
			addScrollListener(onScrollChangeListener);
			restoreLayoutState(layoutState);
		}
		invalidate();
	}

	private final void addScrollListener(CarouselScrollListener listener) {
		RecyclerView list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		// The current carousel id is written to the list's tag just before the listener is
		// attached, so the tag matches the id at that moment.
		list.setTag(R.id.item_data, this.carouselId);
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		list.addOnScrollListener(listener);
	}

	/**
	 * Content padding is padding_16dp on top and bottom only. Corner radius and elevation are both
	 * 2dp in pixels, for example 2 × density 3.0 = 6 px.
	 */
	private final void applyCardStyle() {
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_16dp);
		setContentPadding(0, padding, 0, padding);
		Resources resources = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		float density = resources.getDisplayMetrics().density;
		float factor = 2;
		setRadius(density * factor);
		Resources resources1 = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources1, "resources");
		setCardElevation(resources1.getDisplayMetrics().density * factor);
	}

	/**
	 * Title, more button and list are added to one ConstraintLayout, then a ConstraintSet is
	 * cloned from it, connected and applied, and the layout becomes the card's child. The ids must
	 * be assigned before the clone, because the constraints refer to views by id.
	 */
	private final void initViews(AttributeSet set, int orientation) {
		TypedArray array;
		if (set != null) {
			Context context = getContext();
			Intrinsics.checkExpressionValueIsNotNull(context, "context");
			// Attributes are read by index 0, so the first entry of R.styleable.singleAttrs
			// supplies the initial title text.
			array = context.getTheme().obtainStyledAttributes(set, R.styleable.singleAttrs, 0, 0);
		} else {
			array = null;
		}
		this.constraintLayout = new ConstraintLayout(getContext());

		TextView title = new TextView(getContext());
		this.titleTextView = title;
		title.setId(android.R.id.title);
		// Width 0 means match constraint, so the title fills the space between the parent start
		// and the more button.
		title.setLayoutParams(new ConstraintLayout.LayoutParams(0, -2));
		// -1 is opaque white.
		Sdk27PropertiesKt.setTextColor(title, -1);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, since getDimension already returns pixels.
		title.setTextSize(0, getResources().getDimension(R.dimen.text_size_20sp));
		title.setText(array != null ? array.getString(0) : null);
		if (array != null) {
			// Recycled right after index 0 is read; the array is not used again.
			array.recycle();
		}
		ConstraintLayout layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		layout.addView(title);

		Button more = new Button(getContext());
		this.moreButton = more;
		more.setId(android.R.id.button1);
		// Height 0 means match constraint: the button stretches between the parent top and the
		// list's top margin.
		more.setLayoutParams(new ConstraintLayout.LayoutParams(-2, 0));
		more.setText(L.getString("carousel.list.card.view.more"));
		TypedValue value = new TypedValue();
		Context themeContext = getContext();
		Intrinsics.checkExpressionValueIsNotNull(themeContext, "context");
		// Resolves the theme's selectableItemBackground, so the button shows the theme's touch
		// feedback instead of a filled button background.
		themeContext.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
		Sdk27PropertiesKt.setBackgroundResource(more, value.resourceId);
		Sdk27PropertiesKt.setTextColor(more, ContextCompat.getColor(getContext(), R.color.brightSkyBlue));
		// Zero padding removes the Button's default padding around its text.
		more.setPadding(0, 0, 0, 0);
		layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		layout.addView(more);

		Context listContext = getContext();
		Intrinsics.checkExpressionValueIsNotNull(listContext, "context");
		RecyclerView list = new CarouselItemsRecyclerView(listContext);
		this.carouselRecyclerView = list;
		list.setId(android.R.id.list);
		list.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
		// Horizontal padding uses text_size_10sp as its size; with clipToPadding off, items scroll
		// through that padding instead of being cut at it.
		list.setPadding(getResources().getDimensionPixelSize(R.dimen.text_size_10sp), 0,
				getResources().getDimensionPixelSize(R.dimen.text_size_10sp), 0);
		list.setClipToPadding(false);
		// Nested scrolling is off, so this list does not pass its scrolling to a nested-scrolling
		// parent.
		list.setNestedScrollingEnabled(false);
		// Keeps up to 10 off-screen item views ready for quick reuse when scrolling back.
		list.setItemViewCacheSize(10);
		list.setDrawingCacheEnabled(true);
		list.setDrawingCacheQuality(1048576);
		layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		layout.addView(list);

		// Title at the top start, more button at the top end, list below the title
		ConstraintSet constraints = new ConstraintSet();
		layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		constraints.clone(layout);
		title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		// Sides are ConstraintSet constants (3 top, 4 bottom, 6 start, 7 end), and id 0 is the
		// parent. The title's start is pinned to the parent start with a padding_16dp margin.
		constraints.connect(title.getId(), 6, 0, 6, getResources().getDimensionPixelSize(R.dimen.padding_16dp));
		title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		constraints.connect(title.getId(), 3, 0, 3);
		title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		int titleId = title.getId();
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		// Title end meets the more button's start with padding_8dp; with width 0 this keeps long
		// titles from running under the button.
		constraints.connect(titleId, 7, more.getId(), 6, getResources().getDimensionPixelSize(R.dimen.padding_8dp));
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		constraints.connect(more.getId(), 3, 0, 3);
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		// Top and end constraints put the more button in the parent's top end corner.
		constraints.connect(more.getId(), 7, 0, 7);
		more = this.moreButton;
		if (more == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mMoreButton");
			throw null;
		}
		int moreId = more.getId();
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		// Button bottom meets list top with padding_8dp. Since the list's top is also 8dp below
		// the title, the button spans from the card top to the title's bottom.
		constraints.connect(moreId, 4, list.getId(), 3, getResources().getDimensionPixelSize(R.dimen.padding_8dp));
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		// The list has only start and top constraints, so its width comes from its layout params,
		// which setRecyclerViewWidth changes.
		constraints.connect(list.getId(), 6, 0, 6);
		list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		int listId = list.getId();
		title = this.titleTextView;
		if (title == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mTitleTextView");
			throw null;
		}
		constraints.connect(listId, 3, title.getId(), 4, getResources().getDimensionPixelSize(R.dimen.padding_8dp));
		layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		// applyTo writes the constraints into the children's layout params, so it must come after
		// all three views were added.
		constraints.applyTo(layout);
		layout = this.constraintLayout;
		if (layout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mConstraintLayout");
			throw null;
		}
		addView(layout);
	}

	/**
	 * A null state, or a list with no layout manager, leaves the current scroll position as it is.
	 */
	private final void restoreLayoutState(Parcelable layoutState) {
		if (layoutState != null) {
			RecyclerView list = this.carouselRecyclerView;
			if (list == null) {
				Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
				throw null;
			}
			RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
			if (layoutManager != null) {
				layoutManager.onRestoreInstanceState(layoutState);
			}
		}
	}

	/**
	 * updateLoadingState also calls this when loading starts; RecyclerView ignores removing a
	 * listener that was never added.
	 */
	public final void removeScrollListener(CarouselScrollListener onScrollChangeListener) {
		Intrinsics.checkParameterIsNotNull(onScrollChangeListener, "onScrollChangeListener");
		RecyclerView list = this.carouselRecyclerView;
		if (list == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselRecyclerView");
			throw null;
		}
		list.removeOnScrollListener(onScrollChangeListener);
	}

}
