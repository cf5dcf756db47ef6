/*
 * Shows a news blog as a paged, searchable list in a RecyclerView laid out by a
 * FlexboxLayoutManager, loaded from a remote API by the blog key taken from the "feed" argument.
 * onViewInflated sets up pull-to-refresh and either fetches page 1 or rebuilds from items it
 * already holds. parseFeed and searchAPICall each send a GET through the activity's api
 * coordinator, parse the JSON into a BlogFeed with Moshi, turn its entries into OCVItems and
 * rebuild the list with buildLayout on the UI thread. When a row near the end of the list is
 * bound, the next page is fetched and appended rather than rebuilt. All of these paths share the
 * parsing flag, the page counter, items and blogFeed, and refresh and pagination check parsing so
 * they start no fetch while one is running.
 */
package com.norvario.core.features.blog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NewsBlogFragment extends OCVFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView blogRecycler;
    EditText blogSearch;
    ArrayList<String> subtypes;
    /**
     * Rows in display order: a full load or a search replaces them, and pagination appends to
     * them. They are kept when the view is inflated again, so onViewInflated can rebuild without a
     * fetch.
     */
    Vector<OCVItem> items;
    /**
     * The last parsed response. onBind reads its pagination to decide whether another page can be
     * asked for.
     */
    BlogFeed blogFeed;
    String feed;
    /**
     * Set true when parseFeed or searchAPICall starts and back to false in their receive or error
     * callbacks.
     */
    Boolean parsing;

    BaseAdapter adapter;
    /**
     * This is the last page requested. Pagination increments it (a failed page request takes it
     * back), and a refresh or an empty search resets it to 1.
     */
    int page = 1;
    final String paginatedBlogRoute = "https://api.example/dev/paginatedBlog/";
    final String paginatedSearchRoute = "https://api.example/dev/paginatedSearch/";

    /**
     * The ordinals 0, 1 and 2 are the viewType values that instantiateViewHolder switches on.
     */
    private enum ViewType {
        LARGE,
        MEDIUM,
        SMALL
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.news_blog_main;
    }

    @Override
    public void onViewInflated() {
        setHasOptionsMenu(true);
        mAct.startLoading();
        // subtypes must be non-null, because getBlogType and getItemViewType call contains on it
        // without a check.
        subtypes = (ArrayList<String>) arguments.get("subtypes");
        feed = (String) arguments.get("feed");
        parsing = false;

        swipeRefreshLayout = findViewById(R.id.different_blog_swipe_layout);
        blogSearch = findViewById(R.id.search);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            mAct.hideKeyboard();
            if(blogSearch != null)
                blogSearch.setText("");
            // A refresh clears any search text and starts again from the first page, so search
            // results are replaced by the normal feed. While a request is still running the pull
            // is let go, so the page count stays with that request.
            if (!parsing) {
                page = 1;
                parseFeed(Integer.toString(page), "sort", false);
            } else
                swipeRefreshLayout.setRefreshing(false);
        });
        blogRecycler = findViewById(R.id.different_blog_recycler_small);

        // items is null only on the first inflation, so a fragment coming back to its view reuses
        // the rows it has instead of fetching again.
        if (items == null) {
            items = new Vector<>();
            parseFeed(Integer.toString(page), "sort", false);
        } else{
            buildLayout();
        }
    }

    /**
     * rtjb wins over integration when both subtypes are present, and "normal" is used when neither
     * is.
     */
    private String getBlogType() {
        if(subtypes.contains("rtjb")) {
            return "rtjb";
        } else if(subtypes.contains("integration")) {
            return "integration";
        }
        return "normal";
    }

    public void parseFeed(String page, String sort, final boolean pagination) {
        mAct.updateBGToAppColor(findViewById(R.id.searchBar));
        parsing = true;
        if(!pagination){
            mAct.startLoading();
        }
        String rawURL = ((String) arguments.get("feed"));
        // With "blog_" in the URL the key runs from "blog_" up to ".json", e.g.
        // ".../blog_abc.json" gives "blog_abc". That case needs ".json" after "blog_". Without
        // "blog_" the key is the last path segment, e.g. ".../feeds/xyz" gives "xyz".
        String blogKey = rawURL.contains("blog_") ? rawURL.substring(rawURL.indexOf("blog_"), rawURL.indexOf(".json")) : rawURL.substring(rawURL.lastIndexOf("/") + 1);
        String blogType = getBlogType();
        ArrayList<Pair<String, String>> paramList = new ArrayList<>();
        paramList.add(new Pair<>("blogKey", blogKey));
        // Each page asks for 15 entries, and the page number is sent as a string.
        paramList.add(new Pair<>("limit", "15"));
        paramList.add(new Pair<>("page", page));
        paramList.add(new Pair<>("type", blogType));

        // A missing apiKey argument still sends the x-api-key header, with the value "NoApiKey".
        String apiKey = arguments.get("apiKey") == null ? "NoApiKey" : ((String) arguments.get("apiKey"));
        mAct.apiCoordinator.GET(paginatedBlogRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String returnedObject) {
                if (returnedObject != null) {
                    blogFeed = getBlogFeed(returnedObject);
                    parsing = false;
                    // A paged result is appended, and the adapter is given the whole list. A
                    // first-page result replaces items and rebuilds the adapter and layout.
                    if (pagination) {
                        items.addAll(getOCVItems(blogFeed.getEntries()));
                        mAct.runOnUiThread(() -> {
                            adapter.setItems(items);
                        });
                    }
                    else {
                        items = getOCVItems(blogFeed.getEntries());
                        mAct.runOnUiThread(() -> {
                            buildLayout();
                        });
                    }
                }
                else{
                    // A null body is handled like a failed request, so a failed page is also
                    // rolled back.
                    error("No content");
                }
            }
            @Override
            public void error(String errorMessage) {
                // The request is over: indicators stop, and a failed page is asked for again by
                // the next pagination.
                parsing = false;
                if (pagination)
                    NewsBlogFragment.this.page--;
                // The refresh spinner is stopped on the UI thread, while stopLoading is called
                // straight from the callback.
                mAct.runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                mAct.stopLoading();
            }
        }, new Pair<>("x-api-key", apiKey), paramList, (String) arguments.get("appID"));
    }

    private BlogFeed getBlogFeed(String blogResponse) {
        // The StringArrayListMoshiAdapter is added for paged feeds. The search path builds its
        // Moshi without it.
        Moshi moshi = new Moshi.Builder().add(new StringArrayListMoshiAdapter()).build();
        JsonAdapter<BlogFeed> blogFeedAdapter = moshi.adapter(BlogFeed.class);
        // If parsing throws, the error is logged and an empty feed with no entries is returned, so
        // the callers build an empty list.
        BlogFeed blogFeed = new BlogFeed(null, new ArrayList<>());
        try {
            blogFeed = blogFeedAdapter.fromJson(blogResponse);

        } catch (Exception e) {
            OCVLog.e("", e.toString());
        }
        return blogFeed;
    }

    /**
     * Makes one OCVItem per BlogItem, in the same order. It is static because it uses no fragment
     * state.
     */
    public static Vector<OCVItem> getOCVItems(List<BlogItem> blogItems) {
        Vector<OCVItem> newItems = new Vector<>();
        for (BlogItem blogItem : blogItems) {
            newItems.add(new OCVItem(blogItem));
        }
        return newItems;
    }

    /**
     * Runs after every full load or search: a new layout manager, editor listener and adapter are
     * made each time, then the refresh and loading indicators are stopped.
     */
    public void buildLayout() {
        swipeRefreshLayout.setRefreshing(false);
        FlexboxLayoutManager lm = new FlexboxLayoutManager(mAct);
        blogRecycler.setLayoutManager(lm);
        blogSearch.setOnEditorActionListener((v, actionId, event) -> {
            String searchVal = blogSearch.getText().toString().trim();

            // An empty search shows the normal feed again from its first page.
            if (searchVal.isEmpty()) {
                page = 1;
                parseFeed(Integer.toString(page), "sort", false);
            }

            // Only the search or done keys send a non-empty query to searchAPICall.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                mAct.hideKeyboard();
                if (searchVal.isEmpty()) {
                    parseFeed(Integer.toString(page), "sort", false);
                } else {
                    searchAPICall(searchVal);
                }
            }

            // Returning false leaves the editor action unconsumed, so its default handling still
            // runs.
            return false;
        });

        adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, blogRecycler, items, -69420) {
            @Override
            protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 0:
                        BlogViewHolder largeHolder = new BlogViewHolder(LayoutInflater.from(mAct)
                                .inflate(R.layout.news_blog_article_large, parent, false));
                        // Large and medium holders are not recycled. Only small ones are reused by
                        // the RecyclerView.
                        largeHolder.setIsRecyclable(false);
                        return largeHolder;
                    case 1:
                        View main = LayoutInflater.from(mAct)
                                .inflate(R.layout.news_blog_article_medium, parent, false);
                        // A medium card takes half the parent's width, so two of them share one
                        // flexbox row.
                        main.getLayoutParams().width = (int) (parent.getWidth() * 0.5);
                        BlogViewHolder mediumHolder = new BlogViewHolder(main);
                        mediumHolder.setIsRecyclable(false);
                        return mediumHolder;
                    case 2:
                        return new BlogViewHolder(LayoutInflater.from(mAct)
                                .inflate(R.layout.news_blog_article_small, parent, false));
                }
                // getItemViewType returns only 0, 1 or 2, so this null is reached only for another
                // value.
                return null;
            }

            @Override
            public void onBind(BlogViewHolder viewHolder, OCVItem item, int position) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);
                if (items != null && items.size() != 0) {
                    // For example, with 15 rows, binding any position from 10 (15 − 5) on, while
                    // the feed reports a next page and nothing is loading, moves page to 2 and
                    // appends it. parseFeed sets parsing at once, so the rows bound right after do
                    // not ask again.
                    if (blogFeed.getPagination() != null && position >= items.size() - 5 && !parsing && blogFeed.getPagination().getNext()) {
                        page++;
                        parseFeed(Integer.toString(page), "sort", true);
                    }

                    blogRecycler.setVisibility(View.VISIBLE);

                    viewHolder.image.setClipToOutline(true);
                    // An item with no image URLs shows the bundled icon. Otherwise its first URL
                    // is loaded, cropped to fill.
                    if (item.getImageUrls().isEmpty()) {
                        Glide.with(mAct).load(getResources().getDrawable(R.drawable.androidicon)).apply(RequestOptions.centerCropTransform()).into(viewHolder.image);
                    } else {
                        Glide.with(mAct).load(item.getImageUrls().firstElement()).apply(RequestOptions.centerCropTransform()).into(viewHolder.image);
                    }

                    viewHolder.description.setText(Html.fromHtml(item.getDescription()));
                    viewHolder.title.setText(item.getTitle());

                    //the following value is a number from 0 to 1, the higher it is the darker the color.
                    int c = CoordinatorActivity.appColor;
                    // This is a luma weighting. Pure blue (0,0,255) gives 1 − 0.114 = 0.886, so
                    // the title takes the app color. White gives 0, so the layout's own title
                    // color stays.
                    double darkness = 1 - (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
                    if (darkness > 0.5) {
                        viewHolder.title.setTextColor(c);
                    }

                    viewHolder.title.setTypeface(ResourcesCompat.getFont(NewsBlogFragment.this.getContext(), R.font.lato_black));
                    viewHolder.description.setTypeface(ResourcesCompat.getFont(NewsBlogFragment.this.getContext(), R.font.lato_light));
                    viewHolder.timestamp.setTypeface(ResourcesCompat.getFont(NewsBlogFragment.this.getContext(), R.font.lato_bold));

                    // The date is turned from milliseconds into seconds before it is handed to
                    // getTimeDifference.
                    String timeDifference = mAct.getTimeDifference((item.getDate().getTimeInMillis() / 1000));

                    // A result ending in "now" is shown as it is. Any other result gets " ago"
                    // appended.
                    viewHolder.timestamp.setText(timeDifference + (timeDifference.endsWith("now") ? "" : " ago"));
                }
                else {
                    blogRecycler.setVisibility(View.GONE);
                }
                // Tapping a row opens PageFragment with the item, its title and button flag, and
                // the detailButton argument passed on.
                viewHolder.itemView.setOnClickListener((view) -> {
                    mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(new OCVArgs(
                            new SerialPair<>("title", item.getTitle()),
                            new SerialPair<>("item", item),
                            new SerialPair<>("detailButton", (Serializable)arguments.get("detailButton")),
                            new SerialPair<>("showButton", item.hasButton()),
                            new SerialPair<>("showTime", true),
                            new SerialPair<>("showDate", true),
                            new SerialPair<>("newsLayout", true)), mAct));
                });
            }

            @Override
            public int getItemViewType(int position) {
                // For newsLayout2: row 0 is large and the rest are small. For newsLayout3: row 0
                // is large, rows 1–2 are small and the rest medium. Otherwise row 0 is large, rows
                // 1–2 are medium and the rest small.
                if(subtypes.contains("newsLayout2"))
                    return position == 0 ? ViewType.LARGE.ordinal() : ViewType.SMALL.ordinal();
                else if(subtypes.contains("newsLayout3"))
                    return position == 0 ? ViewType.LARGE.ordinal() : position <= 2 ? ViewType.SMALL.ordinal() : ViewType.MEDIUM.ordinal();
                else
                    return position == 0 ? ViewType.LARGE.ordinal() : position <= 2 ? ViewType.MEDIUM.ordinal() : ViewType.SMALL.ordinal();
            }
        };

        mAct.stopLoading();
    }

    /**
     * A search sends only the blog key and the query, with no page or limit. Its result replaces
     * items and blogFeed and rebuilds the list the way a first-page load does.
     */
    private void searchAPICall(String query) {
        parsing = true;
        mAct.startLoading();
        String rawURL = ((String) arguments.get("feed"));
        String blogKey = rawURL.contains("blog_") ? rawURL.substring(rawURL.indexOf("blog_"), rawURL.indexOf(".json")) : rawURL.substring(rawURL.lastIndexOf("/") + 1);
        ArrayList<Pair<String, String>> paramList = new ArrayList<>();

        paramList.add(new Pair<>("blogKey", blogKey));
        paramList.add(new Pair<>("q", query));

        String apiKey = arguments.get("apiKey") == null ? "NoApiKey" : ((String) arguments.get("apiKey"));
        mAct.apiCoordinator.GET(paginatedSearchRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String returnedObject) {
                if (returnedObject != null) {
                    Moshi moshi = new Moshi.Builder().build();
                    JsonAdapter<BlogFeed> blogFeedAdapter = moshi.adapter(BlogFeed.class);
                    try {
                        blogFeed = blogFeedAdapter.fromJson(returnedObject);
                    } catch (Exception e) {
                        // On a parse failure, error clears parsing and stops loading. The code
                        // then carries on with an empty feed, so the list is rebuilt with no rows.
                        error(e.toString());
                        blogFeed = new BlogFeed(null, new ArrayList<>());
                    }
                    parsing = false;
                    items = getOCVItems(blogFeed.getEntries());
                    mAct.runOnUiThread(() -> {
                            buildLayout();
                    });
                }
                else
                    error("No content");
            }

            @Override
            public void error(String errorMessage) {
                parsing = false;
                mAct.stopLoading();
            }
        }, new Pair<>("x-api-key", apiKey), paramList, (String) arguments.get("appID"));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Stores the OCVArgs under "args" in the fragment's bundle and attaches the coordinator
     * activity before the fragment is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs ocvArgs) {
        BaseFragment fragment = new NewsBlogFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle args = new Bundle();
        args.putSerializable("args", ocvArgs);
        fragment.setArguments(args);
        return fragment;
    }

    class BlogViewHolder extends BaseViewHolder {
        TextView title;
        TextView description;
        ImageView image;
        TextView timestamp;
        LinearLayout content;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The image view is looked up under three ids in turn, because the large, medium and small
         * layouts can name it differently. The last match found is kept.
         */
        @Override
        public void bindViews() {
            title = findViewById(R.id.article_title);
            description = findViewById(R.id.article_preview);
            image = findViewById(R.id.article_image);
            if(image == null) image = findViewById(R.id.article_image_large);
            if(image == null) image = findViewById(R.id.article_image_medium);
            timestamp = findViewById(R.id.article_timestamp);
        }
    }
}
