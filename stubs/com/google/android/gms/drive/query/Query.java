// Stand-in for the retired Drive Android API's com.google.android.gms.drive.query.Query (turned
// down by Google and no longer served): the conditions of a search.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> mFilters;

    private Query(List<Filter> filters) {
        mFilters = filters;
    }

    public static class Builder {

        private final List<Filter> mFilters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            mFilters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<Filter>(mFilters));
        }
    }
}
