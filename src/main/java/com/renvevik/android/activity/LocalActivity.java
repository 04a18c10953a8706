/*
 * Shows a grid of local-resource entries whose icons and labels come from one of three static
 * tables, picked by the integer "subjectTV" intent extra. onCreate inflates the menu layout, sets
 * the title, wires the back button and attaches the anonymous adapter, then picks the table. The
 * adapter has no copy of its own and reads the items field on every getCount and getView call.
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

public class LocalActivity extends Activity {

	private GridView gridView;

	private int subject, type;
	private int subjectTV;
	private int typeTV;
	/**
	 * Each row is {icon mipmap id, label string id, extra int}. The adapter reads only columns 0
	 * and 1, and row order is grid order.
	 */
	private final static int items_zh[][] = { { R.mipmap.mingzhu, R.string.menu_zh_018, 2 },
			{ R.mipmap.img5, R.string.menu_zh_028, 3 }, { R.mipmap.guoxue, R.string.menu_zh_029, 6 },
			{ R.mipmap.jiaofu, R.string.menu_zh_055, 6 }, { R.mipmap.tuozhan, R.string.menu_zh_056, 6 },
			{ R.mipmap.jiaofu, R.string.menu_zh_057, 6 } };
	private final static int items_en[][] = { { R.mipmap.img2, R.string.menu_en_01, 4 },
			{ R.mipmap.tuozhan, R.string.menu_en_02, 1 }, { R.mipmap.jiaofu, R.string.menu_en_03, 1 },
			{ R.mipmap.tingli, R.string.menu_en_04, 14 }, { R.mipmap.tongbujiaocai, R.string.menu_en_14, 14 },
			{ R.mipmap.img1, R.string.menu_en_05, 3 }, { R.mipmap.img4, R.string.menu_en_07, 7 },
			{ R.mipmap.img7, R.string.menu_en_08, 6 }, { R.mipmap.img8, R.string.menu_en_09, 11 },
			{ R.mipmap.img9, R.string.menu_en_10, 2 }, { R.mipmap.mingzhu, R.string.menu_en_11, 8 },
			{ R.mipmap.img6, R.string.menu_en_13, 13 }, { R.mipmap.img5, R.string.menu_en_15, 13 } };
	private final static int items_m[][] = { { R.mipmap.img1, R.string.menu_m_01, 4 },
			{ R.mipmap.img2, R.string.menu_m_02, 1 }, { R.mipmap.img7, R.string.menu_m_03, 1 },
			{ R.mipmap.img5, R.string.menu_m_04, 1 }, { R.mipmap.mingzhu, R.string.menu_m_05, 1 },
			{ R.mipmap.img11, R.string.menu_m_06, 14 }, { R.mipmap.img12, R.string.menu_m_07, 1 },
			{ R.mipmap.jiaofu, R.string.menu_m_08, 1 }, { R.mipmap.tongbujiaocai, R.string.menu_m_09, 1 },
			{ R.mipmap.tuozhan, R.string.menu_m_10, 14 } };

	/**
	 * Starts as the six-row Chinese table. onCreate replaces it for subject 1 (items_m, 10 rows)
	 * or subject 2 (items_en, 13 rows). Any other value keeps this table.
	 */
	private int items[][] = items_zh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
		((TextView) findViewById(R.id.title)).setText("本土资源");
		setupViews();
		// The subject comes from the extra named "subjectTV", not from the subjectTV field, and is
		// 0 when the extra is absent.
		subject = getIntent().getIntExtra("subjectTV", 0);
		type = getIntent().getIntExtra("type", 0);
		switch (subject) {
		case 1:
			items = items_m;
			break;
		case 2:
			items = items_en;
			break;
		}
	}

	private void setupViews() {
		findViewById(R.id.back).setOnClickListener(backListener);
		gridView = ((GridView) findViewById(R.id.grid));
		gridView.setAdapter(adapter);
	}

	/**
	 * Finishes the activity only for the view with id back. Any other view id falls through with
	 * no effect.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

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

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Child views are inflated and looked up only for a fresh cell. Recycled cells reuse
			// the ViewHolder kept in their tag, so every cell this adapter returns must carry one.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(LocalActivity.this).inflate(R.layout.grid_item, null);
				vh.rootView = convertView;
				vh.iconView = ((ImageView) convertView.findViewById(R.id.icon));
				vh.nameView = ((TextView) convertView.findViewById(R.id.name));
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// position indexes rows of items directly, so it must stay below items.length, which
			// is what getCount reports.
			vh.iconView.setImageResource(items[position][0]);
			vh.nameView.setText(items[position][1]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed as objects; callers get only positions, through getItemId.
			return null;
		}

		@Override
		public int getCount() {
			return items.length;
		}
	};

	/**
	 * Per-cell cache of the inflated grid_item views, stored in the cell's tag.
	 */
	class ViewHolder {
		View rootView;
		ImageView iconView;
		TextView nameView;
	}
}
