package com.norvario.core.models;

import java.io.Serializable;
import java.util.List;

/** A page of the paginated blog: its entries and whether a next page exists. */
public class BlogFeed implements Serializable {
    private final Pagination pagination;
    private final List<BlogItem> entries;

    public BlogFeed(Pagination pagination, List<BlogItem> entries) {
        this.pagination = pagination;
        this.entries = entries;
    }

    public Pagination getPagination() { return pagination; }
    public List<BlogItem> getEntries() { return entries; }

    public static class Pagination implements Serializable {
        private boolean next;

        public boolean getNext() { return next; }
    }
}
