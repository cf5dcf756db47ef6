/*
 * Shows one content item as a detail page, with a title, an optional date line, an HTML body in a
 * WebView, an image carousel, extra action buttons and previous/next navigation through a list of
 * items. onViewInflated reads the fragment arguments and then either calls build, when no item was
 * given but a "feed" or "about" key exists, or calls bind directly. build fetches the item from
 * one of three sources: PageController for feeds containing "public", a raw GET parsed as
 * LegalBlogFeed for other feeds, or AboutParser when "about" is set. If the fetch fails, build
 * falls back to the cached copy, or to showError if there is none. bind caches the current content
 * under the same keys the fallbacks read, then fills every view; the left/right taps run it again.
 * The shared state is content, which is saved and restored through onSaveInstanceState and
 * onCreate.
 */
package com.norvario.core.features.page

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.CarouselView
import com.norvario.core.components.MultiFab
import com.norvario.core.error.OCVLog
import com.norvario.core.features.form.FormFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.BlogItem
import com.norvario.core.models.ButtonObject
import com.norvario.core.models.CarouselItem
import com.norvario.core.models.DetailButton
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.LegalBlogFeed
import com.norvario.core.models.OCVItem
import com.norvario.core.parsers.AboutParser
import com.norvario.core.parsers.PageController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.SerialPair
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Vector
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder
import net.steamcrafted.materialiconlib.MaterialMenuInflater
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

open class PageFragment : OCVFragment() {

    var webView : WebView? = null
    /**
     * The item on screen. It is set from the "item" argument, from saved state, from a download or
     * cache load, or from a left/right tap. bind unwraps it with !!, so it must be non-null before
     * bind runs.
     */
    var content : OCVItem? = null
    var left : View? = null
    var right : View? = null
    var carouselView: CarouselView? = null
    var date : TextView? = null
    var title : TextView? = null
    /**
     * The list used for previous/next navigation. It only takes effect when it holds more than one
     * item.
     */
    var items : Vector<OCVItem>? = null
    /**
     * When true, bind shows the extra button layout even if the item itself has no buttons.
     */
    private var showExtraButton: Boolean = false
    /**
     * These are nullable, but bind unwraps both with !!. If a "showDate" or "showTime" argument
     * holds null, they must not be read.
     */
    private var showDate: Boolean? = false
    private var showTime: Boolean? = false
    /**
     * Passed to the carousel in onViewInflated. The "detailImageAspectFill" subtype switches it to
     * CENTER_CROP.
     */
    private var imageAspect : ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * Starts empty so the contains checks work without a "subtypes" argument. It is replaced by
     * that argument when present, and must then be non-null because it is read with !!.
     */
    private var subtypes: ArrayList<String>? = ArrayList<String>()
    /**
     * The ratio handed to setCarouselRatio for the carousel view; 0.375 equals 3/8.
     */
    private val IMAGERATIO = 0.375

    /**
     * Tints the menu icons with the theme's foregroundColor. It picks menu_page_form when
     * "formDetailID" is non-null and non-empty; otherwise it picks menu_basic_share.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val typedValue = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, typedValue, true)
        val color = typedValue.data
        MaterialMenuInflater
            .with(context)
            .setDefaultColor(color)
            .inflate(
                if(arguments?.get("formDetailID") != null && arguments?.get("formDetailID") != "") {
                    R.menu.menu_page_form
                } else {
                    R.menu.menu_basic_share
                }
                , menu
            )

        // Shares the title plus the description with its HTML converted to plain text. Returning
        // false leaves the click unconsumed, so normal menu handling still runs.
        menu.findItem(R.id.menu_share).setOnMenuItemClickListener {
            val shareText = content!!.title
            mAct.share(shareText, HtmlCompat.fromHtml(content!!.description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            false
        }

        // Only the form menu has menu_send. With the share menu findItem returns null, so this
        // check skips the listener.
        if(menu.findItem(R.id.menu_send) != null) {
            menu.findItem(R.id.menu_send).setOnMenuItemClickListener {
                // Opens a FormFragment that autofills the field named by "formAutofillFieldID"
                // with this page's title. "adFeed" is forwarded only when extend is true;
                // otherwise null is sent.
                mAct.fragmentCoordinator.newFragment(
                    FormFragment.newInstance(
                        com.norvario.core.utility.OCVArgs(
                            SerialPair("title", "Submission"), // Top of toolbar
                            SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")), // Key for the autofill
                            SerialPair("autofillFieldValue", this.content!!.title), // Value for the autofill
                            SerialPair("form", arguments?.get("formDetailID")), // Which form to build is saved here
                            SerialPair("adFeed", if(extend) {
                                arguments?.get("adFeed")
                            } else {
                                null
                            }),
                            SerialPair("extend", extend)
                        ),
                        mAct
                    )
                )
                false
            }
        }
    }

    /**
     * Stores content only when present, so a page that never loaded restores as null in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (content != null)
            outState.putSerializable("content", content)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Restored content matters only when there is no "item" argument, because onViewInflated
        // overwrites content from "item". With no "item", a non-null restored value sends
        // onViewInflated to bind and skips the download.
        if(savedInstanceState != null) {
            content = savedInstanceState.getSerializable("content") as OCVItem?
        }
    }


    /**
     * Order matters here: subtypes must be read before setScale uses imageAspect, and every view
     * must be looked up before bind dereferences it.
     */
    override fun onViewInflated() {
        if(arguments!!.containsKey("subtypes"))
            subtypes = arguments!!["subtypes"] as ArrayList<String>?

        if(subtypes!!.contains("detailImageAspectFill"))
            imageAspect = ImageView.ScaleType.CENTER_CROP

        webView = findViewById<WebView>(R.id.page_webview)
        carouselView = findViewById<CarouselView>(R.id.page_carousel)
        date = findViewById<TextView>(R.id.page_date)
        left = findViewById<View>(R.id.page_left)
        right = findViewById<View>(R.id.page_right)
        title = findViewById<TextView>(R.id.page_title)
        carouselView!!.setScale(imageAspect)

        mAct.setCarouselRatio(carouselView, IMAGERATIO)

        // The header becomes "Loading" unless "showButton" is true. bind later replaces it with
        // the "title" argument or the item title.
        if (arguments != null) {
            if (arguments!!.containsKey("item"))
                content = arguments!!["item"] as OCVItem?
            if (arguments!!.containsKey("showDate"))
                showDate = arguments!!["showDate"] as Boolean?
            if (arguments!!.containsKey("showTime"))
                showTime = arguments!!["showTime"] as Boolean?
            if (arguments!!.containsKey("title")) {
                header = arguments!!["title"] as String?
            }
            if (arguments!!.containsKey("items")) {
                items = arguments!!["items"] as Vector<OCVItem>?
            }
            if(arguments!!.containsKey("showButton")) {
                val b = arguments!!["showButton"] as Boolean
                if (b)
                    showExtraButton = true
                else
                    header = "Loading"
            } else
                header = "Loading"
        }
        // Trace: with none of "item", "feed" or "about", bind runs with null content and the first
        // content!! throws; the catch then logs it. Only exceptions thrown synchronously are
        // caught, not those raised later inside download callbacks.
        try {
            if (content == null && arguments != null &&
                (arguments!!.containsKey("feed") || arguments!!.containsKey("about"))) {

                build()
            } else {
                bind()
            }
        } catch (e: Exception) {
            OCVLog.e("OCV - Critical Error", "No feed associated with this page.")
        }

    }

    /**
     * Sets up the floating action button menu, starts loading, then fetches content
     * asynchronously; each success path ends in bind, which finishes loading.
     */
    private fun build() {
        val scroll = findViewById<ScrollView>(R.id.page_scroll)
        val fab = findViewById<MultiFab>(R.id.page_fab)

        fab.visibility = View.VISIBLE

        val sendOption = Pair(MaterialDrawableBuilder.IconValue.SEND_SECURE, Delegate {
            mAct.fragmentCoordinator.newFragment(FormFragment.newInstance(
                com.norvario.core.utility.OCVArgs(
                    SerialPair("title", "Submission"), // Top of toolbar
                    SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")), // Key for the autofill
                    SerialPair("autofillFieldValue", content!!.title), // Value for the autofill
                    SerialPair("form", arguments?.get("formDetailID")) // Which form to build is saved here
                ),
                mAct
            ))
        })

        val shareOption = Pair(MaterialDrawableBuilder.IconValue.SHARE_VARIANT, Delegate {
            val shareText = content!!.title
            mAct.share(shareText, HtmlCompat.fromHtml(content!!.description, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
        })

        val upOption = Pair(MaterialDrawableBuilder.IconValue.ARROW_UP, Delegate {
            scroll.smoothScrollTo(0, 0)
        })

        // Three cases. No toolbar and a form ID gives send, share and up. A toolbar gives only up.
        // Anything else gives share and up.
        if(!usesToolbar && !(arguments?.get("formDetailID") == null || arguments?.get("formDetailID") == "")) {
            fab.setFabOptions(sendOption, shareOption, upOption)
        } else if(usesToolbar) {
            fab.setFabOptions(upOption)
        } else {
            fab.setFabOptions(shareOption, upOption)
        }

        // This is balanced by finishLoading, which is called either in bind or in showError.
        mAct.startLoading()

        if (arguments!!["about"] == null) {
            // The check is a plain substring test. Any feed string containing "public" goes
            // through PageController as a BlogItem; every other feed is fetched as raw JSON.
            if ((arguments!!["feed"] as String).contains("public")) {
                PageController(mAct).download(
                    arguments!!["feed"] as String, object : ReturnDelegate<BlogItem> {
                        override fun receive(value: BlogItem) {
                            content = OCVItem(value)

                            bind()
                        }

                        override fun error(error: String) {
                            try {
                                // The fallback key matches the one bind caches under: the feed
                                // string, or "about" when there is no feed. A page shown once can
                                // therefore be shown again after a failed download.
                                content = mAct.transactionCoordinator.load(
                                    "page",
                                    if (arguments!!["feed"] != null) arguments!!["feed"] as String else "about"
                                ) as OCVItem
                                bind()
                                mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                            } catch (e: Exception) {
                                showError(error)
                            }
                        }
                    })
            } else {
                mAct.apiCoordinator.GET(
                    arguments!!["feed"] as String, object : ReturnDelegate<String> {
                        override fun receive(value: String?) {
                            // A JSON null body gives no feed and is handled like a failed download.
                            val feed = value?.let { getLegalFeed(it) }
                            if (feed != null) {
                                content = OCVItem(feed.data)
                                mAct.runOnUiThread { bind() }
                            } else
                                error("No content")
                        }

                        override fun error(error: String) = mAct.runOnUiThread {
                            try {
                                // The same fallback as for public feeds: the cached page, else
                                // showError removes the page. It touches views, so it runs on the
                                // UI thread, as bind() does from receive.
                                content = mAct.transactionCoordinator.load("page", arguments!!["feed"] as String) as OCVItem
                                bind()
                                mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                            } catch (e: Exception) {
                                showError(error)
                            }
                        }
                    }, null, ArrayList(), ""
                )
            }
        } else {
            // Only the first parsed item is shown. A null or empty result is routed to error and
            // so to the cached "about" page.
            AboutParser.parse(object : ReturnDelegate<Vector<OCVItem>> {
                override fun receive(value: Vector<OCVItem>?) {
                    if (value != null && value.size > 0) {
                        content = value[0]
                        bind()
                    } else {
                        // "this" here is the anonymous delegate, so this runs the cache fallback
                        // defined just below.
                        this.error("Information was not parsed, but was meant to be displayed.")
                    }
                }

                override fun error(error: String) {
                    try {
                        content = mAct.transactionCoordinator.load(
                            "page",
                            if (arguments!!["feed"] != null) arguments!!["feed"] as String else "about"
                        ) as OCVItem
                        bind()
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.")
                    } catch (e: Exception) {
                        showError(error)
                    }
                }
            })
        }
    }

    /**
     * A body that is the JSON literal null gives null.
     */
    private fun getLegalFeed(value: String): LegalBlogFeed? {
        // A new Moshi instance is built on each call, with the string-list adapter and Kotlin
        // reflection support. Malformed JSON makes fromJson throw instead of returning null.
        return Moshi.Builder().add(StringArrayListMoshiAdapter()).add(KotlinJsonAdapterFactory()).build().adapter(
            LegalBlogFeed::class.java).fromJson(value)
    }

    /**
     * Ends loading, shows a generic message to the user, removes this page from the back stack,
     * and logs the detailed error only.
     */
    private fun showError(error: String) {
        finishLoading()
        mAct.displaySnackbar("There was an error loading the content. Try again later", null)
        mAct.fragmentCoordinator.popBackStack(this)
        OCVLog.e("OCV - Critical Error", error)
    }

    /**
     * Runs on every display, including after a cache load and on each left/right tap. Each tap
     * therefore also rewrites the cache entry for this feed with the newly shown item.
     */
    private fun bind() {
        if (arguments!!["feed"] != null)
            mAct.transactionCoordinator.cache("page", arguments!!["feed"] as String, content)
        else
            mAct.transactionCoordinator.cache("page", "about", content)

        val extraButtonLayout = findViewById<LinearLayout>(R.id.extra_button_layout)

        // Because bind runs again on navigation, old buttons are removed first. Without this,
        // buttons from earlier items would pile up.
        extraButtonLayout.removeAllViews()

        if (showExtraButton || content!!.hasButton()) {
            // An earlier item without buttons may have hidden the layout.
            extraButtonLayout.visibility = View.VISIBLE
            if (content!!.hasButton()) {
                for (buttonObj in content!!.buttons) {
                    extraButtonLayout.addView(buildExtraButton(buttonObj))
                }
            }
        } else {
            extraButtonLayout.visibility = View.GONE
        }

        val detailButton = findViewById<Button>(R.id.detail_button)

        mAct.updateBGToAppColor(detailButton)

        // Shown only when a "detailButton" argument exists. The colors are parsed with
        // Color.parseColor, which throws IllegalArgumentException on an unrecognised color string.
        if (arguments!!["detailButton"] != null) {
            detailButton.visibility = View.VISIBLE
            val detailButtonObject = arguments!!["detailButton"] as DetailButton?
            if (detailButtonObject != null) {
                detailButton.text = detailButtonObject.buttonTitle
                detailButton.setTextColor(Color.parseColor(detailButtonObject.buttonTextColor))
                detailButton.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor(detailButtonObject.buttonBackgroundColor),
                    BlendModeCompat.SRC
                )

            }

            // Without a form, the tap runs the manifest feature named by the button's action. That
            // feature must exist in manifest.features, because it is unwrapped with !! at click
            // time.
            if(arguments?.get("formDetailID") == null || arguments?.get("formDetailID") == "") {
                detailButton.setOnClickListener { ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).manifest, (mAct as ManifestActivity).manifest.features[detailButtonObject!!.action]!!) }
            } else {
                // With a form, the FormFragment gets the subtypes of the action's feature, or an
                // empty list when that feature is missing.
                detailButton.setOnClickListener {
                    mAct.fragmentCoordinator.newFragment(
                        FormFragment.newInstance(
                            com.norvario.core.utility.OCVArgs(
                                SerialPair("autofillFieldID", arguments?.get("formAutofillFieldID")), // Key for the autofill
                                SerialPair("autofillFieldValue", content!!.title), // Value for the autofill
                                SerialPair("form", arguments?.get("formDetailID")), // Which form to build is saved here
                                SerialPair(
                                    "subtypes", ArrayList(
                                        (mAct as ManifestActivity).manifest.features[detailButtonObject!!.action]?.subtypes
                                            ?: ArrayList()
                                    )
                                )
                            ),
                            mAct
                        )
                    )
                }
            }
        }

        val vineLinkButton = findViewById<Button>(R.id.vine_link_button)
        // Shown only when a FeatureObject is passed. It takes its title and colors from that
        // feature and runs it directly on click.
        if (arguments!!["vineLinkButton"] != null) {
            vineLinkButton.visibility = View.VISIBLE
            val feature = arguments!!["vineLinkButton"] as FeatureObject
            vineLinkButton.text = feature.title
            vineLinkButton.setTextColor(Color.parseColor(feature.textHex))
            vineLinkButton.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.parseColor(feature.backgroundHex),
                BlendModeCompat.SRC
            )
            vineLinkButton.setOnClickListener {
                ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).manifest, feature)
            }
        }

        // The carousel is shown only when the item has at least one image URL and the subtypes do
        // not include "noImages".
        if (content!!.imageUrls != null && content!!.imageUrls!!.size != 0) {
            if (!subtypes!!.contains("noImages")) {
                carouselView!!.visibility = View.VISIBLE
                val carouselItems = Vector<CarouselItem>()

                val imageUrls = content!!.imageUrls
                val thumbUrls = content!!.thumbUrls

                // Walks the thumbnail indices and pairs each thumbnail with the image at the same
                // index, so imageUrls needs at least as many entries. Example: 3 thumbnails and 4
                // images make 3 carousel items, and the fourth image is not used.
                for (i in thumbUrls.indices) {
                    val thumb = thumbUrls[i]
                    val image = imageUrls!![i]

                    carouselItems.add(CarouselItem(image, thumb))

                }
                carouselView!!.setList(carouselItems)
            } else {
                carouselView!!.visibility = View.GONE
            }
        } else {
            carouselView!!.visibility = View.GONE

        }
        // Loads the default-language body with no base URL. The language switch below may replace
        // it.
        webView!!.loadDataWithBaseURL(null, content!!.description, "text/html", "utf-8", null)

        if (showDate!!) {

            // Gives "M/dd/yyyy", or with showTime "M/dd/yyyy hh:mm aa", a 12-hour clock with an
            // AM/PM marker, always in English.
            val dateFormat = "M/dd/yyyy" + if (showTime!!) " hh:mm aa" else ""
            val formatter = SimpleDateFormat(dateFormat, Locale.ENGLISH)

            try {
                // getTimeDifference receives whole seconds. A result ending in "now" is used as
                // is; any other result gets " ago" appended. Then " | " and the formatted date
                // follow. If this throws, the date view keeps its previous visibility.
                val time = mAct.getTimeDifference(content!!.date.timeInMillis / 1000L)
                val timeAgo = time + if (!time.endsWith("now")) " ago" else ""
                date!!.text = "$timeAgo | ${formatter.format(content!!.date.time)}"
                date!!.visibility = View.VISIBLE
            } catch (e: Exception) {
                OCVLog.d("OCV - Warning", "The post didn't have a proper date.")
            }
        } else {
            date!!.visibility = View.GONE
        }

        // A true "newsLayout" switches both the title and the date to the lato_black font.
        if(arguments?.get("newsLayout") != null) {
            val b = arguments?.get("newsLayout") as Boolean
            if(b) {
                title!!.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.lato_black))
                date!!.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.lato_black))
            }
        }

        val pageSubtitle = findViewById<TextView>(R.id.page_subtitle)
        if (arguments!!["extra"] != null) {
            pageSubtitle.visibility = View.VISIBLE
            pageSubtitle.text = arguments!!["extra"] as String
        }

        // Reads the same "textSize" preference the slider below writes, defaulting to 14.
        webView!!.settings.setDefaultFontSize(mAct.preferences.getInt("textSize", 14))
        if (items != null && items!!.size > 1) {

            // Wraps around the list. If i = indexOf(content), the left item is i-1, or the last
            // item when i is 0.
            val indexLeft = if (items!!.indexOf(content) - 1 >= 0)
                items!!.indexOf(content)
            else
                items!!.size

            val objLeft = items!![indexLeft - 1]

            // The right item is i+1, or the first item when i is the last. Example with 4 items:
            // i=0 gives left 3 and right 1; i=3 gives left 2 and right 0. If content is not in the
            // list, indexOf is -1, which gives left = last and right = first.
            val indexRight = if (items!!.indexOf(content) + 1 < items!!.size) {
                Math.max(items!!.indexOf(content) + 1, 0)
            } else
                0

            val objRight = items!![indexRight]

            // Each tap clears its listener and calls bind, and bind installs new listeners
            // computed from the newly shown item.
            left!!.setOnClickListener {
                content = objLeft
                left!!.setOnClickListener(null)
                bind()
            }

            right!!.setOnClickListener {
                content = objRight
                right!!.setOnClickListener(null)
                bind()
            }
        } else {
            left!!.visibility = View.GONE
            right!!.visibility = View.GONE
        }

        val fontSlider = findViewById<DiscreteSeekBar>(R.id.font_slider)
        fontSlider.min = 12
        fontSlider.max = 36
        // The listener ignores fromUser, so any progress change resizes the body text and stores
        // the size. The range is limited to 12 through 36.
        fontSlider.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, i: Int, fromUser: Boolean) {
                webView!!.settings.setDefaultFontSize(i)
                mAct.preferences.edit().putInt("textSize", i).apply()
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {

            }

        })
        // Set after the listener is attached, so the slider starts at the stored size.
        fontSlider.progress = mAct.preferences.getInt("textSize", 14)

        finishLoading()

        // A "title" argument takes priority for both the header and the toolbar. The toolbar text
        // therefore stays fixed while navigating, while the in-page title below follows the item.
        if (arguments!!.containsKey("title"))
            header = arguments!!["title"] as String?
        else
            header = content!!.title

        if(arguments!!.containsKey("title"))
            mAct.setToolbar(arguments!!["title"] as String?, null)
        else
            mAct.setToolbar(content!!.title, null)

        title!!.text = content!!.title

        // A French, Spanish or Italian preference replaces the title and the body only when a FRE,
        // SPA or ITA entry exists for that language. English, and any other value, keep the
        // default text.
        when (mAct.preferences.getString("current_language", "English")) {
            "French" -> {
                if (content!!.lang_title.containsKey("FRE"))
                    title!!.text = content!!.lang_title["FRE"]

                if (content!!.lang_content.containsKey("FRE"))
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["FRE"] as String, "text/html", "utf-8", null)
            }

            "Spanish" -> {
                if (content!!.lang_title.containsKey("SPA"))
                    title!!.text = content!!.lang_title["SPA"]

                if (content!!.lang_content.containsKey("SPA"))
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["SPA"] as String, "text/html", "utf-8", null)
            }

            "Italian" -> {
                if (content!!.lang_title.containsKey("ITA"))
                    title!!.text = content!!.lang_title["ITA"]

                if (content!!.lang_content.containsKey("ITA"))
                    webView!!.loadDataWithBaseURL(null, content!!.lang_content["ITA"] as String, "text/html", "utf-8", null)
            }
        }

        // About pages hide the in-page title. When present, "about" must hold a Boolean for this
        // cast to succeed.
        if(arguments?.get("about") != null && arguments!!["about"] as Boolean) {
            title!!.visibility = View.GONE
        }
    }

    /**
     * Builds one full-width button for a ButtonObject, with 15dp side margins, 5dp top and bottom
     * margins, and 3dp elevation. It tints the background with the object's own colors, and a tap
     * runs its action feature through the manifest.
     */
    private fun buildExtraButton(buttonObj : ButtonObject): Button {
        val newButton = Button(mAct)
        newButton.foreground = ContextCompat.getDrawable(mAct, R.drawable.ripple_bg_rounded)
        newButton.setBackgroundResource(R.drawable.rounded_appcolor)
        mAct.updateBGToAppColor(newButton)

        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(mAct.getDP(15), mAct.getDP(5), mAct.getDP(15), mAct.getDP(5))
        newButton.layoutParams = layoutParams

        newButton.elevation = mAct.getDP(3).toFloat()
        newButton.text = buttonObj.title
        newButton.setTextColor(Color.parseColor(buttonObj.textColor))
        newButton.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            Color.parseColor(buttonObj.backgroundColor),
            BlendModeCompat.SRC
        )
        newButton.setOnClickListener { ManifestActionRunner.getInstance(mAct).runFeature((mAct as ManifestActivity).manifest, buttonObj.action) }

        return newButton

    }

    /**
     * Supplies page_frag as the layout; it must contain every view ID that onViewInflated and bind
     * look up.
     */
    override fun setLayoutID() {
        layoutID = R.layout.page_frag
    }

    /**
     * Downloads a feed ahead of time and caches it under the same "page" and feed key that bind
     * and the fallbacks use. The feed must be non-null. onFinish gets a message in both the
     * success and the failure case.
     */
    fun preCache(activity: CoordinatorActivity, feed: String?, onFinish: ReturnDelegate<String>) {
        val pageController = PageController(activity)
        pageController.download(feed!!, object: ReturnDelegate<BlogItem> {
            override fun receive(value: BlogItem) {
                val ocvItem = OCVItem(value)
                activity.transactionCoordinator.cache("page", feed, ocvItem)
                onFinish.receive("${value.title} finished downloading.")
            }

            override fun error(error: String) {
                onFinish.error("A page was unable to be downloaded. \nError: $error")
            }
        })
    }

    override fun onClick(v: View) {}

    companion object {

        @JvmStatic
        fun newInstance(args : com.norvario.core.utility.OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = PageFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.arguments = bundle
            return frag
        }
    }

}
