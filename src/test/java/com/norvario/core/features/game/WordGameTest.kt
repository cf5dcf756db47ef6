/*
 * Compose-based Robolectric tests of the word game. game() takes a TestData folder that opens the
 * word game, lets a test edit the feed JSON, writes it back, launches, and hands the run and the
 * feed to the test body. The screen is read through Compose semantics: nodes() gathers merged
 * semantics nodes from every Compose root in the view tree, texts() flattens their text, and tap()
 * clicks the node whose text is exactly the key, then settles. answer() finds the secret word from
 * the definition on screen, and board() reads the letters typed into the grid.
 */
package com.norvario.core.features.game

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.norvario.core.features.ocv_game_1.OCVGameFrag
import com.norvario.start.AppRun
import com.norvario.start.TestData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The word game (OCVGameFrag, Compose) on the stub word feed, opened at start through openToFeature. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class WordGameTest {

    /** The feed file the sample's word game feature points at. */
    private fun feed(data: File): File {
        // The url is taken from TestData's main manifest and mapped into the data folder by
        // removing the scheme.
        val url = TestData.mainManifest().getJSONObject("features").getJSONObject("wordGame").getString("url")
        return File(data, url.removePrefix("https://"))
    }

    private fun <T> game(feedEdit: (JSONObject) -> Unit = {}, body: (AppRun, JSONObject) -> T): T {
        val data = TestData.withMainManifest { it.put("openToFeature", "wordGame") }
        // The edit is written back before launch so the app reads the changed feed; the default
        // edit leaves it as it is.
        val json = JSONObject(feed(data).readText()).also(feedEdit)
        feed(data).writeText(json.toString())
        // use closes the run even when an assertion in the body fails.
        return AppRun(data).use { run -> run.launch(null); body(run, json) }
    }

    private fun nodes(run: AppRun): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(v: View) {
            // Merging puts a button's text on its clickable node, which tap() depends on.
            if (v is ViewRootForTest) out += v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            // Views are walked recursively so that Compose roots nested anywhere in the hierarchy
            // are found.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(run.root()); return out
    }

    private fun texts(run: AppRun) = nodes(run).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun tap(run: AppRun, text: String) {
        // The node's whole text must equal the key, so "Q" never matches a node holding other text
        // as well; the first match wins, and a miss fails with the texts on screen.
        val n = nodes(run).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(text)
                && it.config.getOrNull(SemanticsActions.OnClick) != null } ?: error("no button $text in ${texts(run)}")
        // The click action's lambda may be null, and the test fails if it is.
        n.config[SemanticsActions.OnClick].action!!.invoke()
        run.settle()
    }

    /**
     * Each character is tapped as a key, then Submit.
     */
    private fun type(run: AppRun, word: String) { word.forEach { tap(run, it.toString()) }; tap(run, "Submit") }

    /** The answer: the feed's word whose definition the screen shows. */
    private fun answer(json: JSONObject, run: AppRun): String {
        val words = json.getJSONArray("words")
        val shown = texts(run)
        // The answer is the feed word whose definition is on screen, uppercased to match the keys
        // and the grid.
        for (i in 0 until words.length()) if (shown.contains(words.getJSONObject(i).getString("definition")))
            return words.getJSONObject(i).getString("word").uppercase()
        error("no definition shown in $shown")
    }

    /** The letters in the board's boxes (single-letter texts before the keyboard, whose first key is the last "Q"). */
    private fun board(run: AppRun) = texts(run).let { t -> t.subList(0, t.lastIndexOf("Q")) }.filter { it.length == 1 && it[0].isLetter() }.joinToString("")

    @Test
    fun rightGuessCompletesTheGame() = game { run, json ->
        assertTrue(run.top() is OCVGameFrag)
        val word = answer(json, run)
        val w = json.getJSONArray("words").getJSONObject(0)
        // For example, a 5-letter noun expects "5 Letter Noun", using the part of speech of the
        // feed's first word.
        assertTrue(texts(run).contains("${word.length} Letter ${w.getString("partOfSpeech").replaceFirstChar { it.uppercase() }}"))
        type(run, word)
        val shown = texts(run)
        // A correct guess ends the game: the word is revealed, Learn More and Play Again appear,
        // and Give up is gone.
        assertTrue(shown.toString(), shown.containsAll(listOf("The word was: $word", "Learn More", "Play Again")))
        assertFalse(shown.contains("Give up"))
        assertEquals(word, board(run))
        // A key tapped after the end must not add a letter to the grid.
        tap(run, word.substring(0, 1))
        assertEquals("letters are not taken after the end", word, board(run))
    }

    @Test
    fun aLetterGuessedTwiceIsFlaggedOnlyAsOftenAsTheAnswerHoldsIt() = game { run, json ->
        val frag = run.top() as OCVGameFrag
        // The answer CIVIC holds one V: VIVID has it misplaced first, then in its exact spot.
        val scores = frag.compareGuessToWord(frag.deconstructWordIntoLetters("VIVID"), frag.deconstructWordIntoLetters(answer(json, run)))
        // Green is checked before yellow when mapping; the first V stays unflagged because the
        // answer's one V is used by the exact match in the third place.
        assertEquals(listOf("", "green", "green", "green", ""),
            scores.map { if (it.greenFlag) "green" else if (it.yellowFlag) "yellow" else "" })
    }

    @Test
    fun onlyFullWordsOfTheDictionaryAreTaken() = game { run, json ->
        val word = answer(json, run)
        // Another dictionary word of the same length, looked up under its length as a string key,
        // such as "5".
        val other = json.getJSONObject("dictionary").getJSONArray(word.length.toString()).let { d ->
            (0 until d.length()).map { d.getString(it).uppercase() }.first { it != word } }
        // A guess made only of Qs, which the game is expected to refuse.
        val unknown = "Q".repeat(word.length)
        type(run, unknown)
        assertEquals("refused, still typed", unknown, board(run))
        // A refused guess keeps its letters on the grid, and the "1" counter must still show.
        assertTrue(texts(run).contains("1"))
        // Each press of the back key removes one letter, so the grid is empty before the next
        // guess.
        repeat(word.length) { tap(run, "<--") }
        type(run, other.dropLast(1))
        // A guess one letter short is refused and stays on the grid.
        assertEquals("incomplete guess refused", other.dropLast(1), board(run))
        tap(run, other.takeLast(1)); tap(run, "Submit")
        // An accepted guess leaves its letters on the grid, and the counter shows "2" with Give up
        // still offered.
        assertEquals("taken: the next row is typed", other, board(run))
        assertTrue(texts(run).contains("2"))
        assertTrue(texts(run).contains("Give up"))
    }

    @Test
    fun giveUpShowsTheWordAndPlayAgainStartsOver() = game { run, json ->
        val word = answer(json, run)
        // Giving up reveals the word, and Play Again must hide it, offer Give up again, show "1"
        // and start with an empty grid.
        tap(run, "Give up")
        assertTrue(texts(run).contains("The word was: $word"))
        tap(run, "Play Again")
        assertFalse(texts(run).contains("The word was: $word"))
        assertTrue(texts(run).containsAll(listOf("Give up", "1")))
        assertEquals("", board(run))
    }
}
