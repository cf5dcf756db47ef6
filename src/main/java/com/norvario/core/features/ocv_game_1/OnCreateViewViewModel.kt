package com.norvario.core.features.ocv_game_1

import com.norvario.core.manifest.ManifestActivity

    class OnCreateViewViewModel(private val frag: OCVGameFrag) : Function0<WordGameViewModel> {
        override fun invoke(): WordGameViewModel {
            // A missing "url" falls back to "", but a missing "xAPIKey" fails the String cast.
            return WordGameViewModel(frag.arguments.get("url") as String? ?: "", frag.arguments.get("xAPIKey") as String, frag.mAct as ManifestActivity)
        }
    }
