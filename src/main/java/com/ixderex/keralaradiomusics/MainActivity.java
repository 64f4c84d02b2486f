package com.ixderex.keralaradiomusics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.keralaradiomusics.utils.FavouriteVideoApi;
import com.ixderex.keralaradiomusics.utils.FmRadioApi;
import com.joooonho.SelectableRoundedImageView;
import com.rey.material.widget.ProgressView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Launcher screen: the station list, fetched page by page, over the mini-player panel whose static
 * views MusicService and Player_Activity update. Its menu searches the list, switches grid and list
 * rows, and shows the recent or all stations; next and previous play the neighbouring row.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so that MusicService and Player_Activity can reach the mini-player; each onCreate
     * points them at the new activity's views.
     */
    public static SelectableRoundedImageView stationimage;
    public static TextView stationname, statiooffline;
    public static ProgressView progressview;
    public static VuMeterView mVuMeterView;
    public static ImageButton playstop;
    public static SlidingUpPanelLayout mLayout;

    private final ArrayList<FmRadio_Model> stations = new ArrayList<>();
    private FmRadio_ListAdapter adapter;
    private RecyclerView recyclerView;
    private FmRadioApi fmRadioApi;
    private FavouriteVideoApi favouriteVideoApi;
    /** Whether the list shows recent.php's stations instead of all. */
    private boolean recent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        mLayout = findViewById(R.id.sliding_layout);
        stationimage = findViewById(R.id.stationimage);
        stationname = findViewById(R.id.stationname);
        statiooffline = findViewById(R.id.statiooffline);
        progressview = findViewById(R.id.progressview);
        mVuMeterView = findViewById(R.id.mVuMeterView);
        playstop = findViewById(R.id.playstop);
        // The mini-player shows once Player_Activity starts a station.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        recyclerView = findViewById(R.id.recyclerView);
        showList(false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        fmRadioApi = retrofit.create(FmRadioApi.class);
        favouriteVideoApi = retrofit.create(FavouriteVideoApi.class);
        loadPage(0);
        // Unregistered in onDestroy, so a destroyed activity no longer takes next, previous or
        // exit events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the list anew, empty, with a new adapter; the caller then loads its first page.
     */
    private void showList(boolean recent) {
        this.recent = recent;
        stations.clear();
        // One list is both the shown and the full list, so an empty filter shows every station.
        adapter = new FmRadio_ListAdapter(this, stations, stations);
        adapter.setLoadMoreListener(new FmRadio_ListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted, since the list is binding its rows when it asks.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The "load" row is the progress row that addPage removes. It sits at the
                        // index equal to the number of stations, so with 20 stations it is row 20,
                        // the size becomes 21, and loadPage(20) asks for the page after them.
                        stations.add(new FmRadio_Model("load"));
                        adapter.notifyDataSetChanged();
                        loadPage(stations.size() - 1);
                    }
                });
            }
        });
        showRows();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every change filter, so the rows follow the typing. Returning
                // false leaves the SearchView its default handling.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_gridlist) {
            // An unset setting counts as "grid", so the first switch writes "list".
            String layout = getSharedPreferences("GRIDLIST", MODE_PRIVATE).getString("GRIDLIST", "grid");
            getSharedPreferences("GRIDLIST", MODE_PRIVATE).edit()
                    .putString("GRIDLIST", layout.equals("grid") ? "list" : "grid").apply();
            showRows();
            return true;
        } else if (id == R.id.action_recent || id == R.id.action_all) {
            // showList empties the list first, so the fetch starts again at row 0.
            showList(id == R.id.action_recent);
            loadPage(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForward(Forward_Bus forward) {
        // The event's value is parsed as the playing row's position; a value that is not a number
        // throws NumberFormatException.
        playRow(Integer.parseInt(forward.getResultValue()) + 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewind(Rewind_Bus rewind) {
        playRow(Integer.parseInt(rewind.getResultValue()) - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExit(Exit_Bus exit) {
        finish();
    }

    /**
     * Opens the player on the row at position of the list as shown, when that row is a station.
     */
    private void playRow(int position) {
        // Past either end, or on the progress row, nothing plays, so next on the last row and
        // previous on the first do nothing.
        if (position < 0 || position >= adapter.getItemCount() || adapter.getItemViewType(position) != adapter.TYPE_MOVIE) {
            return;
        }
        FmRadio_Model station = adapter.latestlist.get(position);
        adapter.openPlayer(station.post_id, station.post_title, station.post_url, station.post_img, station.post_type, position);
    }

    /**
     * Sets the list up for the GRIDLIST setting, so that its rows are made anew in that layout.
     */
    private void showRows() {
        String layout = getSharedPreferences("GRIDLIST", MODE_PRIVATE).getString("GRIDLIST", "grid");
        // Two columns for grid, one for list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, layout.equals("grid") ? 2 : 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the page that starts at startrow, the number of stations loaded so far.
     */
    private void loadPage(int startrow) {
        Call<List<FmRadio_Model>> page = recent ? favouriteVideoApi.getMovies(startrow) : fmRadioApi.getMovies(startrow);
        page.enqueue(new Callback<List<FmRadio_Model>>() {
            @Override
            public void onResponse(Call<List<FmRadio_Model>> call, Response<List<FmRadio_Model>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP response, so an error status
                // ends paging just as a failure does.
                addPage(response.body());
            }

            @Override
            public void onFailure(Call<List<FmRadio_Model>> call, Throwable t) {
                addPage(null);
            }
        });
    }

    /**
     * Replaces the progress row with the page; a page with no rows ends the loading.
     */
    private void addPage(List<FmRadio_Model> page) {
        // The last row is dropped only when it is not a station, i.e. the progress row; the first
        // page finds none to drop.
        if (!stations.isEmpty() && !stations.get(stations.size() - 1).type.equals("movie")) {
            stations.remove(stations.size() - 1);
        }
        if (page == null || page.isEmpty()) {
            // A failed or empty fetch stops further load-more calls on this adapter; showList's
            // new adapter starts paging again.
            adapter.setMoreDataAvailable(false);
            page = Collections.emptyList();
        }
        stations.addAll(page);
        adapter.notifyDataChanged();
    }
}
