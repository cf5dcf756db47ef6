/*
 * Builds a vertical submenu screen from a SubmenuObject. When no sections exist, it first converts
 * an older layout (an optional slider URL plus a list of feature names) into typed sections.
 * onViewInflated reads the submenu and its id from the arguments, then calls buildSubmenu either
 * directly or from the delegate that finishConverting runs. With a slider, that delegate runs only
 * after the slider download returns. buildSubmenu turns each section into a view by its type, and
 * most of the section builders resolve colors with getColorByPriorityList. Widget sections may
 * auto-advance their pager through triggerAutoSliderChange, which uses one shared handler and a
 * per-pager runnable map.
 */
package com.norvario.core.features.submenu

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.components.SubmenuIconView
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.manifest.runners.ManifestResourceRunner
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.SliderFeed
import com.norvario.core.models.SubmenuItem
import com.norvario.core.models.SubmenuObject
import com.norvario.core.parsers.SliderController
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.DepthPageTransformer
import com.norvario.core.widget.WidgetContainerAdapter
import java.util.WeakHashMap

/**
 * Fragment: Implements an old submenu without a template source. This loads the old style submenu, converts it to a modern one, and displays
 * a UI contained in the original JSON file.
 */
class SubmenuFragment : OCVFragment() {


    /**
     * Runs once the submenu_root layout is inflated. It needs the "submenu" and "submenuID"
     * arguments, and mAct must be a ManifestActivity for the manifest lookup to succeed.
     */
    override fun onViewInflated() {

        // Set args
        val config = arguments.get("submenu") as SubmenuObject
        val id = arguments.get("submenuID") as String

        // Set views
        val background = findViewById<ImageView>(R.id.submenu_background_image)
        val content = findViewById<LinearLayout>(R.id.submenu_linear)
        val bg = findViewById<FrameLayout>(R.id.submenu_background)

        // Get Manifest
        val currentManifest = (mAct as ManifestActivity).parser.currentManifest

        /**
         * Lambda to get features
         */
        val getFeature: (String) -> FeatureObject = { featureName -> currentManifest?.features?.get(featureName) ?: run {
            // A missing name shows a toast and returns an empty FeatureObject, so section builders
            // always get a non-null feature to read titles and colors from.
            mAct.displayToast("Unable to find feature with id \"$featureName\"")
            FeatureObject()
        }}

        val sections = config.sections
        // A null or empty sections list marks the old format. Conversion fills submenu.sections
        // before the delegate builds, so buildSubmenu's sections!! holds on both paths.
        if (sections == null || sections.isEmpty()) {
            convertOldFeed(config) {
                buildSubmenu(mAct, config, id, content, bg, background, getFeature)
            }
        } else {
            buildSubmenu(mAct, config, id, content, bg, background, getFeature)
        }
    }

    /**
     * Converts the old submenu into the new submenu format.
     */
    private fun convertOldFeed(submenu: SubmenuObject, delegate: Delegate) {
        try {
            // Sections are collected here in display order: the slider image first when there is a
            // slider, then one feature section per item name.
            val newSections = mutableListOf<SubmenuItem>()

            // Get slider and add to sections
            val slider = submenu.slider
            if (!slider.isNullOrEmpty()) {
                val sliderController = SliderController(mAct)
                // The slider feed downloads asynchronously, so the rest of the conversion and the
                // build run from receive, not from this call.
                sliderController.download(submenu.slider, object : ReturnDelegate<SliderFeed> {
                    override fun receive(value: SliderFeed) {
                        // Obtain slider images and add to sections
                        val data = value.data
                        // This error call resolves to the anonymous object's own error method
                        // below, so an empty slider feed shows the slider toast and the submenu is
                        // never built.
                        if (data.isNullOrEmpty()) { error("No content"); return }
                        // Only the first slider entry becomes the submenu's image section.
                        val imageURL = data[0]

                        // Add to sections
                        newSections.add(SubmenuItem("center", null, null, null, null, null, null, null, "fill", null, null, null, "image", imageURL, null))
                        // This runs after convertOldFeed has returned, outside its catch, so it
                        // needs its own.
                        try {
                            finishConverting(submenu, newSections, delegate)
                        } catch (error: Exception) {
                            mAct.displayToast("Submenu does not contain a valid sections or items object.")
                        }
                    }

                    override fun error(error: String) {
                        mAct.displayToast("Submenu slider not setup correctly")
                    }
                })
            } else {
                // Without a slider, the conversion finishes synchronously inside this try.
                finishConverting(submenu, newSections, delegate)
            }

        } catch (error: Exception) {
            // Catches exceptions thrown while this call runs, such as the null items list in
            // finishConverting when there is no slider. The slider's callback has its own catch.
            mAct.displayToast("Submenu does not contain a valid sections or items object.")
        }

    }

    /**
     * Finishes converting the submenu to modern form.
     */
    internal fun finishConverting(submenu: SubmenuObject, newSections: MutableList<SubmenuItem>, delegate: Delegate) {
        // Get Manifest
        val currentManifest = (mAct as ManifestActivity).parser.currentManifest

        // Load each item and add to sections
        val items = submenu.items!!
        // Each item is a feature name. A name absent from the manifest still produces a feature
        // section, with its color fields left null.
        items.forEach {
            val feature = currentManifest?.features?.get(it)
            newSections.add(SubmenuItem(
                    "center",
                    feature?.iconHex,
                    feature?.backgroundHex,
                    feature?.backgroundHex,
                    null,
                    null,
                    null,
                    null,
                    "fill",
                    null,
                    feature?.textHex,
                    null,
                    "feature",
                    it,
                    null
            ))
        }

        // Add new sections to submenu
        submenu.sections = newSections.toList()

        // Add necessary values to submenu
        if (!submenu.bgHex.isNullOrEmpty()) submenu.backgroundHex = submenu.bgHex
        submenu.backgroundImageURL = submenu.imageURL
        // imageAlpha is a string, so "0.5" becomes 0.5. A non-numeric value throws into the
        // caller's catch, and the delegate is then skipped.
        if (submenu.imageAlpha.isNotEmpty()) submenu.backgroundImageAlpha = submenu.imageAlpha.toDouble()

        // Call delegate
        delegate.execute()
    }


    override fun setLayoutID() {
        layoutID = R.layout.submenu_root
    }

    companion object {
        /**
         * Binds the coordinator activity and stores the args under "args" before the fragment is
         * returned.
         */
        @JvmStatic fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = SubmenuFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.arguments = bundle
            return frag
        }
    }

    /**
     * Clicks are handled by listeners that each section builder sets on its own views, so this
     * stays empty.
     */
    override fun onClick(view: View) {

    }
}

/**
 * Each widget pager keeps its own slide runnable, keyed by the pager, so two widget sections each
 * slide their own pager.
 */
var isAutoScrolling = false
/**
 * Weak keys let an entry disappear once its pager is no longer referenced elsewhere. The map lets
 * triggerAutoSliderChange find and cancel a pager's current runnable.
 */
private val runnables = WeakHashMap<ViewPager2, Runnable>()
/**
 * Every pager's slide runnable is posted through this one handler. Its no-argument constructor
 * binds it to the looper of the thread that first initializes this file's top-level values.
 */
var handler = Handler()

/**
 * Appends one view per section to linearLayout, each followed by a getDP(12) spacer, then applies
 * the background image and color. submenuIdOrURL is matched against the tab bar's features to
 * decide whether widget pages show a toolbar.
 */
fun buildSubmenu(
  mAct: CoordinatorActivity,
  submenu: SubmenuObject,
  submenuIdOrURL: String,
  linearLayout: LinearLayout,
  baseLayout: FrameLayout,
  backgroundImage: ImageView,
  getFeature: (String) -> FeatureObject
) {
  val manifest = (mAct as ManifestActivity).manifest
  // True when this submenu is opened directly from one of the tab bar tabs
  var isTabbarOverride = false
  // Example: if any tab's feature has submenuID "abc" and this submenu was opened with "abc",
  // widgets here hide their toolbar.
  manifest.tabBar?.tabs?.forEach {
    if (mAct.manifest.features[it]?.submenuID == submenuIdOrURL
      || mAct.manifest.features[it]?.url == submenuIdOrURL) isTabbarOverride = true
  }
  // An icons section after the first also gets a getDP(4) spacer above it. Unknown types add an
  // empty View, so the spacers still follow.
  submenu.sections!!.forEachIndexed { i, it ->
    if (it.type == "icons" && i != 0) linearLayout.addView(mAct.getSmallVerticalSpacer())
    val view =
      when (it.type) {
        "header" -> getHeaderView(it, submenu, mAct, manifest)
        "image" -> getImageView(it, mAct)
        "widget" -> getWidgetView(it, mAct, isTabbarOverride)
        "hotButtons" -> getHotButtonsView(it, submenu, mAct, manifest, getFeature)
        "feature" -> getFeatureView(it, submenu, mAct, manifest, getFeature)
        "icons" -> getIconsView(it, submenu, mAct, manifest, getFeature)
        "textColumns" -> getTextColumnsView(it, submenu, mAct, manifest)
        else -> View(mAct)
      }
    linearLayout.addView(view)
    linearLayout.addView(mAct.getVerticalSpacer())
  }

  // The image loads only while the activity is alive, since Glide.with rejects a destroyed
  // activity.
  if (submenu.backgroundImageURL != null && submenu.backgroundImageURL != ""
    && !mAct.isDestroyed) {
    backgroundImage.visibility = View.VISIBLE
    backgroundImage.alpha = submenu.backgroundImageAlpha.toFloat()
    Glide.with(mAct).load(submenu.backgroundImageURL).into(backgroundImage)
  }
  // Any non-empty value must be a string that Color.parseColor accepts, such as "#RRGGBB".
  if (submenu.backgroundHex != "") {
    baseLayout.setBackgroundColor(Color.parseColor(submenu.backgroundHex))
  }
}

/**
 * Builds one tappable card for the feature named by item.url. Button and text colors fall back
 * from item to feature to submenu to manifest, while fill falls back from item to submenu only.
 */
private fun getFeatureView(
  item: SubmenuItem,
  submenu: SubmenuObject,
  mAct: CoordinatorActivity,
  manifest: MainManifestFeed,
  getFeature: (String) -> FeatureObject
): FrameLayout {
  val view = mAct.layoutInflater.inflate(R.layout.submenu_feature_view, null) as FrameLayout
  val style = item.subtype
  val background = view.findViewById<CardView>(R.id.submenu_feature_background)
  val image = view.findViewById<ImageView>(R.id.submenu_feature_image)
  val text = view.findViewById<TextView>(R.id.submenu_feature_text)

  val feature = getFeature(item.url!!)
  val buttonList = listOf(item.buttonHex, feature.iconHex, submenu.buttonHex, manifest.buttonHex)
  val fillList = listOf(item.fillHex, submenu.fillHex)
  val textList = listOf(item.textHex, feature.textHex, submenu.textHex, manifest.buttonTextHex)

  val buttonColor = getColorByPriorityList(buttonList)
  val fillColor = getColorByPriorityList(fillList)
  val textColor = getColorByPriorityList(textList)

  // The transparent subtype ignores the fill color and uses a fixed translucent white card with no
  // elevation.
  if (style == "transparent") {
    background.setCardBackgroundColor(Color.parseColor("#22FFFFFF"))
    background.cardElevation = mAct.getDP(0).toFloat()
  } else {
    background.setCardBackgroundColor(Color.parseColor(fillColor))
  }

  // Icon source order: a remote imageURL, then a bundled menu icon tinted with the button color,
  // else no icon and getDP(24) padding on each side of the text. A destroyed activity with an
  // imageURL falls through to the bundled-icon check.
  if (!mAct.isNullOrEmpty(feature.imageURL) && !mAct.isDestroyed) {
    Glide.with(mAct).load(feature.imageURL).into(image)
  } else if (!mAct.isNullOrEmpty(feature.image)) {
    image.setImageDrawable(ManifestResourceRunner.getInstance(mAct)!!.getMenuIcon(feature.image))
    image.setColorFilter(Color.parseColor(buttonColor))
  } else {
    image.visibility = View.GONE
    text.setPadding(mAct.getDP(24), 0, mAct.getDP(24), 0)
  }
  text.text = feature.title
  text.setTextColor(Color.parseColor(textColor))
  // Tapping runs the feature through ManifestActionRunner with the same manifest the colors came
  // from.
  view.setOnClickListener {
    ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature)
  }
  return view
}

private fun getHotButtonsView(
  item: SubmenuItem,
  submenu: SubmenuObject,
  mAct: CoordinatorActivity,
  manifest: MainManifestFeed,
  getFeature: (String) -> FeatureObject
): LinearLayout {
  // Exactly two feature names are required. Anything else shows a toast and yields an empty
  // layout, so the other sections still build.
  if (item.items == null || item.items!!.size != 2) {
    mAct.displayToast("Submenu hot buttons item not setup correctly.")
    return LinearLayout(mAct)
  }
  val style = item.subtype
  val view = mAct.layoutInflater.inflate(R.layout.submenu_hot_buttons_view, null) as LinearLayout
  val backgroundList = listOf<CardView>(
    view.findViewById(R.id.submenu_hotbutton1_background),
    view.findViewById(R.id.submenu_hotbutton2_background)
  )
  val textViewList = listOf<TextView>(
    view.findViewById(R.id.submenu_hotbutton1_text),
    view.findViewById(R.id.submenu_hotbutton2_text)
  )
  val featureList = listOf(getFeature(item.items!![0]), getFeature(item.items!![1]))

  // Fill has no default: an empty item fill uses submenu.fillHex as is, which parseColor must
  // accept unless the subtype is transparent.
  val fillColor =
    if (mAct.isNullOrEmpty(item.fillHex)) submenu.fillHex
    else item.fillHex!!
  // Text colors are resolved per feature, so each button can take its own feature's textHex when
  // the item sets none.
  val textList = ArrayList<String>()
  for (feature in featureList) {
    textList.add(
      getColorByPriorityList(
        listOf(item.textHex, feature.textHex, submenu.textHex, manifest.buttonTextHex)
      )
    )
  }
  if (style == "transparent") {
    backgroundList.forEach {
      it.setCardBackgroundColor(Color.parseColor("#22FFFFFF"))
    }
    backgroundList.forEach {
      it.cardElevation = mAct.getDP(0).toFloat()
    }
  } else {
    backgroundList.forEach {
      it.setCardBackgroundColor(Color.parseColor(fillColor))
    }
  }
  textViewList.forEachIndexed { index, textView ->
    textView.text = featureList[index].title
    textView.setTextColor(Color.parseColor(textList[index]))
  }
  // The listener sits on the card, so the whole button area is tappable; the index ties each card
  // to its feature.
  backgroundList.forEachIndexed { index, it ->
    it.setOnClickListener {
      ManifestActionRunner.getInstance(mAct).runFeature(manifest, featureList[index])
    }
  }
  return view
}

/**
 * Alignment "left" and "right" map to START and END; any other value, including null, centers the
 * text.
 */
private fun getHeaderView(
  item: SubmenuItem,
  submenu: SubmenuObject,
  mAct: CoordinatorActivity,
  manifest: MainManifestFeed
): TextView {
  val view = mAct.layoutInflater.inflate(R.layout.submenu_header_view, null) as TextView
  val color = getColorByPriorityList(listOf(item.textHex, submenu.textHex, manifest.buttonTextHex))
  view.text = item.title
  view.setTextColor(Color.parseColor(color))
  view.gravity = when (item.alignment) {
    "left" -> Gravity.START
    "right" -> Gravity.END
    else -> Gravity.CENTER
  }
  return view
}

/**
 * Both columns share one color and are parsed as HTML. trim drops leading and trailing whitespace,
 * such as the line breaks that paragraph tags leave.
 */
private fun getTextColumnsView(
  item: SubmenuItem,
  submenu: SubmenuObject,
  mAct: CoordinatorActivity,
  manifest: MainManifestFeed
): LinearLayout {
  val view = mAct.layoutInflater.inflate(R.layout.submenu_text_columns_view, null) as LinearLayout
  val leftTextView = view.findViewById<AppCompatTextView>(R.id.submenu_text_left_column)
  val rightTextView = view.findViewById<AppCompatTextView>(R.id.submenu_text_right_column)
  val color = getColorByPriorityList(listOf(item.textHex, submenu.textHex, manifest.buttonTextHex))

  val leftText = Html.fromHtml(item.leftColumn, Html.FROM_HTML_MODE_LEGACY)
  leftTextView.text = leftText.trim()
  leftTextView.setTextColor(Color.parseColor(color))
  val rightText = Html.fromHtml(item.rightColumn, Html.FROM_HTML_MODE_LEGACY)
  rightTextView.text = rightText.trim()
  rightTextView.setTextColor(Color.parseColor(color))
  return view
}

private fun getImageView(
  item: SubmenuItem,
  mAct: CoordinatorActivity
): CardView {
  val view = mAct.layoutInflater.inflate(R.layout.submenu_image_view, null) as CardView
  val fillColor = item.fillHex
  if (!fillColor.isNullOrEmpty()) {
    view.setCardBackgroundColor(Color.parseColor(fillColor))
  }
  val imageView = ImageView(mAct)
  val displayMetrics = DisplayMetrics()
  mAct.windowManager.defaultDisplay.getMetrics(displayMetrics)
  // Height is the screen width times the item ratio, 0.35 by default: a 1080-pixel-wide display
  // gives 378 pixels.
  imageView.layoutParams = LinearLayout.LayoutParams(
    ViewGroup.LayoutParams.MATCH_PARENT,
    (displayMetrics.widthPixels * (item.ratio ?: 0.35)).toInt()
  )
  // Only "fit" keeps the whole image visible; any other scaleType crops to fill.
  imageView.scaleType =
    if (item.scaleType == "fit") ImageView.ScaleType.FIT_CENTER
    else ImageView.ScaleType.CENTER_CROP
  if (!mAct.isDestroyed) Glide.with(mAct).load(item.url).into(imageView)
  view.addView(imageView)
  return view
}

private fun getIconsView(
  item: SubmenuItem,
  submenu: SubmenuObject,
  mAct: CoordinatorActivity,
  manifest: MainManifestFeed,
  getFeature: (String) -> FeatureObject
): LinearLayout {
  // One to three feature names are accepted. Outside that range, a toast is shown and an empty
  // layout is returned.
  if (item.items == null || item.items!!.isEmpty() || item.items!!.size > 3) {
    mAct.displayToast("Submenu icon item not setup correctly.")
    return LinearLayout(mAct)
  }
  val view = mAct.layoutInflater.inflate(R.layout.submenu_icon_view, null) as LinearLayout
  val buttonColor = getColorByPriorityList(listOf(item.buttonHex, submenu.buttonHex, manifest.buttonHex))
  val fillColor = getColorByPriorityList(listOf(item.circleHex, submenu.circleHex))
  val textColor = getColorByPriorityList(listOf(item.textHex, submenu.textHex, manifest.buttonTextHex))
  // Half-weight spacers at the ends and full-weight ones between spread the icons. With three
  // icons the weights run 0.5, icon, 1, icon, 1, icon, 0.5, so each outer gap is half an inner
  // one.
  view.addView(mAct.getHorizontalSpacer(0.5f))
  item.items!!.forEachIndexed { i, iconURL ->
    val feature = getFeature(iconURL)
    if (i != 0) view.addView(mAct.getHorizontalSpacer())
    view.addView(
      SubmenuIconView(
        mAct,
        item.subtype,
        buttonColor,
        fillColor,
        textColor,
        feature
      ) { ManifestActionRunner.getInstance(mAct).runFeature(manifest, feature) }
    )
  }
  view.addView(mAct.getHorizontalSpacer(0.5f))
  return view
}

/**
 * Builds a card holding a horizontal ViewPager2 of the widget's pages, sized from the screen
 * width, and starts auto sliding when a delay is set.
 */
private fun getWidgetView(
  item: SubmenuItem,
  mAct: CoordinatorActivity,
  isTabbarOverride: Boolean
): LinearLayout {
  val view = mAct.layoutInflater.inflate(R.layout.submenu_widget_view, null) as LinearLayout
  val card = view.findViewById<CardView>(R.id.submenu_widget_card)
  val viewPager = view.findViewById(R.id.submenu_widget_viewpager) as ViewPager2

  val params = card.layoutParams
  val displayMetrics = DisplayMetrics()
  mAct.windowManager.defaultDisplay.getMetrics(displayMetrics)
  // Height is (screen width − getDP(16)) × ratio, 0.6 by default. At 1080 pixels wide, with
  // getDP(16) returning 48, that is 1032 × 0.6 = 619 pixels.
  params.height = ((displayMetrics.widthPixels - mAct.getDP(16)) * (item.widget!!.ratio ?: 0.6)).toInt()
  card.layoutParams = params
  val isAllInOnePublic =
    (mAct as ManifestActivity).isAllInOnePublic && mAct.parser.appManifest?.openToFeature != null
  // A submenu opened from a tab or as the all-in-one public open-to-feature target has no
  // toolbar, so its widget pages get none either.
  val hideToolbar = isTabbarOverride || isAllInOnePublic

  val widgetAdapter = WidgetContainerAdapter(
    mAct = mAct,
    widget = item.widget!!,
    xAPIKey = mAct.getString(R.string.aws_api_key),
    showToolbar = !hideToolbar
  )
  viewPager.adapter = widgetAdapter
  // With state saving off, the pager does not save or restore its page position with the view
  // hierarchy.
  viewPager.isSaveEnabled = false
  viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
  viewPager.setPageTransformer(DepthPageTransformer())
  // Auto sliding is disabled when the widget contains a video
  var hasYouTubeVideo = false
  item.widget!!.views!!.forEach {
    if (it.type == "youtube") hasYouTubeVideo = true
  }
  val delay = item.widget!!.delay
  if (delay != 0.0 && delay != null && !hasYouTubeVideo) {
    // Delay is in seconds and truncated to whole seconds: 2.5 becomes 2000 ms. A null or zero
    // delay leaves the pager manual.
    val delayTime = delay.toLong()
    triggerAutoSliderChange(
      viewPager,
      totalSize = widgetAdapter.itemCount,
      delayMillis = delayTime * 1000,
      resumeSlider = true
    )
    // Any scroll, manual or automatic, stops the loop on its first non-idle state and starts a
    // fresh one when the pager settles back to idle. The full delay therefore restarts after each
    // page change.
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageScrollStateChanged(state: Int) {
        triggerAutoSliderChange(
          viewPager,
          totalSize = widgetAdapter.itemCount,
          delayMillis = delayTime * 1000,
          resumeSlider = state == ViewPager2.SCROLL_STATE_IDLE
        )
        super.onPageScrollStateChanged(state)
      }
    })
  }
  return view
}

// Starts or stops advancing the widget pager one page every delayMillis, wrapping to the first page
private fun triggerAutoSliderChange(
  viewPager: ViewPager2,
  totalSize: Int,
  delayMillis: Long,
  resumeSlider: Boolean
) {
  // isAutoScrolling is one flag shared by all pagers and only reflects the latest call.
  if (resumeSlider) {
    isAutoScrolling = true
    // The runnable re-posts itself only while it is its pager's current runnable, so a stop or a
    // newer start ends the loop even if a post is already queued.
    lateinit var runnable: Runnable
    runnable = Runnable {
      if (runnables[viewPager] === runnable) {
        // Example: with three pages and the pager on page 2, position becomes 3, wraps to 0, and
        // the pager moves to the first page.
        var position = viewPager.currentItem
        position++
        if (position >= totalSize) position = 0
        viewPager.setCurrentItem(position)
        handler.postDelayed(runnable, delayMillis)
      }
    }
    runnables[viewPager] = runnable
    handler.postDelayed(runnable, delayMillis)
  } else {
    isAutoScrolling = false
    runnables.remove(viewPager)?.let { handler.removeCallbacks(it) }
  }
}

/**
 * Returns the first entry that is neither null nor empty, else white. listOf(null, "", "#000000")
 * gives "#000000", and a list of only nulls and empties gives "#ffffff".
 */
private fun getColorByPriorityList(colors: List<String?>): String {
  return colors.firstOrNull { it != null && it != "" } ?: "#ffffff"
}

private fun CoordinatorActivity.getHorizontalSpacer(weight: Float = 1.0f): View {
  val v = Space(this)
  // Zero width with a weight means the spacer takes a share of the row's leftover width, in
  // proportion to the other weighted children.
  v.layoutParams = LinearLayout.LayoutParams(0, 1, weight)
  return v
}

private fun CoordinatorActivity.getVerticalSpacer(): View {
  val v = Space(this)
  // Full width, getDP(12) tall, with weight 1, so in a vertical parent it can also take a share of
  // any extra height.
  v.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDP(12), 1.0f)
  return v
}

private fun CoordinatorActivity.getSmallVerticalSpacer(): View {
  val v = Space(this)
  // Same as the vertical spacer but getDP(4) tall; it is used above icons sections after the
  // first.
  v.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDP(4), 1.0f)
  return v
}
