/*
 * Replays one recorded sonar session as a horizontal strip of pings, with no map. onCreate reads
 * the session id, subscribes the adapter to the session's paged ping list, loads the session title
 * and date, and attaches a scroll listener that shows the depth and position of the first visible
 * ping. When scrolling settles, and once two seconds after creation, RefreshVerticalScale picks a
 * display range from the on-screen pings and applies it to the scale bar and the adapter.
 */
package com.torsarel.fsep.sonar.sonar_replay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.dialogs.EditNoteDialog;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.GetSessionDetailsAsyncTask;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.settings.Settings;
import com.torsarel.fsep.sonar.SonarScaleBar;

import java.util.Locale;

public class SonarReplayActivity extends FragmentActivity {
    RecyclerView mRvPings;
    PingAdapter mPingAdapter;
    LinearLayoutManager mLayoutManager;
    SonarScaleBar mScaleBar;
    /**
     * Stays 0 when the launching intent has no SessionId extra.
     */
    private int mSessionId = 0;
    private Session mSession = null;
    private SonarDataViewModel mSonarModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_replay);

        Bundle extras = getIntent().getExtras();
        if(null != extras) {
            if (!extras.isEmpty() && extras.containsKey("SessionId")) {
                mSessionId = extras.getInt("SessionId");
            }
        }

        mScaleBar = findViewById(R.id.sonar_scale_bar);
        mRvPings = findViewById(R.id.rvPings);
        mRvPings.setHasFixedSize(true);

        mPingAdapter = new PingAdapter();
        mRvPings.setAdapter(mPingAdapter);

        // With the layout reversed, adapter position 0 sits at the right edge.
        mLayoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                true
        );
        mRvPings.setLayoutManager(mLayoutManager);

        final SonarDataViewModel
                model = ViewModelProviders.of(this).get(SonarDataViewModel.class);

        model.SetupReplaySessionPingPagedList(mSessionId).observe(this, mPingAdapter::submitList);
        // Same activity-scoped instance as model.
        mSonarModel = ViewModelProviders.of(this).get(SonarDataViewModel.class);

        new GetSessionDetailsAsyncTask(mSonarModel, session -> {
            mSession = session;
            ((TextView)findViewById(R.id.replay_file_name)).setText(mSession.getTitle());
            ((TextView)findViewById(R.id.replay_date)).setText(mSession.getModifiedDate());
        }).execute(mSessionId);

        mRvPings.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    RefreshVerticalScale();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the first visible ping even if it is partly off screen. The holder is null
                // while no view is bound at that position, and the readouts are then left as they
                // were.
                PingAdapter.ViewHolder holder = (PingAdapter.ViewHolder)mRvPings.findViewHolderForLayoutPosition(mLayoutManager.findFirstVisibleItemPosition());
                if (holder == null) {
                    return;
                }

                // Casting before dividing keeps fractional metres, so 12340 mm shows as 12.34m.
                if(Settings.getInstance().isDepthMetric()) {
                    ((TextView) findViewById(R.id.replay_depth)).setText(String.format(Locale.ENGLISH, "%.2fm", (double)holder.depthMm / 1000));
                }
                else {
                    ((TextView) findViewById(R.id.replay_depth)).setText(String.format(Locale.ENGLISH, "%.2fft", (double)holder.depthMm / 1000 * Settings.FeetPerMetre));
                }

                ((TextView) findViewById(R.id.replay_location)).setText(String.format(Locale.ENGLISH, "%.6f, %.6f", holder.mPing.getLatitude(), holder.mPing.getLongitude()));
            }
        });

        // SCROLL_STATE_IDLE is reported when a scroll ends, so without this delayed pass the range
        // would stay at its default until the user first scrolls.
        mRvPings.postDelayed(() -> {
            RefreshVerticalScale();
        }, 2000);
    }

    int mDrawDepthMm = 50000;
    private Integer[] verticalScales = {
            5000,
            10000,
            15000,
            20000,
            25000,
            30000,
            40000,
            50000
    };

    /**
     * Scans only the attached child views, pads their deepest value by 1.25 and picks the first
     * scale above it, falling back to 50000.
     */
    void RefreshVerticalScale() {
        final int pingsToScan = mRvPings.getChildCount();
        int maxPingDepthMm = 0;

        for(int i = 0; i < pingsToScan; i++) {
            View v = mRvPings.getLayoutManager().getChildAt(i);
            if(null != v) {
                PingAdapter.ViewHolder vh = (PingAdapter.ViewHolder) mRvPings.getChildViewHolder(v);

                if(vh.depthMm > maxPingDepthMm) {
                    maxPingDepthMm = vh.depthMm;
                }
            }
        }

        // TODO : Make displayed scale factor a sensible variable or equation
        maxPingDepthMm *= 1.25;

        // For example, a deepest on-screen ping of 18000 mm pads to 22500 and selects 25000. With
        // no children the maximum stays 0 and 5000 is chosen.
        mDrawDepthMm = 50000;

        for(Integer drawDepthMm : verticalScales) {
            if (maxPingDepthMm < drawDepthMm) {
                mDrawDepthMm = drawDepthMm;
                break;
            }
        }

        mScaleBar.SetDisplayDepth(mDrawDepthMm);
        mPingAdapter.displayDepthMm = mDrawDepthMm;
        mPingAdapter.notifyDataSetChanged();
    }

    /**
     * Ignored until GetSessionDetailsAsyncTask has delivered the session.
     */
    public void editSessionNotes(View view){
        if(mSession != null){
            EditNoteDialog.display(getSupportFragmentManager(), mSession, mSonarModel);
        }
    }
}
