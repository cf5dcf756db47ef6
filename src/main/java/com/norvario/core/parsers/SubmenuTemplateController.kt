package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.SubmenuTemplate

/** Downloads a submenu template: a submenu with its own features. */
class SubmenuTemplateController(mAct: CoordinatorActivity) : FileController<SubmenuTemplate>(mAct, SubmenuTemplate::class.java)
