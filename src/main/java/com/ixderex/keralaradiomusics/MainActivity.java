package com.ixderex.keralaradiomusics;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixderex.keralaradiomusics.utils.FmRadioApi;
import com.joooonho.SelectableRoundedImageView;
import com.rey.material.widget.ProgressView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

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
 * views MusicService and Player_Activity update.
 */
public class MainActivity extends AppCompatActivity {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        stationimage = (SelectableRoundedImageView) findViewById(R.id.stationimage);
        stationname = (TextView) findViewById(R.id.stationname);
        statiooffline = (TextView) findViewById(R.id.statiooffline);
        progressview = (ProgressView) findViewById(R.id.progressview);
        mVuMeterView = (VuMeterView) findViewById(R.id.mVuMeterView);
        playstop = (ImageButton) findViewById(R.id.playstop);
        // The mini-player shows once Player_Activity starts a station.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // One list is both the shown and the full list, so an empty filter shows every station.
        adapter = new FmRadio_ListAdapter(this, stations, stations);
        adapter.setLoadMoreListener(new FmRadio_ListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted, since the list is binding its rows when it asks.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        stations.add(new FmRadio_Model("load"));
                        adapter.notifyDataSetChanged();
                        loadPage(stations.size() - 1);
                    }
                });
            }
        });
        showRows();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        fmRadioApi = retrofit.create(FmRadioApi.class);
        loadPage(0);
    }

    /**
     * Sets the list up for the GRIDLIST setting, so that its rows are made anew in that layout.
     */
    private void showRows() {
        String layout = getSharedPreferences("GRIDLIST", MODE_PRIVATE).getString("GRIDLIST", "grid");
        recyclerView.setLayoutManager(new GridLayoutManager(this, layout.equals("grid") ? 2 : 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the page that starts at startrow, the number of stations loaded so far.
     */
    private void loadPage(int startrow) {
        fmRadioApi.getMovies(startrow).enqueue(new Callback<List<FmRadio_Model>>() {
            @Override
            public void onResponse(Call<List<FmRadio_Model>> call, Response<List<FmRadio_Model>> response) {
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
        if (!stations.isEmpty() && !stations.get(stations.size() - 1).type.equals("movie")) {
            stations.remove(stations.size() - 1);
        }
        if (page == null || page.isEmpty()) {
            adapter.setMoreDataAvailable(false);
            page = Collections.emptyList();
        }
        stations.addAll(page);
        adapter.notifyDataChanged();
    }
}
