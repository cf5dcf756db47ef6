// Stand-in for cooltechworks' ShimmerRecyclerView: called members only. Like the library, it shows a
// list of placeholder rows from the start (plain grey bars, no shimmer animation) until it is hidden.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {
    /**
     * The row count is fixed at 10, and the attributes are ignored; the library reads its demo row
     * count and row layout from XML attributes such as shimmer_demo_child_count.
     */
    private static final int ROWS = 10;

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                float dp = parent.getResources().getDisplayMetrics().density;
                View bar = new View(parent.getContext());
                bar.setBackgroundColor(Color.LTGRAY);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * dp));
                params.setMargins((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
                bar.setLayoutParams(params);
                return new ViewHolder(bar) { };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return ROWS;
            }
        });
    }
}
