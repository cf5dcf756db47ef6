package com.norvario.core.features.ocv_game_1

import android.util.Pair
import androidx.lifecycle.ViewModel
import com.norvario.core.error.OCVLog
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

    /**
     * Downloads the word feed at url (sent with the app's API key as "x-api-key") once, when the
     * screen first asks for it. Until it arrives the feed is empty (no words, no dictionary).
     */
    class WordGameViewModel(url: String, xAPIKey: String, act: ManifestActivity) : ViewModel() {

        private val feed = MutableStateFlow(WordGameFeed())
        val wordGameFeed: StateFlow<WordGameFeed> = feed

        init {
            act.apiCoordinator.GET(url, object : ReturnDelegate<String> {
                override fun receive(value: String) {
                    try {
                        // WordGameFeed's own adapter (WordGameFeedJsonAdapter) is found by name;
                        // the words go through the reflective Kotlin adapter.
                        val parsed = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                            .adapter(WordGameFeed::class.java).fromJson(value)
                        if (parsed != null) feed.value = parsed
                    } catch (e: Exception) {
                        error(e.toString())
                    }
                }

                override fun error(error: String) {
                    OCVLog.e("WordGame", error)
                    act.stopLoading()
                    act.displayToast("The word game could not be loaded.")
                }
            }, Pair("x-api-key", xAPIKey), ArrayList(), "")
        }
    }
