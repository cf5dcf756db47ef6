package com.norvario.core.features.ocv_game_1

import com.norvario.core.manifest.ManifestActivity

    class WordGameViewModelFactory(private val frag: OCVGameFrag) : () -> WordGameViewModel {
        override fun invoke(): WordGameViewModel {
            // A missing "url" falls back to "", but a missing "xAPIKey" fails the String cast.
            return WordGameViewModel(frag.arguments.get("url") as String? ?: "", frag.arguments.get("xAPIKey") as String, frag.mAct as ManifestActivity)
        }
    }

/**
 * The factory body of OCVGameFrag's view model: builds it from the "url" and "xAPIKey" arguments.
 */
fun createWordGameViewModel(frag: OCVGameFrag): WordGameViewModel = WordGameViewModelFactory(frag)()
