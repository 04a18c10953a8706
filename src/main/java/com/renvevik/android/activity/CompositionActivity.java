/*
 * Lists audio, video and composition resources for one category, chosen by the interface type
 * extra. configureByType picks the API path and shows either a pull-to-refresh list or a grid,
 * then loadList GETs the path, decrypts the reply and caches it under an MD5 of the request. Type
 * 3 fills a voice-file grid padded with blank cells. Other types append FileMenu entries to the
 * list adapter, each shown as a tag cloud. Taps launch SrcDetailActivity, PlayActivity or
 * ListActivity depending on the type, and leaving the screen clears PlayView's static play flag.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.FileMenu;
import com.renvevik.android.entry.FileRoot;
import com.renvevik.android.entry.TingZuoWen;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.PlayView;
import com.renvevik.android.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_list_menu)
public class CompositionActivity extends BaseActivity {

	/**
	 * Extra keys read in configureByType and reused when starting PlayActivity and ListActivity.
	 */
	public static String EXTRA_FILE_ID = "file_id";
	public static String EXTRA_INTERFACE_TYPE = "interface_type";
	public static String EXTRA_VOICE_TITLE = "voice_title";
	@ViewInject(R.id.menu_listview)
	private PullToRefreshListView pullListView;
	@ViewInject(R.id.delete)
	private View deleteButton;// 清除搜索框
	@ViewInject(R.id.seach_exit)
	private EditText searchEdit;
	@ViewInject(R.id.title_tv)
	private TextView titleView;
	@ViewInject(R.id.search)
	private View searchButton;
	@ViewInject(R.id.diver_bottom)
	private View bottomDivider;
	@ViewInject(R.id.composition_grid)
	private GridView gridView;

	private SharedPreferences prefs;

	private int selectedIndex;
	private FileMenuAdapter menuAdapter;
	private int interfaceType;
	private List<FileMenu> menus;

	private int pageStart = 0;
	private int pageSize = 20;
	private boolean loading = false;
	private String lastKeyword;
	private int fileId;
	/**
	 * Created in onCreate around pullListView before configureByType, because loadList calls
	 * showLoading immediately.
	 */
	private EmptyLayout emptyLayout;
	/**
	 * Set only for types 2, 3 and 4; any other type leaves it null, which ends up as "null" in the
	 * request URL.
	 */
	private String apiPath;
	private static final String TAG = "CompositionActivity";

	/**
	 * Six drawables, matching the 0–5 range returned by randomColorIndex.
	 */
	private int[] colorResIds = {R.drawable.colora_drawable, R.drawable.colorb_drawable, R.drawable.colorc_drawable,
			R.drawable.colord_drawable, R.drawable.colore_drawable, R.drawable.colorf_drawable};

	@Event(R.id.back)
	private void onBackClick(View view) {
		finish();
	}

	@Event(R.id.delete)
	private void onClearSearchClick(View view) {
		searchEdit.setText("");
	}

	@Event(R.id.search)
	private void onSearchClick(View view) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries with the same path; list results are appended to menus, not replacing them.
			loadList(false);
		}
	};

	private void configureByType() {
		Intent intent = getIntent();
		fileId = intent.getIntExtra(EXTRA_FILE_ID, 0);
		interfaceType = intent.getIntExtra(EXTRA_INTERFACE_TYPE, 2);
		// The type doubles as an index into BOOK_CATEGORIES, so it must be within that array's
		// bounds; type 2 then replaces the title with entry 6.
		titleView.setText(ApiEndpoints.BOOK_CATEGORIES[interfaceType]);
		switch (interfaceType) {
		// Type 2 is a video list, type 3 an audio-composition grid, and type 4 a list that keeps
		// the search button visible.
		case 2: // 视频
			apiPath = "appvoicebook/v2/videoMenu";
			searchButton.setVisibility(View.GONE);
			titleView.setText(ApiEndpoints.BOOK_CATEGORIES[6]);
			gridView.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			break;
		case 3: // 听作文
			apiPath = "appvoicebook/v2/fileVoiceCompositionMenu";
			searchButton.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			break;
		case 4:
			apiPath = "appvoicebook/v2/compositionMenu";
			gridView.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			break;
		}
		loading = false;
		// The list adapter is attached for every type, including type 3 where the list itself is
		// hidden.
		menus = new ArrayList<FileMenu>();
		menuAdapter = new FileMenuAdapter(menus);
		pullListView.setAdapter(menuAdapter);
		loadList(false);
	}

	private void loadList(final boolean refresh) {
		// Shows the loading state first; only onError changes the empty layout afterwards.
		emptyLayout.showLoading();
		RequestParams params = new RequestParams("http://www.bookservice.example/" + apiPath);
		Log.d(TAG, "loadBook: url=" + params.toString());
		
		// The cache key is the MD5 of the request's string form, so each API path has its own
		// cache file.
		final String md5Key = MD5.md5(params.toString());
		final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();

		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				processResponse(result);
			}

			public void processResponse(String result) {
				try {
					String json = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + json);
					FileCache.save(cacheDir, md5Key, json);
					if (interfaceType == 3) {
						TingZuoWen root = new Gson().fromJson(json, new TypeToken<TingZuoWen>() {}.getType());
						List<VoiceFile> files = new ArrayList<VoiceFile>();
						// Pads to a multiple of four grid cells: 6 files gives 6 % 4 = 2, a gap of
						// 2 and 8 cells; 8 files gives a gap of 4, one full blank row.
						int gap = 4 - root.getFiles().size() % 4;
						files.addAll(root.getFiles());
						for (int i = 0; i < gap; i++) {
							VoiceFile file = new VoiceFile();
							// Blank cells carry an empty name, which the grid click handler uses
							// to ignore them.
							file.setFILE_NAME("");
							files.add(file);
						}
						VoiceFileAdapter adapter = new VoiceFileAdapter(files);
						gridView.setAdapter(adapter);

					} else {
						FileRoot root = new Gson().fromJson(json, new TypeToken<FileRoot>() {}.getType());
						// A non-zero error code is ignored without any message to the user.
						if (root.getErrorCode() == 0) {
							// 更新数据...
							List<FileMenu> menus = root.getMenus();
							// Writes into the activity's list, which is the same object held by
							// menuAdapter, so notifyDataSetChanged shows the appended rows.
							CompositionActivity.this.menus.addAll(menus);
							menuAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// Parse failures, including a null file or menu list, are only printed.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				emptyLayout.showError();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before configureByType, since loadList uses emptyLayout.
		emptyLayout = new EmptyLayout(this, pullListView);
		emptyLayout.setErrorButtonClickListener(retryListener);
		configureByType();
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the search field has text; typing starts
				// no search.
				if (TextUtils.isEmpty(s.toString())) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 随机获取颜色下标
	 */
	private int randomColorIndex() {
		// A new Random per call returns an index from 0 to 5.
		return new Random().nextInt(6);
	}

	/**
	 * Shared by both adapters; VoiceFileAdapter fills only nameView.
	 */
	class ViewHolder {
		private TextView nameView;
		private TagCloudView tagCloudView;
	}

	class FileMenuAdapter extends BaseAdapter {
		private int selectedIndex = -1;
		private List<FileMenu> menus;

		public FileMenuAdapter(List<FileMenu> menus) {
			this.menus = menus;
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedIndex(int position) {
			selectedIndex = position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.composition_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tag_txt);
				holder.tagCloudView = (TagCloudView) convertView.findViewById(R.id.tag_grid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FileMenu menu = menus.get(position);
			// An empty tag name hides the header, but its text is still set, so recycled rows
			// never keep an old name.
			if(TextUtils.isEmpty(menu.getTagName())){
				holder.nameView.setVisibility(View.GONE);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
			}
			holder.nameView.setText(menu.getTagName());
			final List<VoiceFile> items = menu.getItems();
			List<String> names = new ArrayList<String>();
			// Names keep the order of items, so a tag's index maps directly back into items.
			for (VoiceFile file : items) {
				names.add(file.getFILE_NAME());
			}
			holder.tagCloudView.setTags(names);
			// The listener is replaced on every bind, so a recycled row always refers to the
			// current menu's items.
			holder.tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

				@Override
				public void onTagClick(int position) {
					// This position is the tag index inside the cloud, not the row position.
					final VoiceFile file = items.get(position);
					if (interfaceType == 3) {
						Intent intent = new Intent(CompositionActivity.this, SrcDetailActivity.class);
						intent.putExtra("src_title", file.getFILE_NAME());
						intent.putExtra("show_img", true);
						intent.putExtra("book_id", file.getID());
						intent.putExtra(ModuleBFragment.bookTypeExtra, interfaceType);
						startActivity(intent);
					} else if (interfaceType == 2) {
						Intent intent = new Intent(CompositionActivity.this, PlayActivity.class);
						intent.putExtra(EXTRA_FILE_ID, file.getID());
						intent.putExtra(EXTRA_VOICE_TITLE, file.getFILE_NAME());
						intent.putExtra(EXTRA_INTERFACE_TYPE, interfaceType);
						startActivity(intent);
					}else{
						Intent intent = new Intent(CompositionActivity.this, ListActivity.class);
						intent.putExtra(EXTRA_FILE_ID, file.getID());
						intent.putExtra(EXTRA_VOICE_TITLE, file.getFILE_NAME());
						intent.putExtra(EXTRA_INTERFACE_TYPE, interfaceType);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/** 声音文件的列表 */
	class VoiceFileAdapter extends BaseAdapter {

		/**
		 * For type 3, this list includes the blank padding cells added in loadList.
		 */
		private List<VoiceFile> files;
		private int selectedIndex = -1;

		public VoiceFileAdapter(List<VoiceFile> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedIndex(int position) {
			selectedIndex = position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.composition_voice_grid_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VoiceFile file = files.get(position);
			holder.nameView.setText(file.getFILE_NAME());

			// 设置长宽
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Each cell is square, a quarter of the screen width, e.g. 1080 px gives 270 px.
			params.height = params.width = (int) (MainActivity.screenWidth * 0.25);
			holder.nameView.setLayoutParams(params);
			// 点击事件
			holder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (interfaceType == 3) {
						// Padding cells have empty names and do nothing when tapped.
						if (!TextUtils.isEmpty(file.getFILE_NAME())) {
							Intent intent = new Intent(CompositionActivity.this, SrcDetailActivity.class);
							intent.putExtra("src_title", file.getFILE_NAME());
							intent.putExtra("show_img", true);
							intent.putExtra("book_id", file.getID());
							intent.putExtra(ModuleBFragment.bookTypeExtra, interfaceType);
							startActivity(intent);
						}
					} else {
						// Used for any type other than 3, even though the grid is only made
						// visible for type 3.
						Intent intent = new Intent(CompositionActivity.this, ListActivity.class);
						intent.putExtra(EXTRA_FILE_ID, file.getID());
						intent.putExtra(EXTRA_VOICE_TITLE, file.getFILE_NAME());
						intent.putExtra(EXTRA_INTERFACE_TYPE, interfaceType);
						startActivity(intent);

					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets PlayView's static flag when this screen is destroyed, so the state does not carry
		// into other screens.
		PlayView.flag_play = false;
	}

	private class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
