package com.norvario.core.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One blog entry as the blog APIs send it. A Java class, because NewsBlogFragment parses BlogFeed
 * with plain Moshi (no Kotlin adapter). {@code extra} stays an untyped JSON map.
 */
public class BlogItem implements Serializable {
    public Map<String, String> _id;
    public String title;
    public String content;
    public String link;
    public BlogDate date;
    public List<BlogImage> images;
    public Object extra;

    public String getTitle() { return title; }
    public Object getExtra() { return extra; }

    /** Epoch seconds of the post. */
    public static class BlogDate implements Serializable {
        public long sec;
    }

    public static class BlogImage implements Serializable {
        public String small;
        public String large;
    }
}
