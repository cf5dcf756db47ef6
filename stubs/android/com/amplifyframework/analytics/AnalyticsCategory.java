// Stand-in for AWS Amplify's Analytics category (Pinpoint cannot be reached here): recorded events are kept in
// memory, readable with getRecordedEvents(), and sent nowhere.
package com.amplifyframework.analytics;

import com.amplifyframework.core.category.Category;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsCategory extends Category {
    private final List<AnalyticsEvent> events = new ArrayList<>();

    /** Analytics is on from configure; this only checks that it is set up. */
    public void enable() { check(); }

    public void recordEvent(AnalyticsEvent event) {
        check();
        events.add(event);
    }

    public List<AnalyticsEvent> getRecordedEvents() { return new ArrayList<>(events); }
}
