/*
 * Binds a vector of playlist models to RecyclerView rows that show a title, a description and a
 * Glide-loaded thumbnail. Each bound row opens the video on click through an ACTION_VIEW intent.
 * The adapter keeps the vector reference it is given, so changes to that vector show only after
 * the caller notifies the adapter.
 */
package com.norvario.core.features.youtube_playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.models.YouTubePlaylistModel;

import java.util.Vector;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistAdapter.ViewHolder>{

    // member variables
    private final Vector<YouTubePlaylistModel> videos;
    private final Context mContext;
    /**
     * A video id is appended directly to this prefix to form the watch URL.
     */
    private final String youtubeBaseURL = "http://www.youtube.com/watch?v=";

    public YouTubePlaylistAdapter(Context mContext, Vector<YouTubePlaylistModel> videos) {
        this.mContext = mContext;
        this.videos = videos;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView description;
        public final ImageView thumbnail;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.video_title);
            description = view.findViewById(R.id.video_desc);
            thumbnail = view.findViewById(R.id.video_thumbnail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_videos_rv_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the shared vector, so it must stay within the size
        // given by getItemCount.
        YouTubePlaylistModel vid = videos.get(position);

        // A null or empty title falls back to a placeholder; the same holds for the description
        // below.
        if ( vid.getTitle() != null && !vid.getTitle().isEmpty() )
            holder.title.setText( vid.getTitle() );
        else
            holder.title.setText("No Title Available");

        if ( vid.getDescription() != null && !vid.getDescription().isEmpty() )
            holder.description.setText( vid.getDescription() );
        else
            holder.description.setText("No Description Available");

        // A thumbnail is requested from Glide only when the model has a non-empty URL; otherwise
        // the recycled row's earlier thumbnail is cleared.
        if ( vid.getThumbURL() != null && !vid.getThumbURL().isEmpty() )
            Glide.with(mContext).load( vid.getThumbURL() ).into(holder.thumbnail);
        else
            Glide.with(mContext).clear(holder.thumbnail);

        holder.itemView.setOnClickListener(v -> {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeBaseURL + vid.getVideoID()));
            mContext.startActivity(viewIntent);
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the vector on each call.
        return videos.size();
    }
}
