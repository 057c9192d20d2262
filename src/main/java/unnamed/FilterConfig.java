/*
 * Immutable filter set built through its Builder. Filters are added one call at a time and frozen
 * by build, while each setOrderings call replaces the orderings wholesale.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class FilterConfig {
    public final ImmutableList filters;
    public final ImmutableList orderings;

    private FilterConfig(Builder builder) {
        filters = Builder.getFilterBuilder(builder).build();
        // Stays null if setOrderings was never called.
        orderings = Builder.getOrderings(builder);
    }

    public static final class Builder {
        /**
         * Each Builder owns one list builder, so build reads whatever filters were added before
         * it.
         */
        private final ImmutableList.Builder filterBuilder = ImmutableList.builder();
        private ImmutableList orderings;

        public Builder addFilter(ItemHandler filter) {
            filterBuilder.add(filter);
            return this;
        }

        public FilterConfig build() {
            return new FilterConfig(this);
        }

        public Builder setOrderings(List<Orderings.Ordering> orderings) {
            this.orderings = ImmutableList.copyOf(orderings);
            return this;
        }

        public static ImmutableList.Builder getFilterBuilder(Builder builder) {
            return builder.filterBuilder;
        }

        public static ImmutableList getOrderings(Builder builder) {
            return builder.orderings;
        }
    }
}
