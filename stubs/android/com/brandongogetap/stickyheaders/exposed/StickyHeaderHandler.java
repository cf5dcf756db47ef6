// Stand-in for brandongogetap's StickyHeaders (com.brandongogetap.stickyheaders.exposed): called members only.
// The adapter hands the layout manager its item list.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
