/*
 * Loads a feed of items off the main thread through BlogParser, caches each successful result
 * under "blog" and the feed key, and shows the items in a searchable list. When a download fails,
 * it falls back to the cached copy, or offers a retry. build runs the load and hands off to bind,
 * which rebuilds the adapter on the UI thread and opens a detail page for an item named by a
 * "pushID" or "id" argument. The fields items, updated and building carry state between these
 * steps and across pull-to-refresh. Saved items are restored in onCreate so that onViewInflated
 * can bind them without a new download.
 */
package com.norvario.core.features.blog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.components.CarouselView;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.CarouselItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

public class BlogFragment extends OCVFragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    TextView disclaimer;
    ShimmerRecyclerView loading;
    /**
     * The loaded feed; null until a load or a restore fills it, and it is shared with every detail
     * page opened from the list.
     */
    Vector<OCVItem> items;
    String feed;
    /**
     * Start time in milliseconds of the last load attempt, or -1 when no attempt has been made or
     * a retry has cleared it.
     */
    private long updated = -1;
    /**
     * True while a load is in flight, so onRefresh does not start a second one; bind and the
     * no-cache error path set it back to false.
     */
    private boolean building = false;
    private final boolean fancy = false;
    /**
     * Kept across binds so the next bind can detach this listener from the search box.
     */
    private QuickTextWatcher searchWatcher;

    /**
     * Downloads a feed without showing it and stores the result in the cache, so a later build can
     * fall back on it. onFinish gets a message built from title, either "<title> finished
     * downloading." or the same title with the error text appended.
     */
    public static void preCache(final CoordinatorActivity activity, final String title, final String feed, final ReturnDelegate<String> onFinish) {
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) {
                // A null result is a failed download and leaves the cached copy as it is.
                if (value == null) {
                    // Routing through error() makes a null result reach onFinish as "... Error: No
                    // items".
                    error("No items");
                    return;
                }
                activity.transactionCoordinator.cache("blog", feed, value);
                onFinish.receive(title + " finished downloading.");
            }

            @Override
            public void error(String error) {
                onFinish.error(title + " was unable to be downloaded. Error: " + error);
            }
        }, feed);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's foregroundColor so the menu icons are tinted to match the current
        // theme.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int color = typedValue.data;
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(color)
                .inflate(R.menu.menu_history, menu);

    }

    @Override
    public void onViewInflated() {
        swipeRefreshLayout = findViewById(R.id.blog_swipe_layout);
        recyclerView = findViewById(R.id.blog_recycler);
        disclaimer = findViewById(R.id.tv_disclaimer);

        swipeRefreshLayout.setOnRefreshListener(this);

        // feed must be set before build or bind runs, because both use it as the cache key.
        feed = (String) arguments.get("feed");

        loading = findViewById(R.id.blog_loading);

        // The search bar takes the app colour before any adapter decides whether to hide it.
        mAct.updateBGToAppColor(findViewById(R.id.searchBar));

        // items is already set when onCreate restored it from saved state, and then the list is
        // rebound without a new download.
        if (items == null) {
            build();
        } else {
            bind();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null items list is saved as null, so onViewInflated will start a fresh load after a
        // restore.
        outState.putSerializable("items", items);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the list written by onSaveInstanceState, before the view exists.
            items = (Vector<OCVItem>) savedInstanceState.getSerializable("items");
        }

        // Only the "push" feed gets the options menu.
        if (((String) arguments.get("feed")).equals("push")) {
            this.setHasOptionsMenu(true);
        }
    }

    /**
     * Starts a background load unless one began within the last 30 seconds. For example, with
     * updated at 1000 ms and the clock at 25000 ms, the gap is 24000 ms, so the call only stops
     * the spinner and returns. updated is stamped when an attempt starts, not when it succeeds, so
     * a failed attempt also holds off the next one.
     */
    public void build() {
        // Skip reloading when the last load started less than 30 seconds ago
        if (updated != -1 && System.currentTimeMillis() - updated <= 30000) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        } else {
            updated = System.currentTimeMillis();
        }

        Thread thread = new Thread(() -> {
            // Runs the parse at background priority so it does not compete with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The first argument is a callback that marks a load as in flight.
            BlogParser.parse(() -> building = true,  null, new ReturnDelegate<Vector<OCVItem>>() {
                @Override
                public void receive(Vector<OCVItem> value) {
                    // items is assigned before the null check, so a null result clears the current
                    // list before the cache fallback runs.
                    items = value;
                    if (items == null) {
                        error("No items");
                        return;
                    }
                    // A successful result replaces the cached copy that the error path and
                    // preCache rely on.
                    mAct.transactionCoordinator.cache("blog", feed, value);
                    bind();
                }

                @Override
                public void error(String error) {
                    try {
                        mAct.showCacheMessage();

                        // requireNonNull turns a missing cache entry into an exception, which
                        // sends control to the catch block below.
                        items = (Vector<OCVItem>) Objects.requireNonNull(mAct.transactionCoordinator.load("blog", feed));

                        bind();
                        mAct.displayToast("You are viewing cached content because we were unable to download the latest content.");
                    } catch (Exception e) {
                        OCVLog.d("OCV - Caching Error", "No cache for " + header);
                        // bind() will not run, so the load ends here: a later refresh may start
                        // another, and its spinner stops.
                        building = false;
                        swipeRefreshLayout.setRefreshing(false);
                        mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", new OCVSnackbarPackage("Retry", () -> {
                            // Retry always loads, however recent the failed attempt was.
                            updated = -1;
                            build();
                        }, () -> {
                            // The second snackbar action closes this screen instead of retrying.
                            mAct.fragmentCoordinator.popBackStack(BlogFragment.this);
                        }));
                    }
                }
            }, feed);
        });
        thread.start();
        // The thread is registered with the network coordinator after it has started.
        mAct.networkCoordinator.addThread(thread);
    }

    public void bind() {
        // Posted to the UI thread because build calls bind from the parser's callback.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
                building = false;
                // Every finished load ends here, so the spinner and the building flag are reset
                // for both fresh and cached content.
                swipeRefreshLayout.setRefreshing(false);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mAct);
                linearLayoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(linearLayoutManager);

                // An empty or null list hides the RecyclerView completely rather than showing an
                // empty list.
                if (items == null || items.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // The disclaimer needs both a non-empty "blogDisclaimer" argument and a feed
                // containing "rtjb".
                if (!mAct.isNullOrEmpty((String) arguments.get("blogDisclaimer")) && feed.contains("rtjb")) {
                    disclaimer.setVisibility(View.VISIBLE);
                    disclaimer.setText((String) arguments.get("blogDisclaimer"));
                }

                BaseAdapter<BlogViewHolder, OCVItem> adapter;
                // "useSubmenuLayout" picks a title-only row layout with the search bar hidden;
                // otherwise the detailed layout with date, carousel and description is used.
                if(arguments.get("useSubmenuLayout") != null && (boolean)arguments.get("useSubmenuLayout")) {
                    findViewById(R.id.searchBar).setVisibility(View.GONE);
                    adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, recyclerView, items, R.layout.blog_list_item) {
                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final BlogViewHolder holder, final OCVItem item, final int position) {
                            holder.title.setText(item.getTitle());

                            holder.itemView.setOnClickListener(view -> {
                                mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                        new SerialPair("title", arguments.get("title").toString()),
                                        new SerialPair("showTime", false),
                                        new SerialPair("showButton", item.hasButton()),
                                        new SerialPair("item", item),
                                        new SerialPair("items", items),
                                        new SerialPair("formDetailID", arguments.get("formDetailID")),
                                        new SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                                        new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                        new SerialPair("extend", extend)
                                ), mAct));
                            });

                        }
                    };
                } else {
                    adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, recyclerView, items, R.layout.blog_item) {
                        // One formatter per adapter, with English AM/PM markers and a 12-hour
                        // clock, used for every row's date.
                        final SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);

                        @Override
                        protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new BlogViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final BlogViewHolder holder, final OCVItem item, final int position) {

                            // With "openToWebView" set, a tap opens the item's link directly and
                            // skips the in-app page.
                            if (arguments.get("openToWebView") != null && (boolean) arguments.get("openToWebView")) {
                                holder.itemView.setOnClickListener(view -> {
                                    // The suffix check is case-sensitive, so a link ending in
                                    // ".PDF" opens in the web view.
                                    if (item.getUrl().endsWith(".pdf")) {
                                        mAct.fragmentCoordinator.newFragment(PDFViewerFragment.newInstance(new OCVArgs(
                                                new SerialPair("title", item.getTitle()),
                                                new SerialPair("link", item.getUrl()),
                                                new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                                new SerialPair("extend", extend)
                                        ), mAct));
                                    } else {
                                        mAct.fragmentCoordinator.newFragment(WebviewFragment.newInstance(new OCVArgs(
                                                new SerialPair("title", item.getTitle()),
                                                new SerialPair("link", item.getUrl()),
                                                new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                                new SerialPair("extend", extend)
                                        ), mAct));
                                    }
                                });
                            } else {
                                holder.itemView.setOnClickListener(view -> {
                                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                            new SerialPair("title", arguments.get("title").toString()),
                                            new SerialPair("showTime", holder.date.getVisibility() == View.VISIBLE),
                                            new SerialPair("showButton", item.hasButton()),
                                            new SerialPair("item", item),
                                            new SerialPair("items", items),
                                            new SerialPair("formDetailID", arguments.get("formDetailID")),
                                            new SerialPair("formAutofillFieldID", arguments.get("formAutofillFieldID")),
                                            new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                            new SerialPair("extend", extend)
                                    ), mAct));
                                });
                            }

                            holder.title.setText(item.getTitle());
                            // Without a "showDates" argument, the date view keeps whatever
                            // visibility the layout or a recycled row already gave it.
                            if (arguments.containsKey("showDates")) {
                                holder.date.setVisibility(((boolean) arguments.get("showDates") ? View.VISIBLE : View.INVISIBLE));
                            }

                            if(item.getDate() != null)
                                holder.date.setText(date.format(item.getDate().getTime()));

                            Vector<CarouselItem> cItems = new Vector<>();
                            // Thumbnails and full images are paired by index, so getImageUrls must
                            // hold at least as many entries as getThumbUrls.
                            for (int i = 0; i < item.getThumbUrls().size(); i++) {
                                String thumb = item.getThumbUrls().get(i);
                                String full = item.getImageUrls().get(i);
                                cItems.add(new CarouselItem(full, thumb));
                            }
                            if (cItems.size() == 0) {
                                holder.carousel.setVisibility(View.GONE);
                            } else {
                                holder.carousel.setVisibility(View.VISIBLE);
                            }
                            // The list is set even when empty, so a recycled row drops the
                            // previous item's images.
                            holder.carousel.setList(cItems);
                            holder.description.setText(mAct.escapeHtml(item.getDescription()));
                        }

                        @Override
                        protected boolean inFilter(OCVItem item, String filter) {
                            return item.getTitle().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH)) || item.getDescription().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH));
                        }
                    };
                }

                EditText searchBar = findViewById(R.id.search);

                // Reapplies the text already in the search box, so a rebind after a refresh keeps
                // the user's query.
                adapter.filter(searchBar.getText().toString());

                // The listener of an earlier bind is replaced, so only the current adapter filters.
                searchBar.removeTextChangedListener(searchWatcher);
                searchWatcher = new QuickTextWatcher() {
                    @Override
                    public void onTextUpdated(String text) {
                        adapter.filter(text);
                    }
                };
                searchBar.addTextChangedListener(searchWatcher);

                // Opens the detail page for the item whose getTwitID equals "pushID". Every
                // matching item opens its own page.
                if (arguments.containsKey("pushID")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("pushID"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                    new SerialPair("title", arguments.get("title").toString()),
                                    new SerialPair("showDates", arguments.getBoolean("showDates", true)),
                                    new SerialPair("showButton", items.get(i).hasButton()),
                                    new SerialPair("item", items.get(i)),
                                    new SerialPair("items", items),
                                    new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                    new SerialPair("extend", extend)
                            ), mAct));
                        }
                    }
                    // The key is removed so later binds, such as after a refresh, do not open the
                    // page again.
                    arguments.remove("pushID");
                }

                // Works like the "pushID" case but with the "id" argument, and it is also used
                // only once.
                if (arguments.containsKey("id")) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTwitID() != null && items.get(i).getTwitID().equals(arguments.get("id"))) {
                            mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                                    new SerialPair("title", arguments.get("title").toString()),
                                    new SerialPair("showDates", arguments.getBoolean("showDates", true)),
                                    new SerialPair("showButton", items.get(i).hasButton()),
                                    new SerialPair("item", items.get(i)),
                                    new SerialPair("items", items),
                                    new SerialPair("adFeed", extend ? arguments.get("adFeed") : null),
                                    new SerialPair("extend", extend)
                            ), mAct));
                        }
                    }
                    arguments.remove("id");
                }
            }
        });
    }

    @Override
    public void setLayoutID() {
        // The IDs looked up in onViewInflated and bind are expected to exist in this layout.
        this.layoutID = R.layout.blog_frag;
    }

    /**
     * Creates the fragment with its coordinator activity and stores args in the bundle under
     * "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment f = new BlogFragment();
        f.setCoordinatorAct(mAct);

        Bundle b = new Bundle();
        b.putSerializable("args", args);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on first. build may still stop it straight away when the 30-second
        // window has not passed.
        swipeRefreshLayout.setRefreshing(true);
        // While a load is in flight, the pull only shows the spinner, and the running load stops
        // it in bind or on error.
        if (!building)
            build();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the views of one row. bindViews finds them by ID in the row's inflated layout.
     */
    class BlogViewHolder extends BaseViewHolder {
        TextView title;
        TextView description;
        CarouselView carousel;
        View options;
        TextView date;
        LinearLayout content;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.blog_title);
            description = findViewById(R.id.blog_description);
            carousel = findViewById(R.id.blog_carousel);
            options = findViewById(R.id.blog_more);
            date = findViewById(R.id.blog_date);
            content = findViewById(R.id.blog_content);
        }
    }
}
