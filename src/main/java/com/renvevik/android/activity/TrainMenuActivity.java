/*
 * Shows a grid menu of icons and labels for one subject, chosen from the launching intent.
 * onCreate builds the grid, then reads "subjectTV" to pick one of three fixed tables: 1 selects
 * mathMenu, 2 selects enMenu, and 0, a missing extra or any other value keeps zhMenu. The adapter
 * reads currentMenu when the grid lays out its cells, which follows onCreate, so setting the table
 * after setAdapter still takes effect. The back button closes the screen.
 */
package com.renvevik.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;

public class TrainMenuActivity extends Activity {

    /**
     * Read from the "type" extra, 0 when absent.
     */
    private int type;
    private int subject;

    private GridView gridView;

    /**
     * Each row holds an image resource, a string resource and a number; the adapter shows the
     * first two, and row order is grid order.
     */
    private static final int[][] zhMenu = new int[][]{
            new int[]{R.mipmap.mingzhu, R.string.menu_zh_01, 2},
            new int[]{R.mipmap.img5, R.string.menu_zh_02, 3},
            new int[]{R.mipmap.jiaofu, R.string.menu_zh_03, 6},
            new int[]{R.mipmap.img1, R.string.menu_zh_04, 18},
            new int[]{R.mipmap.img2, R.string.menu_zh_05, 8},
            new int[]{R.mipmap.img8, R.string.menu_zh_06, 1},
            new int[]{R.mipmap.tongbujiaocai, R.string.menu_zh_07, 17},
            new int[]{R.mipmap.img12, R.string.menu_zh_08, 12},
            new int[]{R.mipmap.img11, R.string.menu_zh_09, 16},
            new int[]{R.mipmap.img3, R.string.menu_zh_10, 4},
            new int[]{R.mipmap.img10, R.string.menu_zh_11, 5},
            new int[]{R.mipmap.tuozhan, R.string.menu_zh_12, 7},
    };

    private static final int[][] enMenu = new int[][]{
            new int[]{R.mipmap.img2, R.string.menu_en_01, 4},
            new int[]{R.mipmap.tuozhan, R.string.menu_en_02, 1},
            new int[]{R.mipmap.jiaofu, R.string.menu_en_03, 1},
            new int[]{R.mipmap.tingli, R.string.menu_en_04, 14},
            new int[]{R.mipmap.tongbujiaocai, R.string.menu_en_14, 14},
            new int[]{R.mipmap.img1, R.string.menu_en_05, 3},
            new int[]{R.mipmap.img4, R.string.menu_en_07, 7},
            new int[]{R.mipmap.img7, R.string.menu_en_08, 6},
            new int[]{R.mipmap.img8, R.string.menu_en_09, 11},
            new int[]{R.mipmap.img9, R.string.menu_en_10, 2},
            new int[]{R.mipmap.mingzhu, R.string.menu_en_11, 8},
            new int[]{R.mipmap.img6, R.string.menu_en_13, 13},
            new int[]{R.mipmap.img5, R.string.menu_en_15, 13},
    };

    private static final int[][] mathMenu = new int[][]{
            new int[]{R.mipmap.img1, R.string.menu_m_01, 4},
            new int[]{R.mipmap.img2, R.string.menu_m_02, 1},
            new int[]{R.mipmap.img7, R.string.menu_m_03, 1},
            new int[]{R.mipmap.img5, R.string.menu_m_04, 1},
            new int[]{R.mipmap.mingzhu, R.string.menu_m_05, 1},
            new int[]{R.mipmap.img11, R.string.menu_m_06, 14},
            new int[]{R.mipmap.img12, R.string.menu_m_07, 1},
            new int[]{R.mipmap.jiaofu, R.string.menu_m_08, 1},
            new int[]{R.mipmap.tongbujiaocai, R.string.menu_m_09, 1},
            new int[]{R.mipmap.tuozhan, R.string.menu_m_10, 14},
    };

    /**
     * Table shown by the grid; onCreate may replace it, and getCount and getView both read it, so
     * the grid has one cell per row.
     */
    private int[][] currentMenu = zhMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu);

        initViews();

        subject = getIntent().getIntExtra("subjectTV", 0);
        type = getIntent().getIntExtra("type", 0);

        switch (subject) {
            case 0:
                break;
            case 1:
                currentMenu = mathMenu;
                break;
            case 2:
                currentMenu = enMenu;
                break;
        }
    }


    private void initViews() {
        findViewById(R.id.back).setOnClickListener(backClickListener);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(gridAdapter);
    }


    /**
     * Finishes the activity for the back view; any other id is ignored.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Recycles cells: a new cell is inflated with a ViewHolder stored as its tag, and a recycled
     * one reuses that holder, so findViewById runs once per cell view. Position indexes
     * currentMenu, e.g. position 2 in enMenu shows R.mipmap.jiaofu with R.string.menu_en_03.
     */
    BaseAdapter gridAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TrainMenuActivity.this).inflate(R.layout.grid_item, null);
                holder.convertView = convertView;
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(currentMenu[position][0]);
            holder.label.setText(currentMenu[position][1]);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position and getItem returns null, so an item is identified only by
            // its position in currentMenu.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return currentMenu.length;
        }
    };

    /**
     * Caches a cell's views so a recycled cell skips the lookups.
     */
    class ViewHolder {
        View convertView;
        ImageView icon;
        TextView label;
    }
}
