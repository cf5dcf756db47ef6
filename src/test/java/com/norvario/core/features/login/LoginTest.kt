/*
 * Robolectric tests of the app's login routes: PIN, user name and password checked against
 * manifest files, a dropdown of keys, a scanned QR code, Cognito through Amplify, and a public
 * chooser of departments that can be sorted, searched and kept as favourites. Each test builds a
 * sample data directory whose main manifest is replaced by a login-<name> manifest, launches an
 * AppRun on it, and drives either Android views or Compose semantics nodes. It then checks the top
 * fragment, the latest toast, and the opened menu's label and colour. Restarts of the same run
 * check what the previous login or sign-out left cached.
 */
package com.norvario.core.features.login

import android.Manifest
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.amplifyframework.core.Amplify
import com.norvario.core.R
import com.norvario.core.features.all_in_one.AllInOneFragment
import com.norvario.core.features.app_pin_protection.PinProtectionFragment
import com.norvario.start.AppRun
import com.norvario.start.TestData
import de.klimek.scanner.ScannerView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class LoginTest {

    /** Sample data whose main manifest is login-<name>.json (edited by edit). */
    private fun data(name: String, edit: (JSONObject) -> Unit = {}): File {
        // The edit runs on the loaded login manifest before any copying, so a test can change, for
        // example, its dropdownItems and have the changed version become the main manifest.
        val m = TestData.manifest("login-$name").also(edit)
        // Inside the callback every existing key of the main manifest is removed; the keys are
        // first copied into a list so the removals do not disturb the iteration over keys().
        return TestData.withMainManifest { main -> main.keys().asSequence().toList().forEach { main.remove(it) }
            // Each top-level entry of the login manifest is then put in, so the main manifest ends
            // up holding exactly its keys.
            m.keys().forEach { main.put(it, m.get(it)) } }
    }

    /**
     * The property is set before every test and cleared after it, so it holds for the spinner
     * selections here without carrying into other test classes run in the same JVM.
     */
    @Before fun realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }

    @After fun fakeSpinner() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * This label text is what assertMenuOf expects among the shown texts once that manifest's menu
     * is open.
     */
    private fun label(m: JSONObject) = m.getJSONObject("label").getString("text")

    /**
     * Shared by the PIN, user-name and Cognito routes; callers assert on the toast and top
     * fragment as soon as this returns.
     */
    private fun signIn(run: AppRun, user: String, pass: String) {
        val act = run.controller.get()
        act.findViewById<EditText>(R.id.edit_username).setText(user)
        act.findViewById<EditText>(R.id.edit_password).setText(pass)
        act.findViewById<View>(R.id.button_login_card).performClick()
        run.settle()
    }

    private fun assertLoginScreen(run: AppRun) {
        // The login screen is recognised by PinProtectionFragment being on top; the message
        // carries the top fragment and shown texts, so a failure shows where the run ended up.
        assertTrue("top: ${run.top()} ${run.texts()}", run.top() is PinProtectionFragment)
        val login = run.controller.get().manifest.login!!
        // Comparing the hint with usernamePlaceholder also checks that the loaded manifest's login
        // block is the one in effect.
        assertEquals(login.usernamePlaceholder, run.controller.get().findViewById<EditText>(R.id.edit_username).hint.toString())
    }

    private fun assertMenuOf(run: AppRun, m: JSONObject) {
        // A manifest's menu counts as open when its label is shown and appColor equals its
        // primaryHex parsed by Color.parseColor, for example #FF0000 giving 0xFFFF0000.
        assertTrue(run.texts().toString(), run.texts().contains(label(m)))
        assertEquals(Color.parseColor(m.getString("primaryHex")), run.controller.get().appColor)
    }

    /**
     * The cast throws ClassCastException unless the login fragment is on top, so this is read only
     * where the login screen is expected to remain.
     */
    private fun failureText(run: AppRun) = (run.top() as PinProtectionFragment).failureText

    private fun signOutInSettings(run: AppRun) {
        run.click("Settings")
        run.click("Sign Out")
    }

    // ---- PIN ----

    @Test
    fun pinLoginOpensMenuCachesPinAndLogsInAgainUntilThePinChanges() {
        val m = TestData.manifest("login-pin")
        val pinID = m.getJSONObject("login").getString("pinID")
        val data = data("pin")
        val pins = File(data, "pins.json")
        // The valid PIN is the first entry of the array stored under the manifest's pinID in the
        // sample's pins.json.
        val pin = JSONObject(pins.readText()).getJSONArray(pinID).getString(0)
        AppRun(data).use { run ->
            run.launch(null)
            assertLoginScreen(run)
            signIn(run, "staff", pin)
            assertMenuOf(run, m)
            // The restart reuses the cached PIN: the PIN Verified toast and the same menu are
            // expected without signing in again.
            run.restart()
            assertEquals("PIN Verified.", ShadowToast.getTextOfLatestToast())
            assertMenuOf(run, m)
            // Replacing the stored array with a single 0000 makes the cached PIN invalid, so the
            // next restart must report changed credentials and return to the login.
            pins.writeText(JSONObject(pins.readText()).put(pinID, JSONArray().put("0000")).toString())
            run.restart()
            assertEquals("Your credentials have changed. Please log in again.", ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    @Test
    fun wrongPinShowsTheFailureAndStaysOnTheLogin() {
        AppRun(data("pin")).use { run ->
            run.launch(null)
            signIn(run, "staff", "0000")
            // A failed attempt must toast exactly the fragment's failureText and leave the login
            // screen in place.
            assertEquals(failureText(run), ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
            // The login button's text is expected to be visible again once the failed attempt is
            // over.
            assertEquals(View.VISIBLE, run.controller.get().findViewById<View>(R.id.button_login_text).visibility)
        }
    }

    @Test
    fun pinSignOutInSettingsReturnsToTheLoginAndForgetsThePin() {
        val m = TestData.manifest("login-pin")
        val data = data("pin")
        val pin = JSONObject(File(data, "pins.json").readText()).getJSONArray(m.getJSONObject("login").getString("pinID")).getString(0)
        AppRun(data).use { run ->
            run.launch(null)
            signIn(run, "staff", pin)
            signOutInSettings(run)
            assertLoginScreen(run)
            // A restart after sign-out still lands on the login screen, so the PIN was not kept
            // for automatic login.
            run.restart()
            assertLoginScreen(run)
        }
    }

    // ---- manifest API: user name and password ----

    @Test
    fun manifestApiLoginOpensTheKeysManifestAndLogsInAgainFromTheCache() {
        // The key doubles as credentials: splitting at the underscore turns alice_1234 into user
        // alice and password 1234, and the manifest named by the whole key is the one expected to
        // open.
        val key = "alice_1234"
        val alice = TestData.manifest(key)
        AppRun(data("api")).use { run ->
            run.launch(null)
            assertLoginScreen(run)
            signIn(run, key.substringBefore('_'), key.substringAfter('_'))
            assertMenuOf(run, alice)
            run.restart()
            // The restart logs in from the cached key without the form, signalled by the Login
            // Verified toast.
            assertEquals("Login Verified", ShadowToast.getTextOfLatestToast())
            assertMenuOf(run, alice)
            signOutInSettings(run)
            assertLoginScreen(run)
            // A restart after sign-out shows the login again, so the cached key was dropped.
            run.restart()
            assertLoginScreen(run)
        }
    }

    @Test
    fun manifestApiWrongPasswordShowsTheFailure() {
        AppRun(data("api")).use { run ->
            run.launch(null)
            signIn(run, "alice", "wrong")
            assertEquals(failureText(run), ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    @Test
    fun cachedKeyThatNoLongerWorksShowsTheErrorAndTheLogin() {
        val data = data("api")
        AppRun(data).use { run ->
            run.launch(null)
            signIn(run, "alice", "1234")
            // Deleting the manifest behind alice_1234 after a successful login leaves the cached
            // key unusable, so the restart must report that the previous credentials could not be
            // verified.
            File(data, "manifests/norvario-demo/alice_1234.json").delete()
            run.restart()
            assertEquals("Could not verify previous credentials. Please log in again.", ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    // ---- manifest API: dropdown ----

    @Test
    fun dropdownLoginOpensTheChosenKeysManifest() {
        // The expected choices come from the login-dropdown manifest, one spinner row per entry of
        // dropdownItems.
        val items = TestData.manifest("login-dropdown").getJSONObject("login").getJSONArray("dropdownItems")
        AppRun(data("dropdown")).use { run ->
            run.launch(null)
            val spinner = run.controller.get().findViewById<Spinner>(R.id.authtype_dropdown)
            // The dropdown route hides the user-name field; only the spinner and the login card
            // are used.
            assertEquals(View.GONE, run.controller.get().findViewById<View>(R.id.edit_username).visibility)
            assertEquals(items.length(), spinner.adapter.count)
            // Index 1 picks the second item, so the menu expected is that of the manifest named by
            // the second item's key.
            spinner.setSelection(1)
            run.settle()
            run.controller.get().findViewById<View>(R.id.button_login_card).performClick()
            run.settle()
            assertMenuOf(run, TestData.manifest(items.getJSONObject(1).getString("key")))
        }
    }

    @Test
    fun dropdownKeyWithoutManifestShowsTheFailure() {
        // The dropdown is cut down to one item, district-east, which this test expects to fail to
        // open.
        val data = data("dropdown") { it.getJSONObject("login").put("dropdownItems",
            JSONArray().put(JSONObject().put("key", "district-east").put("title", "East District"))) }
        AppRun(data).use { run ->
            run.launch(null)
            // No selection is made, so the spinner's default first item, here the only one, is
            // what the login card submits.
            run.controller.get().findViewById<View>(R.id.button_login_card).performClick()
            run.settle()
            assertEquals(failureText(run), ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    // ---- manifest API: QR code ----

    private fun scan(run: AppRun, code: String) {
        // Camera permission is granted before the click, so the QR button can open the scanner
        // dialog that the next step reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        run.controller.get().findViewById<View>(R.id.qr_button).performClick()
        run.settle()
        // decode hands the code to the scanner view in the latest dialog as if the camera had read
        // it.
        ShadowDialog.getLatestDialog().findViewById<ScannerView>(R.id.qr_scanner_camera).decode(code)
        run.settle()
    }

    @Test
    fun qrCodeLoginOpensTheScannedKeysManifest() {
        AppRun(data("qr")).use { run ->
            run.launch(null)
            assertLoginScreen(run)
            scan(run, "district-north")
            assertMenuOf(run, TestData.manifest("district-north"))
            // After a successful scan the scanner dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun qrCodeWithUnknownKeyShowsTheFailure() {
        AppRun(data("qr")).use { run ->
            run.launch(null)
            scan(run, "no-such-key")
            assertEquals(failureText(run), ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    // ---- Cognito ----

    @Test
    fun cognitoSignInOpensTheMenuAndTheSessionLastsUntilSignOut() {
        val m = TestData.manifest("login-cognito")
        AppRun(data("cognito")).use { run ->
            try {
                run.launch(null)
                assertLoginScreen(run)
                signIn(run, "resident", "secret")
                assertMenuOf(run, m)
                run.restart()
                assertMenuOf(run, m)
                signOutInSettings(run)
                assertLoginScreen(run)
            } finally {
                Amplify.Auth.signOut({}, {})
                run.settle()
            }
        }
    }

    @Test
    fun cognitoWithoutPasswordShowsTheFailure() {
        AppRun(data("cognito")).use { run ->
            run.launch(null)
            signIn(run, "resident", "")
            assertEquals(failureText(run), ShadowToast.getTextOfLatestToast())
            assertLoginScreen(run)
        }
    }

    // ---- all-in-one public ----

    private fun composeNodes(run: AppRun): List<SemanticsNode> {
        // Compose content cannot be found with findViewById, so the view tree is walked and every
        // ViewRootForTest found contributes all its semantics nodes.
        val out = mutableListOf<SemanticsNode>()
        fun walk(v: View) {
            // Merging is off, so each text stays on its own node and composeClick has to climb
            // parents to reach the clickable one.
            if (v is ViewRootForTest) out += v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(run.root())
        return out
    }

    /**
     * Nodes without a Text property contribute nothing; a node with several text parts contributes
     * each of them, in tree order.
     */
    private fun composeTexts(run: AppRun) =
        composeNodes(run).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: listOf() }

    /** Taps the Compose node showing text (or its nearest clickable parent). */
    private fun composeClick(run: AppRun, text: String) {
        // The first node with an exactly matching text part wins; if none matches, the assertion
        // error lists every shown text.
        var n: SemanticsNode? = composeNodes(run).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
            ?: throw AssertionError("no \"$text\" in ${composeTexts(run)}")
        // Climbs to the nearest ancestor carrying an OnClick action; if none has one, n ends null
        // and the !! below fails the test.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        run.settle()
    }

    /**
     * Read once per test instance; depts keeps the file's order, which the tests index as depts[0]
     * and depts[1].
     */
    private val list = JSONObject(File(TestData.SAMPLE, "allinone/norvario-demo.json").readText()).getJSONArray("allInOne")
    private val depts = (0 until list.length()).map { list.getJSONObject(it) }

    /** The device has location permission and stands at the first department. */
    private fun deviceAtFirstDepartment(): Location {
        // Grants location and enables GPS with a last known fix at depts[0]'s lat and long, so
        // that department is 0 miles away; the fix is returned for computing expected distances.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = depts[0].getDouble("lat"); longitude = depts[0].getDouble("long"); time = System.currentTimeMillis() }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        return here
    }

    private fun miles(here: Location, d: JSONObject): Double {
        // distanceBetween writes the distance in metres into r[0]; multiplying by 0.00062137119
        // converts it to miles.
        val r = FloatArray(1)
        Location.distanceBetween(here.latitude, here.longitude, d.getDouble("lat"), d.getDouble("long"), r)
        return String.format(Locale.US, "%.2f", r[0] * 0.00062137119).toDouble()
    }

    /**
     * Keeps only texts equal to some department title, in screen order, so the result is the
     * visible list order.
     */
    private fun shownTitles(run: AppRun) = composeTexts(run).filter { t -> depts.any { it.getString("title") == t } }

    private fun typeSearch(run: AppRun, text: String) {
        // The first node exposing a SetText action is taken as the search field, and the text is
        // sent through that action as an AnnotatedString.
        val field = { composeNodes(run).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config }
        field()[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        run.settle()
        // After the text change the root is asked to lay out again and settled once more before
        // callers read the filtered list.
        run.root().requestLayout()
        run.settle()
    }

    @Test
    fun allInOneListsSortsAndSearchesDepartmentsAndChoosingOneOpensItsManifest() {
        val login = TestData.manifest("login-allinone").getJSONObject("login")
        val here = deviceAtFirstDepartment()
        AppRun(data("allinone")).use { run ->
            run.launch(null)
            // With the all-in-one login the first screen is the department chooser, not the login
            // fragment.
            assertTrue(run.top() is AllInOneFragment)
            assertTrue(composeTexts(run).containsAll(listOf(login.getString("title"), login.getString("subtitle"), login.getString("loginPlaceholderText"))))
            composeClick(run, login.getString("placeholderText"))
            assertTrue(composeTexts(run).contains(login.getString("searchTitle")))
            // sorted by distance first, then a tap on the sort button cycles Department, City, Location
            assertEquals(depts.sortedBy { miles(here, it) }.map { it.getString("title") }, shownTitles(run))
            depts.forEach { assertTrue(composeTexts(run).contains("${miles(here, it)} miles away")) }
            // After Sort by Location the titles are expected in title order, after Sort by
            // Department in subtitle order, and after Sort by City (key null) in distance order
            // again; the label is the assertion message.
            for ((label, key) in listOf("Location" to "title", "Department" to "subtitle", "City" to null)) {
                composeClick(run, "Sort by $label")
                val order = if (key == null) depts.sortedBy { miles(here, it) } else depts.sortedBy { it.getString(key) }
                assertEquals(label, order.map { it.getString("title") }, shownTitles(run))
            }
            val dept = depts[1]
            // The second department's subtitle is typed in lower case and must still leave only
            // its title.
            typeSearch(run, dept.getString("subtitle").lowercase())
            assertEquals(listOf(dept.getString("title")), shownTitles(run))
            composeClick(run, dept.getString("title"))
            // A department's own manifest is the file named by its id in the sample's allinone
            // directory; choosing it must open that menu, and a restart keeps it.
            val deptManifest = JSONObject(File(TestData.SAMPLE, "allinone/norvario-demo/${dept.getString("id")}.json").readText())
            assertMenuOf(run, deptManifest)
            run.restart()
            assertMenuOf(run, deptManifest)
        }
    }

    @Test
    fun withoutALocationFixTheAgenciesAreListedByTitleAndOneCanBeChosen() {
        // No location is granted here, so the list is expected in plain alphabetical order of
        // titles.
        AppRun(data("allinone")).use { run ->
            run.launch(null)
            composeClick(run, run.controller.get().manifest.login!!.placeholderText!!)
            assertEquals(depts.map { it.getString("title") }.sorted(), shownTitles(run))
            val dept = depts[1]
            composeClick(run, dept.getString("title"))
            assertMenuOf(run, JSONObject(File(TestData.SAMPLE, "allinone/norvario-demo/${dept.getString("id")}.json").readText()))
        }
    }

    @Test
    fun searchOnlyShowsNoDepartmentUntilSearched() {
        deviceAtFirstDepartment()
        // With authType allInOnePublicSearchOnly the chooser is expected to list nothing and show
        // emptySearchPlaceholderText until a search is typed.
        AppRun(data("allinone") { it.getJSONObject("login").put("authType", "allInOnePublicSearchOnly") }).use { run ->
            run.launch(null)
            val login = run.controller.get().manifest.login!!
            composeClick(run, login.placeholderText!!)
            assertEquals(listOf<String>(), shownTitles(run))
            assertTrue(composeTexts(run).toString(), composeTexts(run).contains(login.emptySearchPlaceholderText))
            typeSearch(run, depts[1].getString("subtitle"))
            assertEquals(listOf(depts[1].getString("title")), shownTitles(run))
        }
    }

    @Test
    fun departmentWithoutManifestShowsTheErrorAndStaysAFavourite() {
        deviceAtFirstDepartment()
        val dept = depts[0]
        val data = data("allinone")
        // The first department's manifest file is deleted before launch, so choosing it must fail
        // with the No Manifest toast.
        File(data, "allinone/norvario-demo/${dept.getString("id")}.json").delete()
        AppRun(data).use { run ->
            run.launch(null)
            composeClick(run, run.controller.get().manifest.login!!.placeholderText!!)
            composeClick(run, dept.getString("title"))
            assertEquals("No Manifest", ShadowToast.getTextOfLatestToast())
            assertFalse(run.controller.get().isLoading)
            assertTrue(run.top() is AllInOneFragment)
            // Filtering to the title and the section headings must show the title exactly once,
            // between Your Agencies and Other Agencies, so the failed choice is still among the
            // saved ones.
            assertEquals(listOf("Your Agencies", dept.getString("title"), "Other Agencies"),
                composeTexts(run).filter { it == dept.getString("title") || it.endsWith("Agencies") })
        }
    }

    @Test
    fun savedAgencyThatCanNoLongerBeLoadedShowsTheErrorAndTheAgencyList() {
        val dept = depts[1]
        val data = data("allinone")
        AppRun(data).use { run ->
            run.launch(null)
            composeClick(run, run.controller.get().manifest.login!!.placeholderText!!)
            composeClick(run, dept.getString("title"))
            // The test writes null into the manifest cache entry for allInOnePublicManifest and
            // deletes the chosen department's file before restarting.
            run.controller.get().transactionCoordinator.cache("manifest", "allInOnePublicManifest", null)
            File(data, "allinone/norvario-demo/${dept.getString("id")}.json").delete()
            run.restart()
            // The restart must report No Manifest and fall back to the agency list instead of a
            // menu.
            assertEquals("No Manifest", ShadowToast.getTextOfLatestToast())
            assertTrue("top: ${run.top()}", run.top() is AllInOneFragment)
        }
    }

    @Test
    fun anErrorPageInPlaceOfTheAgencyListShowsTheErrorOverTheCachedManifest() {
        AppRun(data("allinone")).use { run ->
            run.launch(null)
            // Port 0 lets the system pick a free port; the server answers every path with an HTML
            // page and status 200.
            val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            page.createContext("/") { ex -> val b = "<html>Service Unavailable</html>".toByteArray()
                // The exact body length is sent before writing, and closing the body stream
                // completes the exchange.
                ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            page.start()
            try {
                // The test points the norvario.server property at this page before the restart.
                System.setProperty("norvario.server", "http://127.0.0.1:${page.address.port}")
                run.restart()
                assertTrue("top: ${run.top()}", run.top() is AllInOneFragment)
                // Despite the 200 status, the HTML answer must yield the no-connection toast while
                // the chooser stays on top.
                assertEquals("You are not connected to the internet. Please check your connection and try again.",
                    ShadowToast.getTextOfLatestToast())
            } finally {
                // stop(0) shuts the server down at once, also when an assertion fails.
                page.stop(0)
            }
        }
    }

    /** The device's channels as the push service's verify answer names them. */
    private fun pushRegistrations(run: AppRun): String {
        // Reads the push token stored under push3_token and the app id string, then asks the test
        // server's verify endpoint about that token; the raw answer is checked with contains.
        val token = run.controller.get().preferences.getString("push3_token", null)
        val app = run.controller.get().getString(R.string.app_id)
        return URL("${run.server.url()}/api.vendor.example/apps/push/3/verify/$app?token=$token&test=false").readText()
    }

    private fun clickHamburger(run: AppRun) {
        // Depth-first search for the ImageView whose drawable was created from R.drawable.menu;
        // the first match in child order wins.
        fun find(v: View): View? = if (v is ImageView && v.drawable != null && shadowOf(v.drawable).createdFromResId == R.drawable.menu) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(run.root())!!
        // The image itself may lack a click listener, so the walk climbs parents until one has an
        // OnClickListener and clicks that.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        run.settle()
    }

    @Test
    fun departmentLoginRegistersItsPushChannelAndItsSwitchInTheListTurnsItOffAndOn() {
        deviceAtFirstDepartment()
        val dept = depts[1]
        // The channel expected at the push service is pushConfig.pushChannelName in the chosen
        // department's own manifest.
        val channel = JSONObject(File(TestData.SAMPLE, "allinone/norvario-demo/${dept.getString("id")}.json").readText())
            .getJSONObject("pushConfig").getString("pushChannelName")
        AppRun(data("allinone")).use { run ->
            run.launch(null)
            composeClick(run, run.controller.get().manifest.login!!.placeholderText!!)
            // Before any department is chosen the chooser shows no Push Notifications switch.
            assertFalse(composeTexts(run).contains("Push Notifications"))
            composeClick(run, dept.getString("title"))
            // Choosing the department must register its channel, seen in the verify answer.
            assertTrue(pushRegistrations(run), pushRegistrations(run).contains(channel))
            clickHamburger(run)
            assertTrue(run.top() is AllInOneFragment)
            // Exactly one node may carry a ToggleableState or single throws; the lambda re-reads
            // it after each click so the state checked is current.
            val switch = { composeNodes(run).single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config }
            assertEquals(ToggleableState.On, switch()[SemanticsProperties.ToggleableState])
            // Turns the switch off, then on, checking each time that its state and the channel's
            // presence in the verify answer agree.
            for (on in listOf(false, true)) {
                switch()[SemanticsActions.OnClick].action!!.invoke()
                run.settle()
                assertEquals(if (on) ToggleableState.On else ToggleableState.Off, switch()[SemanticsProperties.ToggleableState])
                assertEquals(on, pushRegistrations(run).contains(channel))
            }
        }
    }
}
