package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.BlogItem

/** Downloads one page: a feed file holding a single blog entry. */
class PageController(mAct: CoordinatorActivity) : FileController<BlogItem>(mAct, BlogItem::class.java)
