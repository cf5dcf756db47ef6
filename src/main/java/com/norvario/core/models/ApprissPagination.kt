package com.norvario.core.models

import java.io.Serializable

/** Manifest/feed section that no screen reads yet; Moshi skips its keys. */
class ApprissPagination : Serializable
