/*
 * Runs a word-guessing game inside a fragment whose view is a ComposeView. onCreateView gets a
 * WordGameViewModel and waits until its feed holds both a word list and a dictionary. It then
 * picks a random answer and keeps the game in remembered Compose state: the typed guess, the
 * scored past guesses, the attempt number and a "Default" or "Completed" game state. Keyboard taps
 * change the typed guess, and Submit scores a valid guess with compareGuessToWord and appends it
 * to pastGuesses. The letter grid and the keyboard colours are both drawn from pastGuesses, so
 * each submitted guess recolours both.
 */
package com.norvario.core.features.ocv_game_1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.res.colorResource
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.viewModelProviderFactoryOf
import com.norvario.core.utility.OCVArgs
import java.util.Locale
import kotlin.random.Random

class OCVGameFrag : OCVFragment() {

    /**
     * Written on every composition and by Play Again, and read with !! by the remember
     * initialisers in onCreateView, so it must be set before those run.
     */
    var chosenWord: WordGameWord? = null
    @Composable
    fun singleKey( letter: String, pastGuesses: List<List<GuessClass>>, onClick: () -> Unit, boxWidth:Int) {

        val letterColor = remember { mutableStateOf(Color.White) }  // keys not guessed yet stay white
        val matchingGuesses = pastGuesses.flatten().filter{it.letter == letter}
        // The order of checks sets precedence: green beats yellow, and yellow beats black. For
        // example, if E was yellow in one past row and green in a later one, the key shows green.
        // Black means the letter was guessed but never flagged, and white means it was never
        // guessed.
        letterColor.value = if(matchingGuesses.isEmpty()) Color.White
        else if(matchingGuesses.any { it.greenFlag }) Color(android.graphics.Color.parseColor("#8bc34a"))
        else if (matchingGuesses.any { it.yellowFlag }) Color.Yellow
        else Color.Black

        // The colour is recomputed from pastGuesses on each recomposition, so keys recolour as
        // soon as a guess is added.
        SpecialOutlinedButton(letter,  letterColor.value , onClick,boxWidth)
    }

    @Composable
    fun SpecialOutlinedButton(letter: String, letterColor:Color, onClick: () -> Unit, boxWidth: Int){

        // A black key gets white text; every other key colour gets black text.
        val buttonColors = if(letterColor == Color.Black){
            ButtonDefaults.textButtonColors(backgroundColor = letterColor, contentColor = Color.White)
        } else ButtonDefaults.textButtonColors(backgroundColor = letterColor, contentColor = Color.Black)

        // The button is a square of boxWidth dp, so the keyboard width follows the key width
        // worked out in onScreenKeyboard.
        OutlinedButton(
            onClick = onClick,
            modifier=Modifier.size(boxWidth.dp),
            colors = buttonColors,
            contentPadding = PaddingValues(2.dp),

        ) {
            Text(text = letter)
        }
    }
    @Composable
    fun onScreenKeyboard(fakeKeyboardLettas: List<String>, gameState: String, pastGuesses: List<List<GuessClass>>, currentTypedGuess: String, actualWord: String, addLetter:  (String) -> Unit, removeLetter: () -> Unit){
        val screenWidth = (LocalConfiguration.current.screenWidthDp)
        // Ten keys must fit in the widest row, with padding and 2 dp spacers taken off first. For
        // example, a 412 dp wide screen gives (412 - 22) / 10 = 39 dp per key.
        val keyWidth = (screenWidth -22 )/10

        Spacer(modifier = Modifier.size(30.dp))

        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The 26-letter list is split into rows of 10, 9 and 7 keys by the slices 0..9, 10..18
            // and 19..25, so the list must hold at least 26 entries.
            for (letter in fakeKeyboardLettas.slice(0..9)) {

                singleKey(letter, pastGuesses, {
                    // A letter is added only while the game is in "Default" and the typed guess is
                    // shorter than the answer. Once the word is full, or the game is completed,
                    // letter taps do nothing.
                    if (gameState == "Default" && currentTypedGuess.length < actualWord.length) addLetter(letter)
                }, keyWidth)
                Spacer(modifier = Modifier.size(2.dp))
            }
        }

        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            for (letter in fakeKeyboardLettas.slice(10..18)) {

                singleKey(letter, pastGuesses,
                    {
                        if (gameState == "Default" && currentTypedGuess.length < actualWord.length) addLetter(letter)

                    },keyWidth
                    )
                Spacer(modifier = Modifier.size(2.dp))

            }
        }

        Row(
            modifier = Modifier.padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            for (letter in fakeKeyboardLettas.slice(19..25)) {

                singleKey(letter, pastGuesses,
                    {
                       if (gameState == "Default" && currentTypedGuess.length < actualWord.length) addLetter(letter)
                    },keyWidth
                )
                Spacer(modifier = Modifier.size(2.dp))
            }
            // The backspace key also goes through singleKey. No guessed letter can equal "<--", so
            // it always stays white. Its click calls removeLetter with no game-state check.
            singleKey("<--",pastGuesses,onClick = {
                removeLetter()

            },keyWidth)
        }
    }
    @Composable
    fun LetterBox(letter: GuessClass, color:Int){
        Box(
            modifier = Modifier.background(colorResource(color), RectangleShape)
                // keep the box square
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // The side is the larger of the measured width and height, which makes the box
                    // square. For example, text measured at 20 by 30 px gives a 30 px square, with
                    // the text placed 5 px in from the left and 0 px from the top.
                    val side = maxOf(placeable.width, placeable.height)
                    layout(side, side) {
                        placeable.placeRelative((side - placeable.width) / 2, (side - placeable.height) / 2)
                    }
                },
            contentAlignment = Alignment.Center
        )
        {
            Text(
                text = letter.letter,
                modifier = Modifier.padding(4.dp),
                color = Color.Black,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,

            )
        }
    }

    @Composable
    fun IndexCircle(row: Int, currentTry: Int) {
        Box(
            modifier = Modifier.background(colorResource(R.color.dark_blue), CircleShape)
                // keep the circle round
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // The same centring as in LetterBox: the larger measured dimension becomes
                    // both sides, so the circle background is never stretched into an oval.
                    val side = maxOf(placeable.width, placeable.height)
                    layout(side, side) {
                        placeable.placeRelative((side - placeable.width) / 2, (side - placeable.height) / 2)
                    }
                },
            contentAlignment = Alignment.Center
        )
        {
            // Rows are 0-based and currentTry is 1-based, so only the row being typed shows its
            // number. For example, row 0 with currentTry 1 shows "1", and the other circles stay
            // blank.
            val currentNum = row + 1
            Text(
                text = if (currentNum == currentTry) "$currentNum" else "",
                modifier = Modifier.padding(4.dp),

                color = Color.White,
                textAlign = TextAlign.Center,

                )
        }
    }



    @Composable
    fun constructBox(row: Int, currentAttempt: Int, letter: Int, currentGuess: String, pastGuesses: List<List<GuessClass>>, actualWord: String) {
        // currentAttempt is 1-based. For example, with currentAttempt 3, row 2 shows the typed
        // guess, rows 0 and 1 show scored guesses, and later rows are blank. After the last
        // allowed guess, currentAttempt passes the row count, so every row is drawn as a past
        // guess.
        if (row == currentAttempt - 1) {
            // current guess being typed
            val currentGuessLetterOrSpace: GuessClass = try {
                // The typed guess is usually shorter than the word. For example, with "CR" typed,
                // columns 2 and up throw IndexOutOfBoundsException and are drawn as a blank space.
                val currentGuessDeconstructed = deconstructWordIntoLetters(currentGuess)
                GuessClass(currentGuessDeconstructed[letter], false, false)
            } catch (e: IndexOutOfBoundsException) {
                GuessClass(" ", false, false)
            }
            // current guess
            LetterBox(currentGuessLetterOrSpace, R.color.almostwhite)
        } else if (row < currentAttempt - 1) {
            // past guess

            val letterAndAssociationPair = try {
                // pastGuesses holds one list per submitted guess, in submit order, so the row
                // index selects the guess and the letter index selects the column.
                pastGuesses[row][letter]

            } catch (e: IndexOutOfBoundsException) {
                GuessClass(" ", false, false)
            }
            LetterBox(letterAndAssociationPair, when {
                // Colour comes from the flags that compareGuessToWord set: green for the exact
                // spot, yellow for a misplaced letter with an unused occurrence, and almostwhite
                // for a letter with no flag.
                pastGuesses[row][letter].greenFlag -> R.color.green //  letter is in the word and exact spot
                pastGuesses[row][letter].yellowFlag -> R.color.quantum_yellow  // letter is in word and not exact spot
                !pastGuesses[row][letter].greenFlag && !pastGuesses[row][letter].yellowFlag -> R.color.almostwhite //letter not in the word
                else -> R.color.mdtp_transparent_black
            }

            )
        }
        else {
            // Rows after the current attempt are placeholders with a blank letter.
            LetterBox(GuessClass(" ", false, false), R.color.almostwhite)

        }
    }

    private fun randomID(): String {
        // The pool has 22 characters: a to f, A to F, and 0 to 9. The result is 6 characters, each
        // drawn independently with Kotlin's default Random, so repeats are possible.
        val allowedChars = (('a'..'f') + ('A'..'F') + ('0'..'9'))
        return (1..6)
            .map { allowedChars.random() }
            .joinToString("")

    }

    /**
     * Splits a word into one-character strings in order. For example, "CRANE" becomes
     * ["C","R","A","N","E"]. An empty word gives an empty list.
     */
    fun deconstructWordIntoLetters(word: String): List<String> {
        return word
            .map { it.toString() }.toMutableStateList()
    }

    /**
     * Scores one guess against the answer in a single left-to-right pass. An exact match always
     * gets the green flag, with no count check. A misplaced letter gets yellow only while the
     * letters already flagged, plus the exact matches still ahead in the guess, stay below that
     * letter's count in the answer. Example: answer "CRANE", guess "ALPHA". The first A is yellow.
     * The last A gets no flag, because the answer's single A is already used. With answer "CIVIC",
     * guess "VIVID", the first V gets no flag, because the green V after it uses the single V.
     */
    fun compareGuessToWord(deconstructedWord: List<String>, actualWordDeconstructed: List<String>): List<GuessClass> {
        // Holds one score per guess position, in the same order as the guess.
        val returnList = mutableListOf<GuessClass>()
        // Records each letter that has already taken an occurrence of the answer, whether by green
        // or yellow, so later misplaced copies see it as used.
        val actualWordObjects = mutableListOf<String>() // to prevent word adding an extra yellow, because the word contains guess, however only one of it is used.
        // The loop indexes actualWordDeconstructed by guess position, so the answer must be at
        // least as long as the guess. The Submit handler only calls this function after checking
        // that the lengths are equal.
        for ((position, guessedLetter) in deconstructedWord.withIndex()) {
            // Worked example: answer "ABBEY", guess "BOBBY". At position 0, B occurs twice in the
            // answer. No B is recorded yet, and one exact B lies ahead at position 2, so 1 < 2
            // gives yellow. At position 2, B is green. At position 3, two Bs are recorded, so 2 >=
            // 2 gives no flag. The result is B yellow, O none, B green, B none, Y green.
            val globalOccurences = actualWordDeconstructed.count {it.equals(guessedLetter)}
            // Exact matches later in the guess keep their occurrences, so they count as used too.
            val usedOccurences = actualWordObjects.count {it.equals(guessedLetter)} +
                (position + 1 until deconstructedWord.size).count { deconstructedWord[it] == guessedLetter && actualWordDeconstructed[it] == guessedLetter }
            // three cases: the letter is in the exact spot (green flag), the letter is elsewhere in the word with an unused occurrence (yellow flag), or neither (no flag)
            if (guessedLetter == actualWordDeconstructed[position]) {
                // exact match, green flag
                returnList.add(GuessClass(guessedLetter, true, false))
                // An exact match is recorded too, so a misplaced copy later in the guess cannot
                // claim the same occurrence.
                actualWordObjects.add(guessedLetter)
            } else if (actualWordDeconstructed.contains(guessedLetter) && usedOccurences < globalOccurences) {
                returnList.add(GuessClass(guessedLetter, false, true))
                //letter is in word but not in spot, yellow flag
                actualWordObjects.add(guessedLetter)
            } else if (actualWordDeconstructed.contains(guessedLetter) && usedOccurences >= globalOccurences){
                // every occurrence of the letter is already used
                returnList.add(GuessClass(guessedLetter, false, false))
            } else {
                // The letter does not occur in the answer at all. Comparison is case-sensitive, so
                // both lists must use the same case; the caller passes uppercase keyboard letters
                // and an uppercased answer.
                returnList.add(GuessClass(guessedLetter, false, false))
            }
        }
        return returnList
    }
    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // Creates a fragment and sets coordinatorAct before it is attached. The Serializable
            // args go under the "args" key of the arguments bundle.
            val frag = OCVGameFrag()
            frag.coordinatorAct = activity
            val bundle = Bundle()
            bundle.putSerializable("args",args)
            frag.arguments = bundle
            return frag
        }

    }

    /**
     * The view is built in onCreateView as a ComposeView. This override and onViewInflated have
     * empty bodies.
     */
    override fun setLayoutID() {

    }

    override fun onViewInflated() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        val v = ComposeView(requireContext())
        // The loading indicator started here is stopped further down, and only once the feed holds
        // both a word list and a dictionary. While either is null, it stays on.
        mAct.startLoading()


        v.apply {
                // The composition is disposed when the lifecycle owner of the view tree is
                // destroyed, not when the view is detached.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )

                setContent {

                // The view-model key is the "url" argument when one is present, otherwise
                // "WordGame". The same key returns the same view model from the store in scope,
                // and the factory builds one only when none exists under that key.
                val wordGameViewModel: WordGameViewModel = viewModel(key = (arguments?.get("url") as String?)
                    ?: "WordGame",factory = viewModelProviderFactoryOf { createWordGameViewModel(this@OCVGameFrag) })
                // collectAsState recomposes this content whenever the feed emits, which is how the
                // null check below gets past once data arrives.
                val feed = wordGameViewModel.wordGameFeed.collectAsState()
                val wordGame = feed.value

                // Nothing is drawn until both words and dictionary are non-null.
                if(wordGame.words == null || wordGame.dictionary == null) return@setContent
                val pastGuesses = remember { mutableStateListOf<List<GuessClass>>() }
                // A new Random, seeded from the current time in milliseconds truncated to Int, is
                // created on every composition. wordList must be non-empty, because nextInt(0)
                // throws.
                val random = Random(System.currentTimeMillis().toInt())
                val wordList = wordGame.words!!
                val randomIndex = random.nextInt(wordList.size)

                // chosenWord is reassigned on each recomposition. The remember blocks below read
                // it only on the first composition, so the displayed word stays fixed until Play
                // Again writes new values into those states.
                chosenWord = wordList[randomIndex]

                val actualWord = remember { mutableStateOf(chosenWord!!.word.uppercase(Locale.ROOT))}

                // Rebuilt from actualWord on each composition, so it follows the answer that Play
                // Again stores. Submit scores guesses against this list.
                var actualWordDeconstructed: MutableList<String> = deconstructWordIntoLetters(actualWord.value).toMutableList()

                val wordDefinition = remember { mutableStateOf(chosenWord!!.definition)}

                val learnMoreURL = remember { mutableStateOf(chosenWord!!.learnMore)}

                val currentGuess = remember { mutableStateOf("") }
                val gameState = remember { mutableStateOf("Default") }
                // If partOfSpeech is null, toString on the null result gives the text "null" in
                // the header.
                val partOfSpeech = remember{ mutableStateOf(chosenWord!!.partOfSpeech?.capitalize(Locale.ROOT).toString())}
                val wordLength = remember { mutableStateOf(chosenWord!!.word.length)}
                val currentTry = remember { mutableStateOf(1)}
                // The number of grid rows and allowed attempts comes from the chosen word itself,
                // so it can change with each new word.
                val maxGuesses = remember { mutableStateOf(chosenWord!!.guesses)}
                //Single row and column for UI -- more elaborate row and column logic used to build the actual guesses and keyboard
                val fakeKeyboardLettas = listOf("Q","W","E","R","T","Y","U","I","O","P","A","S","D","F","G","H","J","K","L","Z","X","C","V","B","N","M")

                // The guesses Submit accepts are every dictionary entry plus every answer word,
                // all uppercased. The list is rebuilt on each composition.
                val lotsOfWords = mutableListOf<String>()
                val vals: MutableList<List<String>> = wordGame.dictionary!!.values.toMutableList()
                for (value in vals) {
                    for (item in value) {
                        lotsOfWords.add(item.uppercase(Locale.ROOT))
                    }
                }

                for(word in wordGame.words!!){
                    lotsOfWords.add(word.word.uppercase(Locale.ROOT))
                }

                mAct.stopLoading()


                Column(
                    modifier = Modifier.fillMaxWidth().background(MaterialTheme.colors.background),
                    horizontalAlignment = Alignment.CenterHorizontally,


                ) {

                    Text(
                        text = "${wordLength.value} Letter ${partOfSpeech.value}",
                        color = colorResource(R.color.black), fontSize = 40.sp,
                        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
                    )

                    Text(
                        text = wordDefinition.value,
                        modifier = Modifier.padding(10.dp),
                        color = colorResource(R.color.black),
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.size(5.dp))
                    // Give up sets the state to "Completed". That hides this button, reveals the
                    // answer and Play Again, and blocks letter input.
                    if (gameState.value != "Completed") {
                        TextButton(
                            onClick = {
                                gameState.value = "Completed"
                            },
                            modifier = Modifier.width(175.dp),
                            colors = ButtonDefaults.textButtonColors(
                                backgroundColor = Color(
                                    android.graphics.Color.parseColor(
                                        "#f22613"
                                    )
                                ), contentColor = colorResource(R.color.white)
                            )
                        ) {
                            Text(
                                "Give up",
                                textAlign = TextAlign.Center,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.size(5.dp))
                        // weight(1f) gives the grid the height left over by the other children,
                        // and the scroll state lets long grids scroll within it.
                        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                            horizontalAlignment = Alignment.Start ) {
                            for (row in 0 until maxGuesses.value) { //current index in loop
                                Row(
                                    modifier = Modifier.padding(5.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top,

                                    ) {
                                    IndexCircle(row, currentTry.value)
                                    // Words of 11 or more letters get 1 dp gaps instead of 15 dp
                                    // and 5 dp, so that more boxes fit across the screen.
                                    Spacer(modifier = Modifier.size(if (wordLength.value < 11) 15.dp else 1.dp))
                                    for (column in 0 until wordLength.value) {
                                        constructBox(row, currentTry.value, column, currentGuess.value, pastGuesses, actualWord.value)
                                        Spacer(modifier = Modifier.size(if (actualWord.value.length < 11) 5.dp else 1.dp))
                                    }
                                }
                            }
                        }

                    // The answer is shown whenever the game ends, whether by a correct guess, by
                    // running out of attempts or by giving up.
                    if (gameState.value == "Completed") {
                        Text(
                            text = "The word was: ${actualWord.value}",
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            color = colorResource(R.color.black)
                        )

                    }

                    if (gameState.value == "Completed") {
                        Row(
                            modifier = Modifier.fillMaxWidth(0.95f).padding(20.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,

                            ) {
                            Spacer(modifier = Modifier.size(5.dp))
                            // The Learn More button is shown only when the word has a non-null,
                            // non-empty link. Its click starts an ACTION_VIEW intent for that
                            // link.
                            if(learnMoreURL.value != null && learnMoreURL.value != ""){
                            TextButton(
                                onClick = {
                                    learnMoreURL.value?.let {
                                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                                    }
                                },
                                modifier = Modifier.width(175.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    backgroundColor =
                                    colorResource(R.color.dark_blue)
                                    , contentColor = colorResource(R.color.white)
                                )
                            ) { Text("Learn More",textAlign = TextAlign.Center, fontWeight = FontWeight.Bold) }
                            }
                            Spacer(modifier = Modifier.size(10.dp))
                            // Play Again clears the scored guesses and picks a new word with a
                            // fresh time-seeded Random. It then writes every remembered state, so
                            // the grid, header and keyboard colours all reset together.
                            TextButton(
                                onClick = {



                                     pastGuesses.clear()
                                     val newWord = wordList[Random(System.currentTimeMillis().toInt()).nextInt(wordList.size)]
                                    chosenWord = newWord

                                    actualWordDeconstructed = deconstructWordIntoLetters(chosenWord!!.word.uppercase(Locale.ROOT)).toMutableList()
                                    gameState.value = "Default"
                                    currentTry.value = 1
                                    currentGuess.value = ""
                                    actualWord.value =  newWord.word.uppercase(Locale.ROOT)
                                    wordDefinition.value = chosenWord!!.definition
                                    partOfSpeech.value = chosenWord!!.partOfSpeech?.capitalize(Locale.ROOT).toString()
                                    wordLength.value = chosenWord!!.word.length
                                    learnMoreURL.value = chosenWord!!.learnMore
                                    maxGuesses.value = chosenWord!!.guesses
                                },
                                modifier = Modifier.width(175.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    backgroundColor =
                                    colorResource(R.color.dark_blue)
                                    , contentColor = colorResource(R.color.white)
                                )
                            ) { Text("Play Again",textAlign = TextAlign.Center, fontWeight = FontWeight.Bold) }
                        }
                    }

                    // The add callback appends the tapped letter. The remove callback drops the
                    // last character, or does nothing on an empty guess.
                    onScreenKeyboard(fakeKeyboardLettas = fakeKeyboardLettas, gameState = gameState.value, pastGuesses = pastGuesses, currentTypedGuess = currentGuess.value, actualWord = actualWord.value, {currentGuess.value += it}, {if(currentGuess.value.isNotEmpty()) currentGuess.value = currentGuess.value.substring(0,currentGuess.value.length-1) } )

                    TextButton(
                        onClick = {
                            if (gameState.value == "Default") {
                                // The checks run in order: no attempts left, wrong length, then a
                                // word not in the list. Each of these ignores the tap without any
                                // message.
                                if (currentTry.value > maxGuesses.value) {
                                    // no guesses left
                                } else if (currentGuess.value.length != actualWord.value.length) {
                                    // guess is incomplete
                                } else if (currentGuess.value.uppercase(Locale.ROOT) !in lotsOfWords) {
                                    // not a known word
                                } else {
                                    val currentGuessDeconstructed =
                                        deconstructWordIntoLetters(currentGuess.value)

                                    val associationScores =
                                        compareGuessToWord(currentGuessDeconstructed, actualWordDeconstructed)

                                    // A win is detected before the typed guess is cleared, so the
                                    // comparison still sees the submitted text.
                                    if (currentGuess.value.uppercase(Locale.ROOT) == actualWord.value) {
                                        gameState.value = "Completed"
                                    }
                                    currentGuess.value = ""
                                    // The scores are copied into a new list before being stored as
                                    // this attempt's row.
                                    val mutableFinalGuesses = mutableListOf<GuessClass>()
                                    mutableFinalGuesses.addAll(associationScores)
                                    pastGuesses.add(mutableFinalGuesses)

                                    // Worked example: with maxGuesses 6, the sixth valid submit
                                    // raises currentTry to 7 and sets "Completed", and the grid
                                    // then draws all six rows as past guesses.
                                    currentTry.value += 1
                                    if (currentTry.value > maxGuesses.value) {
                                        gameState.value = "Completed"
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(0.9f),
                        colors = ButtonDefaults.textButtonColors(
                            backgroundColor = colorResource(R.color.dark_blue),
                            contentColor = colorResource(R.color.white)
                        )
                    ) {
                        Text( text = "Submit",fontWeight = FontWeight.Bold,textAlign = TextAlign.Center)

                }
            }
        }

    }

        // Returns the ComposeView as the fragment's root view.
        return v
    }




    override fun onClick(v: View?) {}
}
