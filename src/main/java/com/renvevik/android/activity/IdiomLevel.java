/*
 * Lists the gateways of one difficulty in a grid that loads 60 at a time, fetching a further page
 * each time the grid is pulled up from its end. Each cell whose position exceeds the progress
 * stored in shared preferences is marked locked. The stored value is the one IdiomActivity raises
 * when a gateway is cleared, read under the same key built from EXTRA_DIFFICULTY_LEVEL and the
 * difficulty number. Tapping an unlocked cell starts IdiomActivity with the difficulty, the cell's
 * gateway number and the count of cells loaded so far. onRestart rereads the progress, so newly
 * unlocked cells show after returning.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.entry.LevelInfo;
import com.renvevik.android.entry.LevelItem;
import com.renvevik.android.utils.BookUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_level)
public class IdiomLevel extends BaseActivity {
    private static final String TAG = "IdiomLevel";

    public static final String EXTRA_LEVEL = "level";
    /**
     * Also the prefix of the preference key, followed by the difficulty number.
     */
    public static final String EXTRA_DIFFICULTY_LEVEL = "chengyu_difficulty_level";
    public static final String EXTRA_GATEWAY = "geteway";
    public static final String EXTRA_GATEWAY_SIZE = "geteway_size";
    @ViewInject(R.id.chengyu_level)
    private TextView levelText;
    @ViewInject(R.id.level_grid)
    private PullToRefreshGridView levelGrid;
    private LevelAdapter levelAdapter;
    private List<LevelItem> levels;
    /**
     * Difficulty number from EXTRA_LEVEL, default 1; it drives both the request and the progress
     * key.
     */
    private int level = 1;
    /**
     * Zero-based page index, raised on each pull and lowered again when that page fails.
     */
    private int page;
    private int rows = 60;
    private String difficultyName;
    /**
     * Highest cleared gateway read from preferences, 0 when none is stored.
     */
    private int unlockedGateway;
    public String progressKey;
    private SharedPreferences prefs;

    @Event(R.id.header_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        level = intent.getIntExtra(EXTRA_LEVEL, 1);
        // Here the key carries the display name as a string, while IdiomActivity receives the
        // difficulty number under the same key.
        difficultyName = intent.getStringExtra(EXTRA_DIFFICULTY_LEVEL);
        levelText.setText(difficultyName);
        // Progress is read before the grid is built, so the first drawing already shows the right
        // locks.
        loadProgress();
        initGrid();
        loadLevels();
    }

    private void initGrid() {
        levels = new ArrayList<>();
        levelAdapter = new LevelAdapter(levels);
        levelGrid.setAdapter(levelAdapter);
        // Only pulling from the end is enabled, so the empty pull-down handler below is never
        // triggered.
        levelGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        levelGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page is advanced before the request; loadLevels rolls it back if the page
                // fails.
                page += 1;
                loadLevels();
            }
        });
        setLoadingLabels();
    }

    private void loadLevels() {
        RequestParams params = new RequestParams("http://www.voicebook.example/appvoicebook/v2/gameGateWays");
        params.addBodyParameter("level", level + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("rows", rows + "");
        Log.d(TAG, "regedit:RequestParams " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    // Same decrypt-then-parse path as the idiom data, into a LevelInfo holding an
                    // error code and the gateway list.
                    String jsonStr = BookUtils.decryptJson(responseStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<LevelInfo>() {
                    }.getType();
                    LevelInfo res = gson.fromJson(jsonStr, type);
                    if (res.getErrorCode() == 0) {
                        List<LevelItem> items = res.getData();
                        if (items != null && items.size() > 0) {
                            // New pages are appended, so positions keep counting across pages.
                            levels.addAll(items);
                            levelAdapter.notifyDataSetChanged();
                        }
                    } else if (page > 0) {
                        // The page asked for is asked again by the next pull.
                        page -= 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoing the increment makes the next pull request the same page again.
                if (page > 0) {
                    page -= 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Whatever the outcome, the pull ends here.
                levelGrid.onRefreshComplete();
            }
        });
    }

    private void setLoadingLabels() {
        ILoadingLayout loadingLayout = levelGrid.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载");
        loadingLayout.setRefreshingLabel("正在刷新...");
        loadingLayout.setReleaseLabel("松开加载");
    }

    private void loadProgress() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // E.g. level 2 gives "chengyu_difficulty_level2", matching the key saveProgress writes.
        progressKey = EXTRA_DIFFICULTY_LEVEL + level;
        unlockedGateway = prefs.getInt(progressKey, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadProgress();
        // Redraws the grid so cells unlocked while the game screen was open lose their lock icon.
        levelAdapter.notifyDataSetChanged();
    }

    private class LevelAdapter extends BaseAdapter {
        private List<LevelItem> items;

        private LevelAdapter(List<LevelItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LevelItem item = items.get(position);
            LevelViewHolder holder;
            View v;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.idom_level_grid_item, null);
                holder = new LevelViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (LevelViewHolder) v.getTag();
            }
            // Each cell is a square a quarter of the screen width wide.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = (int) (MainActivity.screenWidth * 0.25);
            params.height = params.width;
            holder.levelLayout.setLayoutParams(params);
            holder.nameText.setText(item.getGAME_GATE_WAY() + "");
            // Positions from 0 up to the stored value are open: with 3 stored, positions 0 to 3
            // are playable, and with nothing stored only position 0 is.
            if (unlockedGateway >= position) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unlockedGateway >= position) {
                        Intent intent = new Intent(IdiomLevel.this, IdiomActivity.class);
                        intent.putExtra(EXTRA_DIFFICULTY_LEVEL, level);
                        intent.putExtra(EXTRA_GATEWAY, item.getGAME_GATE_WAY());
                        // The gateway size passed on is the number of cells loaded so far, not a
                        // server total.
                        intent.putExtra(EXTRA_GATEWAY_SIZE, items.size());
                        IdiomLevel.this.startActivityForResult(intent, 0);
                    }
                }
            });
            return v;
        }
    }

    class LevelViewHolder {
        @ViewInject(R.id.name)
        TextView nameText;
        @ViewInject(R.id.level_layout)
        View levelLayout;
        @ViewInject(R.id.lock_icon)
        TextView lockIcon;

        public LevelViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
