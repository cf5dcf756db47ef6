/*
 * Handles one guess submission as a no-argument callback, reading and writing all game state
 * through OnCreateViewState on the passed MutableState holders. An exact match with the target
 * word is tested first and always accepted. Otherwise the guess must have the target's length and
 * appear in realWords. An accepted guess appends a scored row to guessesArray, clears the typed
 * text and advances the try counter, and the game is set to Completed on a win or on the last try.
 */
package com.norvario.core.features.ocv_game_1

import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.platform.ComposeView
import kotlin.jvm.internal.Ref

    class OnCreateViewGuessCheck(private val guessesArray: SnapshotStateList<SnapshotStateList<GuessClass>>, private val frag: OCVGameFrag, private val actualWordLetters: Ref.ObjectRef<List<String>>, private val realWords: List<String>, private val composeView: ComposeView, private val currentTypedGuessDelegate: MutableState<String>, private val actualWordDelegate: MutableState<String>, private val gameStateDelegate: MutableState<String>, private val currentTryDelegate: MutableState<Int>, private val tryNumDelegate: MutableState<Int>) : () -> Unit {
        override fun invoke() {
            if(OnCreateViewState.readTypedGuess(currentTypedGuessDelegate) == OnCreateViewState.readActualWord(actualWordDelegate)){
                OnCreateViewState.writeGameState(gameStateDelegate, "Completed")
                // The row is built by splitting the guess with deconstructWordIntoLetters, scoring
                // it against actualWordLetters.element with compareGuessToWord, then turning it
                // into a SnapshotStateList.
                guessesArray.add(frag.compareGuessToWord(frag.deconstructWordIntoLetters(OnCreateViewState.readTypedGuess(currentTypedGuessDelegate)), actualWordLetters.element).toMutableStateList())
                OnCreateViewState.writeTypedGuess(currentTypedGuessDelegate, "")
                OnCreateViewState.writeCurrentTry(currentTryDelegate, OnCreateViewState.readCurrentTry(currentTryDelegate) + 1)
            } else if (OnCreateViewState.readTypedGuess(currentTypedGuessDelegate).length == OnCreateViewState.readActualWord(actualWordDelegate).length && realWords.contains(OnCreateViewState.readTypedGuess(currentTypedGuessDelegate))) {
                guessesArray.add(frag.compareGuessToWord(frag.deconstructWordIntoLetters(OnCreateViewState.readTypedGuess(currentTypedGuessDelegate)), actualWordLetters.element).toMutableStateList())
                OnCreateViewState.writeTypedGuess(currentTypedGuessDelegate, "")
                // guessesArray cannot be empty here, because a row was just added.
                for(a in guessesArray[0].withIndex()){
                    Log.e("TAG", "guesses array first element is " + a.value.letter + " at index " + a.index)
                }
                // Example with tryNum 6: at currentTry 5 the counter becomes 6 and play continues;
                // at currentTry 6 the game is set to Completed and the counter becomes 7.
                if (OnCreateViewState.readCurrentTry(currentTryDelegate) < OnCreateViewState.readTryNum(tryNumDelegate)) {
                    OnCreateViewState.writeCurrentTry(currentTryDelegate, OnCreateViewState.readCurrentTry(currentTryDelegate) + 1)
                } else {
                    OnCreateViewState.writeGameState(gameStateDelegate, "Completed")
                    OnCreateViewState.writeCurrentTry(currentTryDelegate, OnCreateViewState.readCurrentTry(currentTryDelegate) + 1)
                }
            }
            else if(OnCreateViewState.readTypedGuess(currentTypedGuessDelegate) == ""){
                // An empty submission changes nothing and shows no toast.
                OnCreateViewState.writeTypedGuess(currentTypedGuessDelegate, "")
            } else {
                // Any other text, of the wrong length or absent from realWords, is cleared and a
                // short toast is shown using the ComposeView's context.
                OnCreateViewState.writeTypedGuess(currentTypedGuessDelegate, "")
                Toast.makeText(composeView.context, "Invalid Guess", Toast.LENGTH_SHORT).show()
            }
        }
    }
