package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.SliderFeed

/** Downloads a slider feed: the list of its image URLs. Slider hands over its nullable activity. */
class SliderController(mAct: CoordinatorActivity?) : FileController<SliderFeed>(mAct!!, SliderFeed::class.java)
