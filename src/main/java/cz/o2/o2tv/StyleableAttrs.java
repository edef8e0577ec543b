package cz.o2.o2tv;

/** Styleable arrays under the names the views use; each aliases an entry of {@link R.styleable}. */
public final class StyleableAttrs {
    public static final int[] toolbarAttrs = R.styleable.toolbarAttrs;
    public static final int[] chipAttrs = R.styleable.chipAttrs;
    public static final int[] dividerAttrs = R.styleable.dividerAttrs;
    public static final int[] singleAttrs = R.styleable.singleAttrs;

    private StyleableAttrs() {
    }
}
