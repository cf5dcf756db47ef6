package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.NarcanFeed

/** Downloads the Narcan screen's feed. */
class NarcanController(mAct: CoordinatorActivity) : FileController<NarcanFeed>(mAct, NarcanFeed::class.java)
