package cz.o2.o2tv;

/** View ids under the names the code uses; each aliases an entry of {@link R.id}. */
public final class ViewIds {
    public static final int placeholder_empty_view = R.id.placeholder_empty_view;
    public static final int recycler_view = R.id.recyclerView;

    private ViewIds() {
    }
}
