package com.norvario.core.models

import java.io.Serializable

/** A single-entry page feed: `{"data": {...blog entry...}}`. */
data class LegalBlogFeed(val data: BlogItem) : Serializable
