// Stand-in for SectionedRecyclerViewAdapter's SectionParameters (not served; see Section).
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Holds, fixed at build time, the item layout resource and whether header, loading and empty views
 * are supplied; builder flags can only be switched on.
 */
public final class SectionParameters {
    final int itemResourceId;
    final boolean headerViewWillBeProvided;
    final boolean loadingViewWillBeProvided;
    final boolean emptyViewWillBeProvided;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerViewWillBeProvided = builder.headerViewWillBeProvided;
        loadingViewWillBeProvided = builder.loadingViewWillBeProvided;
        emptyViewWillBeProvided = builder.emptyViewWillBeProvided;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private boolean headerViewWillBeProvided;
        private boolean loadingViewWillBeProvided;
        private boolean emptyViewWillBeProvided;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerViewWillBeProvided() {
            headerViewWillBeProvided = true;
            return this;
        }

        public Builder loadingViewWillBeProvided() {
            loadingViewWillBeProvided = true;
            return this;
        }

        public Builder emptyViewWillBeProvided() {
            emptyViewWillBeProvided = true;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
