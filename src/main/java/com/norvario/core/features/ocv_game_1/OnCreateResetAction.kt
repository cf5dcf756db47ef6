/*
 * Starts a new round. It picks a random word from the feed, stores it on the owning fragment, and
 * rewrites every piece of shared Compose state derived from it. Try counters and past guesses are
 * reset, and the typed guess is cleared. The steps must stay in order: the chosen word has to be
 * set before its fields are read, and the uppercased word before its letters and length are
 * derived.
 */
package com.norvario.core.features.ocv_game_1

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.Locale
import kotlin.jvm.internal.Ref

    class OnCreateResetAction(
            private val guessesArray: SnapshotStateList<SnapshotStateList<GuessClass>>,
            private val owner: OCVGameFrag,
            private val actualWordLetters: Ref.ObjectRef<List<String>>,
            private val gameStateDelegate: MutableState<String>,
            private val currentTryDelegate: MutableState<Int>,
            private val feedDelegate: State<WordGameFeed>,
            private val actualWordDelegate: MutableState<String>,
            private val actualWordDefDelegate: MutableState<String>,
            private val actualWordLinkDelegate: MutableState<String>,
            private val wordLetterCountDelegate: MutableState<Int>,
            private val currentTypedGuessDelegate: MutableState<String>,
            private val partOfSpeechDelegate: MutableState<String>,
            private val tryNumDelegate: MutableState<Int>
    ) : () -> Unit {

        override fun invoke() {
            gameStateDelegate.value = "miku"
            currentTryDelegate.value = 1
            // Clears the shared list in place, so every holder of it sees no guesses.
            guessesArray.clear()
            // Throws IllegalStateException if the feed has no word list, and
            // NoSuchElementException if the list is empty.
            owner.chosenWord = checkNotNull(feedDelegate.value.words).random()
            actualWordDelegate.value = owner.chosenWord!!.word.uppercase()
            // Replaces the boxed list, so every holder of the same reference sees the new letters.
            actualWordLetters.element = owner.deconstructWordIntoLetters(actualWordDelegate.value).toMutableList()
            actualWordDefDelegate.value = owner.chosenWord!!.definition
            actualWordLinkDelegate.value = owner.chosenWord!!.learnMore
            wordLetterCountDelegate.value = actualWordDelegate.value.length
            currentTypedGuessDelegate.value = ""
            // A null part of speech produces " null", because the safe call yields null and string
            // concatenation prints it.
            partOfSpeechDelegate.value = " " + owner.chosenWord!!.partOfSpeech?.replaceFirstChar {
                if (it.isLowerCase()) it.toString().uppercase(Locale.getDefault()) else it.toString()
            }
            // The number of tries comes from the chosen word, not from a fixed limit.
            tryNumDelegate.value = owner.chosenWord!!.guesses
        }

    }
