/*
 * Builds the main menu screen from a parsed manifest and also makes small header widgets for
 * all-in-one layouts. prepareForBuild finds and clears the top and bottom containers, stores the
 * root layout, activity and finish callback, then calls buildMainMenuScreen. That method walks the
 * manifest's layout keys in order, makes one view per recognised key (through a per-element
 * builder or inline code) and places it with addViewToMainMenuScreen. Views go to the top
 * container until a "section1" key fills the frame container, then to the bottom container, and
 * the finish callback runs after the loop. One shared instance from getInstance holds the parser,
 * activity and popup and toolbar flags, so setParser must be called before prepareForBuild.
 */
package com.norvario.core.manifest.builders;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.components.WeatherWidget;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_3.TickerTape;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestParser;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.ImageObject;
import com.norvario.core.models.LabelObject;
import com.norvario.core.models.LineObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.transactions.Delegate;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * Holds the state of one build: the containers being filled, the host activity, the parser and the
 * callback to run at the end, plus flags that other callers set and read through the accessors.
 */
@SuppressWarnings("unchecked")
public class ManifestBuilder {

    /**
     * Set in prepareForBuild; buildMainMenuScreen looks up the fill FrameLayout in it, and the
     * line elements take their Context from it.
     */
    ConstraintLayout root;
    /**
     * Found by id in prepareForBuild; addViewToMainMenuScreen adds to top before the section1
     * entry is reached and to bot after it.
     */
    private LinearLayout top, bot;
    /**
     * Run once, at the end of buildMainMenuScreen, after every layout entry has been handled.
     */
    private Delegate onFinish;
    /**
     * Must be supplied through setParser before prepareForBuild, which calls
     * parser.getCurrentManifest() with no null check on the parser itself.
     */
    private ManifestParser parser;
    private CoordinatorActivity mAct;
    /**
     * hasToolbar is passed to WidgetBuilder when a "widget" entry is built; the two popup flags
     * are only stored and returned here.
     */
    public boolean launchPopupShown = false, launchPopupCurrent = false, hasToolbar = false;
    /**
     * Created lazily by getInstance and reused afterwards, so the parser, activity and flags set
     * by one caller stay in place for the next.
     */
    private static ManifestBuilder instance;

    /**
     * Clears the main menu containers and builds the main menu screen from the parser's current manifest.
     * @param act the activity hosting the manifest views.
     * @param cl the root layout holding the top, bottom and fill containers.
     * @param deleg the callback executed once the main menu screen has been built.
     * @param usesToolbar passed on to the nav bar builder.
     */
    public void prepareForBuild(final CoordinatorActivity act, final ConstraintLayout cl,
                                Delegate deleg, Boolean usesToolbar) {

        // The layout passed in must contain views with ids manifest_top and manifest_bottom,
        // because the build adds its views to these two containers.
        top = cl.findViewById(R.id.manifest_top);
        top.removeAllViews();

        bot = cl.findViewById(R.id.manifest_bottom);
        bot.removeAllViews();

        // The root, activity and callback are stored as fields before building, because
        // buildMainMenuScreen and addViewToMainMenuScreen read them from the fields rather than
        // from parameters.
        root = cl;
        mAct = act;
        onFinish = deleg;

        // requireNonNull makes a missing current manifest fail here with a NullPointerException
        // instead of partway through the build.
        buildMainMenuScreen(Objects.requireNonNull(parser.getCurrentManifest()), usesToolbar);
    }

    /**
     * Reads through the manifest's layout list and builds the View for each entry present in that list.
     * Views are added to the top container until the all-in-one section is built, and to the bottom container after it.
     *
     * @param appManifest the manifest to build the main menu screen from.
     *
     * @param usesToolbar passed on to the nav bar builder.
     */
    private void buildMainMenuScreen(final MainManifestFeed appManifest,
                                     Boolean usesToolbar) {

        // Only a manifest flagged as main is handed back to the parser with
        // setAndConfigureManifest and the flag true; any other manifest is built as given.
        if (appManifest.isMainManifest)
            parser.setAndConfigureManifest(appManifest, true);

        // Copies the manifest's language list onto the activity so the rest of the screen can read
        // it from there.
        mAct.languages = appManifest.getLanguages();

        // Copies the layout keys into a new Vector, so inserting the toolbar key below changes
        // only this local list and not the manifest's own list.
        List<String> menu_data = new Vector<>(appManifest.getLayout());
        // The fill container is cleared so a rebuild does not stack old section1 content; only the
        // section1 entry writes into it.
        FrameLayout fl = root.findViewById(R.id.manifest_fill);
        fl.removeAllViews();

        //Sets a default unit for initial weather load and or when there are no preferences for it.
        if (!mAct.getPreferences().contains("units"))
            mAct.getPreferences().edit().putString("units", appManifest.getDefaultWeatherUnits()).apply();
        // One inflater is shared by every builder that inflates XML during this pass.
        LayoutInflater inflater = LayoutInflater.from(mAct);

        top.removeAllViews();
        bot.removeAllViews();

        // Both default coordinates must be non-empty before either is applied. Each string goes
        // through Double.valueOf, so "44.5" becomes 44.5.
        if (!mAct.isNullOrEmpty(appManifest.getDefaultLat()) && !mAct.isNullOrEmpty(appManifest.getDefaultLong())) {
            mAct.apiCoordinator.setLat(Double.valueOf(appManifest.getDefaultLat()));
            mAct.apiCoordinator.setLon(Double.valueOf(appManifest.getDefaultLong()));
        }

        //Puts the toolbar first when the nav bar is shown or for the public all-in-one, unless the layout already has one.
        if ((appManifest.getIOSShowNavBar() || ((ManifestActivity)mAct).isAllInOnePublic)
        && !menu_data.contains("toolbar")) {
            // Example: the layout ["slider","label"] with the nav bar shown becomes
            // ["toolbar","slider","label"]; a layout that already lists "toolbar" keeps it where
            // it is.
            menu_data.add(0, "toolbar");
        }

        //Logical movement between add view to top vs. bot
        boolean atTop = true;

        // atTop starts true, so entries go to the top container until section1 flips it. Keys are
        // handled in list order, a repeated key builds its element again, and an unrecognised key
        // matches no case and adds nothing but is still timed and logged.
        for(String menu_obj : menu_data){
            // The start time marks the beginning of this entry's build; the elapsed time is logged
            // after the switch.
            long timeStart = System.currentTimeMillis();
            switch (menu_obj){
                case "toolbar": {
                    NavBarBuilder nb = new NavBarBuilder(mAct);
                    addViewToMainMenuScreen(nb.buildNavBar(inflater, usesToolbar), atTop);
                    break;
                }
                case "slider": {
                    SliderBuilder sliderBuilder = new SliderBuilder(mAct);
                    addViewToMainMenuScreen(sliderBuilder.buildSlider(inflater), atTop);
                    break;
                }
                case "label": {
                    // The label's height string is parsed as a whole number of dp and turned into
                    // pixels with getDP, giving a full-width view of fixed height.
                    LabelObject label = appManifest.getLabel();

                    TextView labelView = new TextView(mAct);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mAct.getDP(Integer.parseInt(label.getHeight())));

                    // Uniform auto-size between 6 and 16 sp in 2 sp steps (6, 8, 10, 12, 14, 16),
                    // so longer text shrinks to fit the fixed height.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(labelView,6,16,2,
                            TypedValue.COMPLEX_UNIT_SP);
                    labelView.setText(label.getText());
                    labelView.setLayoutParams(lp);
                    // Colors go through Color.parseColor, which takes forms such as "#RRGGBB" or
                    // "#AARRGGBB"; empty or missing hex values leave the TextView defaults.
                    if(!mAct.isNullOrEmpty(label.getTextHex())) {
                        labelView.setTextColor(Color.parseColor(label.getTextHex()));
                    }
                    if(!mAct.isNullOrEmpty(label.getBackgroundHex())) {
                        labelView.setBackgroundColor(Color.parseColor(label.getBackgroundHex()));
                    }
                    labelView.setPadding(mAct.getDP(4), mAct.getDP(4), mAct.getDP(4), mAct.getDP(4));
                    // The alpha string is a fraction scaled to 0–255 and truncated by the int
                    // cast. For example "0.5" gives 255 × 0.5 = 127.5, which becomes 127. It
                    // applies to the background drawable that setBackgroundColor gave the view.
                    if(!mAct.isNullOrEmpty(label.getAlpha())) {
                        //noinspection ConstantConditions
                        labelView.getBackground().setAlpha((int) (255 * Float.valueOf(label.getAlpha())));
                    }
                    // Limits the label to the given number of lines; with no value the TextView
                    // keeps its default line limit.
                    if(!mAct.isNullOrEmpty(label.getNumLines())) {
                        labelView.setMaxLines(Integer.parseInt(label.getNumLines()));
                    }
                    // Only "center", "right" and "left" change the gravity; any other alignment
                    // string leaves the TextView default.
                    if(!mAct.isNullOrEmpty(label.getAlignment())) {
                        switch (label.getAlignment()) {
                            case "center":
                                labelView.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                labelView.setGravity(Gravity.RIGHT);
                                break;
                            case "left":
                                labelView.setGravity(Gravity.LEFT);
                                break;
                        }
                    }

                    addViewToMainMenuScreen(labelView, atTop);
                    break;
                }
                // Same steps as "label" but with its own LabelObject, the library's default
                // uniform auto-size range and 10 dp padding instead of 6–16 sp and 4 dp.
                case "label1": {
                    LabelObject label1 = appManifest.getLabel1();

                    TextView labelView1 = new TextView(mAct);
                    ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mAct.getDP(Integer.parseInt(label1.getHeight())));

                    TextViewCompat.setAutoSizeTextTypeWithDefaults(labelView1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    labelView1.setText(label1.getText());
                    labelView1.setLayoutParams(lp1);
                    if(!mAct.isNullOrEmpty(label1.getTextHex())) {
                        labelView1.setTextColor(Color.parseColor(label1.getTextHex()));
                    }
                    if(!mAct.isNullOrEmpty(label1.getBackgroundHex())) {
                        labelView1.setBackgroundColor(Color.parseColor(label1.getBackgroundHex()));
                    }
                    labelView1.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10));
                    if(!mAct.isNullOrEmpty(label1.getAlpha())) {
                        //noinspection ConstantConditions
                        labelView1.getBackground().setAlpha((int) (255 * Float.valueOf(label1.getAlpha())));
                    }
                    if(!mAct.isNullOrEmpty(label1.getNumLines())) {
                        labelView1.setMaxLines(Integer.parseInt(label1.getNumLines()));
                    }
                    if(!mAct.isNullOrEmpty(label1.getAlignment())) {
                        switch (label1.getAlignment()) {
                            case "center":
                                labelView1.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                labelView1.setGravity(Gravity.RIGHT);
                                break;
                            case "left":
                                labelView1.setGravity(Gravity.LEFT);
                                break;
                        }
                    }
                    addViewToMainMenuScreen(labelView1, atTop);
                    break;
                }
                // A line is a plain full-width View whose height comes from the manifest and whose
                // fill is its hex color.
                case "line": {
                    LineObject line = appManifest.getLine();
                    View view = new View(root.getContext());

                    // A height that does not parse is logged and the view keeps no explicit layout
                    // params, so the container decides its size when it is added.
                    try {
                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                mAct.getDP(Integer.parseInt(line.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }

                    // The line's hex is applied unconditionally, unlike the label colors, which
                    // are skipped when empty.
                    view.setBackgroundColor(Color.parseColor(line.getHex()));

                    addViewToMainMenuScreen(view, atTop);
                    break;
                }
                // line1 through line4 repeat the "line" steps, each reading its own LineObject
                // from the manifest.
                case "line1": {
                    LineObject line1 = appManifest.getLine1();
                    View view1 = new View(root.getContext());

                    try {
                        view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                mAct.getDP(Integer.parseInt(line1.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }

                    view1.setBackgroundColor(Color.parseColor(line1.getHex()));

                    addViewToMainMenuScreen(view1, atTop);
                    break;
                }
                case "line2": {
                    LineObject line2 = appManifest.getLine2();
                    View view2 = new View(root.getContext());

                    try {
                        view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                mAct.getDP(Integer.parseInt(line2.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }

                    view2.setBackgroundColor(Color.parseColor(line2.getHex()));

                    addViewToMainMenuScreen(view2, atTop);
                    break;
                }
                case "line3": {
                    LineObject line3 = appManifest.getLine3();
                    View view3 = new View(root.getContext());

                    try {
                        view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                mAct.getDP(Integer.parseInt(line3.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }

                    view3.setBackgroundColor(Color.parseColor(line3.getHex()));

                    addViewToMainMenuScreen(view3, atTop);
                    break;
                }
                case "line4": {
                    LineObject line4 = appManifest.getLine4();
                    View view4 = new View(root.getContext());

                    try {
                        view4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                mAct.getDP(Integer.parseInt(line4.getHeight()))));
                    } catch (Exception e) {
                        OCVLog.e("OCV - Layout Error", "Line height is not valid.");
                    }

                    view4.setBackgroundColor(Color.parseColor(line4.getHex()));

                    addViewToMainMenuScreen(view4, atTop);
                    break;
                }
                // Image entries are built entirely by ImageBuilder from the manifest's
                // ImageObject; "image1" does the same with the second image object.
                case "image": {
                    ImageObject image = appManifest.getImage();
                    View view = new ImageBuilder(mAct).buildImage(image);
                    addViewToMainMenuScreen(view, atTop);
                    break;
                }
                case "image1": {
                    ImageObject image1 = appManifest.getImage1();
                    View img1 = new ImageBuilder(mAct).buildImage(image1);
                    addViewToMainMenuScreen(img1, atTop);
                    break;
                }
                // The foobar element is inflated by its own builder with the shared inflater.
                case "foobar": {
                    View view = new FoobarBuilder(mAct).buildFoobar(inflater);
                    addViewToMainMenuScreen(view, atTop);
                    break;
                }
                // The toolbar flag comes from setManifestMenuToolbar, so it must be set before
                // prepareForBuild to affect this widget.
                case "widget": {
                    View widget = new WidgetBuilder(mAct).buildWidget(inflater, hasToolbar);
                    addViewToMainMenuScreen(widget, atTop);
                    break;
                }
                case "section0": {
                    // Section zero is built from the string list under getBuild().getZero().
                    List<String> data = appManifest.getBuild().getZero();

                    SectionZeroBuilder sectionZeroBuilder = new SectionZeroBuilder(mAct);
                    addViewToMainMenuScreen(sectionZeroBuilder.buildSection0(data, inflater), atTop);

                    break;
                }
                case "section1": {
                    // section1 builds straight into the fill FrameLayout, not the top or bottom
                    // container.
                    new SectionOneBuilder().build(mAct, fl, appManifest);
                    // Flips placement for every later entry. Example: [toolbar, section1, ticker]
                    // puts the toolbar in top, section1 in the fill container and the ticker in
                    // bot.
                    atTop = false;
                    break;
                }
                case "ticker": {
                    // The ticker gets its default text and then four colors in this order: active
                    // text, active background, default text, default background.
                    TickerTape tickerTape = new TickerTape(
                            mAct,
                            appManifest.getTickerDefaultText(),
                            appManifest.getTickerActiveTextHex(),
                            appManifest.getTickerActiveHex(),
                            appManifest.getTickerDefaultTextHex(),
                            appManifest.getTickerDefaultHex()
                    );

                    addViewToMainMenuScreen(tickerTape, atTop);
                    break;
                }
                case "consolidatedSearch": {
                    ConsolidatedSearchBuilder searchBuilder = new ConsolidatedSearchBuilder(mAct);

                    addViewToMainMenuScreen(searchBuilder.buildConsolidatedSearch(), atTop);
                    break;
                }
                case "weather": {
                    //Sets the lat/long used by the weather API calls
                    try {
                        mAct.apiCoordinator.setLat(Double.valueOf(appManifest.getDefaultLat()));
                        mAct.apiCoordinator.setLon(Double.valueOf(appManifest.getDefaultLong()));
                    } catch (Exception e) {
                        OCVLog.d("OCV - Type Mismatch", "Not a valid default lat/long");
                    }

                    WeatherWidget weatherWidget = new WeatherWidget(mAct, appManifest.getWeatherBGHex(), appManifest.getIOSShowNavBar());
                    // A click creates a FeatureObject of type "9" titled "Weather" with analytics
                    // name "weather" and runs it against this manifest through the shared
                    // ManifestActionRunner.
                    weatherWidget.setOnClickListener(view -> {
                        FeatureObject feature = new FeatureObject();
                        feature.setTitle("Weather");
                        feature.setAnalyticsName("weather");
                        feature.setType("9");

                        ManifestActionRunner.Companion.getInstance(mAct).runFeature(appManifest, feature);
                    });
                    addViewToMainMenuScreen(weatherWidget, atTop);
                    break;
                }
            }
            // Elapsed wall-clock milliseconds for this entry are logged with its key, e.g. "slider
            // took 12ms to parseFeed".
            long timeEnd = System.currentTimeMillis();
            long timeToBuild = timeEnd - timeStart;
            OCVLog.d("OCV - Information", menu_obj + " took " + timeToBuild + "ms to parseFeed");
        }

        // The finish callback runs only after every layout entry has been placed.
        onFinish.execute();
    }

    /**
     * Places a view in the top or bottom container depending on atTop. Any existing parent is
     * detached first, because a View can have only one parent and addView throws
     * IllegalStateException for a view that is still attached.
     */
    private void addViewToMainMenuScreen(View view, boolean atTop) {
        if(atTop) {
            if(view.getParent() != null) ((ViewGroup)view.getParent()).removeView(view);
            top.addView(view);
        } else {
            if(view.getParent() != null) ((ViewGroup)view.getParent()).removeView(view);
            bot.addView(view);
        }
    }

    /**
     * Builds a weather widget for an all-in-one feed
     * @param act the hosting activity
     * @param defaultColor the background color hex.
     * @param iconView placeholder ImageView that is hidden once the widget is built.
     * @param hAlign horizontal RelativeLayout rule
     * @param vAlign vertical RelativeLayout rule
     */
    public static WeatherWidget buildWeatherWidget(CoordinatorActivity act, String defaultColor,
                                                      ImageView iconView, int hAlign, int vAlign) {

        // The activity is cast to ManifestActivity to reach its parser, so any other
        // CoordinatorActivity fails with ClassCastException. The nav bar flag is read from the
        // parser's app manifest, not the current one.
        ManifestParser mp = ((ManifestActivity) act).parser;

        WeatherWidget weatherWidget = new WeatherWidget(act, defaultColor, mp.getAppManifest().getIOSShowNavBar());

        // The widget is 40 dp tall, as wide as its content, with 6 dp side margins. hAlign and
        // vAlign are RelativeLayout rule constants such as ALIGN_PARENT_END and CENTER_VERTICAL.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, act.getDP(40));
        lp.setMargins(act.getDP(6), 0, act.getDP(6), 0);
        lp.addRule(hAlign);
        lp.addRule(vAlign);
        weatherWidget.setLayoutParams(lp);

        // The manifest is fetched from the parser when the click happens, so the feature runs
        // against whatever app manifest the parser holds at that moment.
        weatherWidget.setOnClickListener(view -> {
            FeatureObject feature = new FeatureObject();
            feature.setTitle("Weather");
            feature.setAnalyticsName("weather");
            feature.setType("9");

            ManifestActionRunner.Companion.getInstance(act).runFeature(mp.getAppManifest(), feature);
        });
        weatherWidget.setTag("microweather");

        // INVISIBLE rather than GONE, so the placeholder icon still takes up its space in the
        // parent layout.
        iconView.setVisibility(View.INVISIBLE);

        return weatherWidget;
    }

    /**
     * Builds a settings widget for an all-in-one feed
     * @param act the hosting activity
     * @param defaultColor the background color hex, used to pick the icon tint.
     * @param iconView placeholder ImageView that is hidden once the widget is built.
     * @param hAlign horizontal RelativeLayout rule
     * @param vAlign vertical RelativeLayout rule
     */
    public static View buildSettingsWidget(CoordinatorActivity act, String defaultColor,
                                                      ImageView iconView, int hAlign, int vAlign) {

        ManifestParser mp = ((ManifestActivity) act).parser;

        // The widget is a LinearLayout holding a RelativeLayout, in which a tinted circle sits
        // under the settings icon and both are centred.
        LinearLayout linearContainer = new LinearLayout(act);
        RelativeLayout imgContainer = new RelativeLayout(act);
        imgContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView setImg = new ImageView(act);
        ImageView setImgBg = new ImageView(act);
        setImg.setImageDrawable(act.getResources().getDrawable(R.drawable.settings));
        setImgBg.setImageDrawable(act.getResources().getDrawable(R.drawable.circle_dark_bg));

        // A dark icon (#121212) on a faint black circle is used when the background is light and
        // either the nav bar is hidden or the nav bar color is also light; otherwise a white icon
        // on a faint white circle. Example: "#FFFFFF" with no nav bar gives the dark icon.
        if (act.isLightColor(Color.parseColor(defaultColor))
                && (!mp.getAppManifest().getIOSShowNavBar() || act.isLightColor(act.getNavBarColor()))) {
            setImg.setColorFilter(Color.parseColor("#121212"));
            setImgBg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26000000")));
        } else {
            setImg.setColorFilter(Color.parseColor("#FFFFFF"));
            setImgBg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
        }

        // One LayoutParams object is shared by the icon and its circle, so both are 35 dp square
        // with 3 dp margins and centred in the same spot.
        RelativeLayout.LayoutParams setLp = new RelativeLayout.LayoutParams(act.getDP(35), act.getDP(35));
        setLp.setMargins(act.getDP(3), act.getDP(3), act.getDP(3), act.getDP(3));
        setLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setImg.setLayoutParams(setLp);
        setImgBg.setLayoutParams(setLp);
        // The circle is added before the icon, so the icon draws on top of it.
        imgContainer.addView(setImgBg);
        imgContainer.addView(setImg);
        linearContainer.addView(imgContainer);

        // The outer container uses the same 40 dp height, 6 dp side margins and caller-supplied
        // alignment rules as the weather widget.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, act.getDP(40));
        lp.setMargins(act.getDP(6), 0, act.getDP(6), 0);
        lp.addRule(vAlign);
        lp.addRule(hAlign);
        linearContainer.setLayoutParams(lp);

        // A click runs the settings feature from getSettingsFeature against the parser's current
        // app manifest.
        linearContainer.setOnClickListener(view -> {
            FeatureObject settings = getSettingsFeature();

            ManifestActionRunner.Companion.getInstance(act).runFeature(mp.getAppManifest(), settings);
        });

        iconView.setVisibility(View.INVISIBLE);

        return linearContainer;
    }

    /**
     * Returns a new FeatureObject on each call, titled "Settings" with type "16". Unlike the
     * weather feature, it sets no analytics name.
     */
    public static FeatureObject getSettingsFeature() {
        FeatureObject settings = new FeatureObject();
        settings.setTitle("Settings");
        settings.setType("16");
        return settings;
    }

    /**
     * Builds a menu widget for an all-in-one feed
     * @param act the hosting activity
     * @param defaultColor the background color hex, used to pick the icon tint.
     * @param iconView placeholder ImageView that is hidden once the widget is built.
     * @param hAlign horizontal RelativeLayout rule
     * @param vAlign vertical RelativeLayout rule
     */
    public static View buildHamburgerWidget(CoordinatorActivity act, String defaultColor,
                                                      ImageView iconView, int hAlign, int vAlign) {

        // Builds the same icon-on-circle structure and tint choice as the settings widget, but
        // with the menu drawable.
        ManifestParser mp = ((ManifestActivity) act).parser;
        LinearLayout linearContainer = new LinearLayout(act);
        RelativeLayout imgContainer = new RelativeLayout(act);
        imgContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView hamburgerImg = new ImageView(act);
        ImageView hamburgerImgBg = new ImageView(act);
        hamburgerImg.setImageDrawable(act.getResources().getDrawable(R.drawable.menu));
        hamburgerImgBg.setImageDrawable(act.getResources().getDrawable(R.drawable.circle_dark_bg));

        if (act.isLightColor(Color.parseColor(defaultColor))
                && (!mp.getAppManifest().getIOSShowNavBar() || act.isLightColor(act.getNavBarColor()))) {
            hamburgerImg.setColorFilter(Color.parseColor("#121212"));
            hamburgerImgBg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26000000")));
        } else {
            hamburgerImg.setColorFilter(Color.parseColor("#FFFFFF"));
            hamburgerImgBg.setImageTintList(ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
        }

        RelativeLayout.LayoutParams hamLp = new RelativeLayout.LayoutParams(act.getDP(35), act.getDP(35));
        hamLp.setMargins(act.getDP(3), act.getDP(3), act.getDP(3), act.getDP(3));
        hamLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        hamburgerImg.setLayoutParams(hamLp);
        hamburgerImgBg.setLayoutParams(hamLp);
        imgContainer.addView(hamburgerImgBg);
        imgContainer.addView(hamburgerImg);
        linearContainer.addView(imgContainer);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, act.getDP(40));
        lp.setMargins(act.getDP(6), 0, act.getDP(6), 0);
        lp.addRule(vAlign);
        lp.addRule(hAlign);
        linearContainer.setLayoutParams(lp);

        // A click opens the all-in-one fragment and passes the activity's isAllInOnePublicNoSearch
        // flag, instead of running a feature.
        linearContainer.setOnClickListener(view -> {
            ((ManifestActivity) act).openAllInOneFragment(((ManifestActivity) act).isAllInOnePublicNoSearch);
        });

        iconView.setVisibility(View.INVISIBLE);

        return linearContainer;
    }

    /**
     * The shared instance is created on the first call, and later calls return that same object
     * with its fields as last set.
     */
    public static ManifestBuilder getInstance() {
        if (instance == null) {
            instance = new ManifestBuilder();
        }

        return instance;
    }

    /**
     * Replaces the stored activity; prepareForBuild also overwrites it with the activity it is
     * given.
     */
    public void setActivity(CoordinatorActivity activity) {
        mAct = activity;
    }

    public void setParser(ManifestParser parser) {
        this.parser = parser;
    }

    public boolean isLaunchPopupShown() {
        return launchPopupShown;
    }

    /**
     * The popup flags are stored on the shared instance, so their values carry over between builds
     * until set again.
     */
    public void setLaunchPopupShown(boolean s) {
        this.launchPopupShown = s;
    }

    public boolean isLaunchPopupCurrent() {
        return launchPopupCurrent;
    }

    public void setLaunchPopupCurrent(boolean b) {
        this.launchPopupCurrent = b;
    }

    //Sets whether the widget component is built with a toolbar
    public void setManifestMenuToolbar(Boolean show) {
        // Read when a "widget" entry is built, so the value must be set before prepareForBuild for
        // it to take effect.
        hasToolbar = show;
    }
}
