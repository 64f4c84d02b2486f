/*
 * Shows station rows from latestlist in a RecyclerView, as grid or list cells picked by a saved
 * preference, with a progress row for any entry whose type is not "movie". Binding the last row
 * asks the listener for more data, once per load: isLoading blocks repeat requests until
 * notifyDataChanged clears it. getFilter swaps latestlist for the stations in allStations whose
 * titles match. Tapping a row saves that station to shared preferences and opens Player_Activity.
 */
package com.ixderex.keralaradiomusics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FmRadio_ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Preferences file that openPlayer writes the chosen station into.
     */
    public final static String MY_PREFS_NAME = "FMRADIO";
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;

    public OnLoadMoreListener loadMoreListener;
    List<FmRadio_Model> latestlist;
    /**
     * isLoading is true from the moment onLoadMore fires until notifyDataChanged runs;
     * setMoreDataAvailable(false) stops any further requests.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    private List<FmRadio_Model> allStations;
    private Context context;

    /**
     * latestlist is what is shown; allStations is the full list that filtering always searches.
     */
    public FmRadio_ListAdapter(Context c, List<FmRadio_Model> LatestList, List<FmRadio_Model> allStations) {
        this.allStations = allStations;
        context = c;
        latestlist = LatestList;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a row leaving the screen, so the recycled view does not
        // carry it into its next position.
        holder.itemView.clearAnimation();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        SharedPreferences sp;
        String layout;
        // The layout choice is read each time a holder is created, defaulting to "grid"; any other
        // stored value gives list rows, and holders already created keep their layout.
        sp = context.getSharedPreferences("GRIDLIST", Context.MODE_PRIVATE);
        layout = sp.getString("GRIDLIST", "grid");
        if (layout.equals("grid")) {
            if (viewType == TYPE_MOVIE) {
                View row = inflater.inflate(R.layout.row_grid, viewGroup, false);
                vh = new MovieHolder(row);
            } else {
                // Progress rows use the same layout in both modes.
                View progress = inflater.inflate(R.layout.row_progress, viewGroup, false);
                vh = new LoadHolder(progress);
            }
        }
        else {
            if (viewType == TYPE_MOVIE) {
                View row = inflater.inflate(R.layout.row_list, viewGroup, false);
                vh = new MovieHolder(row);
            } else {
                View progress = inflater.inflate(R.layout.row_progress, viewGroup, false);
                vh = new LoadHolder(progress);
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Fires when the last row is bound: with 20 items, binding position 19 calls onLoadMore.
        // isLoading is set first, so binding that row again does not fire a second request.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Load rows show only the progress layout and need no data bound.
        if (getItemViewType(position) == TYPE_MOVIE) {
            ((MovieHolder) viewHolder).bindData(latestlist.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "movie", including "load", gives a progress row; type must not be
        // null.
        if (latestlist.get(position).type.equals("movie")) {
            return TYPE_MOVIE;
        } else {
            return TYPE_LOAD;
        }
    }

    @Override
    public int getItemCount() {
        return latestlist.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call this after appending loaded items: it redraws the list and lets the next load be
     * requested.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                // This runs off the main thread, so latestlist changes only in publishResults.
                List<FmRadio_Model> shownList;

                // An empty query shows allStations itself, not a copy, so changes to it show in
                // the list.
                if (charString.isEmpty()) {

                    shownList = allStations;
                } else {

                    ArrayList<FmRadio_Model> filteredList = new ArrayList<>();

                    for (FmRadio_Model station : allStations) {

                        // Case-insensitive substring match on the title, so the query "fm" keeps a
                        // station titled "Radio FM"; a null title would throw.
                        if (station.post_title.toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(station);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs an ArrayList, so allStations must be one when the query is empty.
                latestlist = (ArrayList<FmRadio_Model>) filterResults.values;
                // The whole list is rebound, because the new list can differ from the old one
                // anywhere.
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Opens the player on a station, as a row tap does; position is its row in the list as shown.
     */
    void openPlayer(String POST_ID, String POST_TITLE, String POST_URL, String POST_IMG, String POST_TYPE, int position) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // activity started below already sees these values.
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("NewStationId", POST_ID);
        editor.putString("NewStationName", POST_TITLE);
        editor.putString("NewStationURL", POST_URL);
        editor.putString("NewStationImage", POST_IMG);
        editor.putString("POST_TYPE", POST_TYPE);
        editor.putInt("position", position);
        // Every open sets "play" to "buffer", whatever it held before.
        editor.putString("play", "buffer");
        editor.apply();
        context.startActivity(new Intent(context, Player_Activity.class));
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Row for one station; it keeps the fields of the station it last bound.
     */
    public class MovieHolder extends RecyclerView.ViewHolder {
        TextView imagetitle;
        String POST_ID, POST_TITLE, POST_IMG, POST_URL, POST_TYPE;
        ImageView img_thumbnail;

        public MovieHolder(View v) {
            super(v);
            imagetitle = v.findViewById(R.id.imagetitle);
            img_thumbnail = v.findViewById(R.id.img_thumbnail);
            // One listener per holder reads the fields at click time, so it follows whatever
            // bindData set last; getAdapterPosition returns -1 if the row is being removed.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openPlayer(POST_ID, POST_TITLE, POST_URL, POST_IMG, POST_TYPE, getAdapterPosition());
                }
            });

        }

        void bindData(FmRadio_Model data) {
            POST_ID = data.post_id;
            POST_TITLE = data.post_title;
            POST_IMG = data.post_img;
            POST_URL = data.post_url;
            POST_TYPE = data.post_type;

            imagetitle.setText(POST_TITLE);
            // Glide loads the image URL into the thumbnail asynchronously, tied to the adapter's
            // context.
            Glide.with(context).load(POST_IMG).into(img_thumbnail);
        }
    }

    /**
     * Bare holder for the progress row; it holds no data.
     */
    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }
}
