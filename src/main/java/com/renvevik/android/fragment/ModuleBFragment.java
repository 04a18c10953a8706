/*
 * Builds a home screen with an advertisement banner, a grid of book categories and a few fixed
 * buttons, each of which opens another screen. onViewCreated starts the banner request first. It
 * then fills parallel lists of labels from ApiEndpoints.BOOK_CATEGORIES and icons from iconResIds,
 * appends one final cell, and hands both lists to ClassifyAdapter. The banner request goes through
 * xUtils: a successful reply is decrypted, saved to a file cache under an MD5 key of the request
 * and parsed, while a failed request parses the cached copy instead. Parsing feeds setupBanner,
 * which starts auto-turning only when ads exist, and onPause stops the turning.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.activity.AllQuestionActivity;
import com.renvevik.android.activity.ChannelBookActivity;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.ExpandActivity;
import com.renvevik.android.activity.ExtraActivity;
import com.renvevik.android.activity.ListActivity;
import com.renvevik.android.activity.LocalActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.OnlineBookActivity;
import com.renvevik.android.activity.WelComeActivity;
import com.renvevik.android.adgallery.ui.BannerHolder;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.adgallery.ui.HolderCreator;
import com.renvevik.android.entry.AdBase;
import com.renvevik.android.entry.AdContent;
import com.renvevik.android.utils.ApiEndpoints;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.MenuGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_online_book)
public class ModuleBFragment extends BaseFragment {
    /**
     * Intent extra key under which every OnlineBookActivity launch in this fragment carries the
     * book type, from both the grid and the latest-book buttons.
     */
    public static String bookTypeExtra = "book_type";
    @ViewInject(R.id.classify)
    private MenuGridView classifyGrid;
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner banner;
    /**
     * Delay between automatic banner page turns, in milliseconds, passed to startTurning.
     */
    private static final long bannerIntervalMs = 4000;
    String logTag = ModuleBFragment.class.getSimpleName();
    /**
     * Icon for each category cell, where index i pairs with BOOK_CATEGORIES[i], so both must keep
     * the same order. The grid adds one more cell after these. With eleven icons here, that extra
     * cell lands at position 11 in the click switch only when BOOK_CATEGORIES also has eleven
     * entries.
     */
    private int[] iconResIds = new int[]{R.mipmap.icon_stories_nor, R.mipmap.icon_ancientchinese_literature_nor, R.mipmap.icon_ertongsong_nor,
            R.mipmap.icon_composition_nor, R.mipmap.icon_composition_template_nor, R.mipmap.icon_masterpiece_reading_nor,
            R.mipmap.icon_onlinevidea_nor, R.mipmap.icon_briefstrokes_nor, R.mipmap.icon_tangsong_nor,
            R.mipmap.icon_outsidereading_nor, R.mipmap.icon_outside_development_nor};
    private String localResourceLabel = "本土资源";
    /**
     * Holds the text of the has_local string resource, and only the exact text "true" enables the
     * local resources cell, both when building the grid and when that cell is clicked.
     */
    private String hasLocal;
    public static List<String> classNames;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The xUtils request runs asynchronously, so the grid below is built without waiting for
        // the network.
        loadAdvertisement();
        hasLocal = getResources().getString(R.string.has_local);
        List<String> names = new ArrayList<>();
        List<Integer> resIds = new ArrayList<>();
        // The labels are copied into a new list, so appending the extra cell leaves the shared
        // BOOK_CATEGORIES array untouched.
        Collections.addAll(names, ApiEndpoints.BOOK_CATEGORIES);
        for (int resId : iconResIds) {
            resIds.add(resId);
        }
        // The last grid cell is the local resources entry, or an empty placeholder
        if ("true".equals(hasLocal)) {
            names.add(localResourceLabel);
            resIds.add(R.mipmap.jiaofu);
        } else {
            // An empty label and a placeholder icon keep the cell count the same whether or not
            // local resources exist.
            names.add("");
            resIds.add(R.drawable.translate);
        }
        classifyGrid.setAdapter(new ClassifyAdapter(names, resIds));
    }

    /**
     * Grid adapter over two parallel lists. names decides the cell count, so iconIds must be at
     * least as long, or iconIds.get in getView throws for the extra positions.
     */
    class ClassifyAdapter extends BaseAdapter {
        List<String> names;
        List<Integer> iconIds;

        public ClassifyAdapter(List<String> names, List<Integer> iconIds) {
            this.names = names;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            // A recycled view carries its GridViewHolder in the tag, so the findViewById lookups
            // happen only when a cell is first inflated.
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item_classify, null);
                holder.label = (TextView) convertView.findViewById(R.id.main_grid_item_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.main_grid_item_img);
                holder.layout = convertView.findViewById(R.id.classify_layout);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.label.setText(names.get(position));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each cell is a square whose side is a quarter of the screen width; on a
            // 1080-pixel-wide screen that gives 270 by 270.
            lp.height = (int) (MainActivity.screenWidth * 0.25);
            lp.width = lp.height;

            holder.layout.setLayoutParams(lp);
            holder.icon.setImageResource(iconIds.get(position));
            // A new listener is set on every bind, so a recycled view opens the destination for
            // the position it now shows, not the one it was inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Positions map to destinations by index, so reordering BOOK_CATEGORIES or
                    // iconResIds changes where each cell leads.
                    switch (position) {
                        case 0:
                        case 1:
                        case 2:
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            // Positions 0 to 2 become book types 6 to 8; for example, position 1
                            // sends 7.
                            intent.putExtra(bookTypeExtra, position + 6);
                            break;
                        case 3:
                            intent.setClass(getActivity(), CompositionActivity.class);
                            // Positions 3 and 4 pass their own position as the interface type, so
                            // CompositionActivity receives 3 or 4.
                            intent.putExtra(ListActivity.EXTRA_INTERFACE_TYPE, position);
                            break;
                        case 4:
                            intent.setClass(getActivity(), CompositionActivity.class);
                            intent.putExtra(ListActivity.EXTRA_INTERFACE_TYPE, position);
                            break;
                        case 5:
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            // Position 5 sends book type 5 unchanged.
                            intent.putExtra(bookTypeExtra, position);
                            break;
                        case 6:
                            intent.setClass(getActivity(), CompositionActivity.class);
                            // Position 6 sends interface type 2 rather than its position.
                            intent.putExtra(ListActivity.EXTRA_INTERFACE_TYPE, 2);
                            break;
                        case 7:
                            intent.setClass(getActivity(), ExtraActivity.class);
                            // The title comes from BOOK_CATEGORIES by position, so that array must have
                            // at least ten entries for positions 7 and 9.
                            intent.putExtra(ExtraActivity.EXTRA_FILE_TITLE,
                                    ApiEndpoints.BOOK_CATEGORIES[position]);
                            intent.putExtra(ExtraActivity.EXTRA_INTERFACE_TYPE, ExtraActivity.MODE_DRAW_TYPE);
                            break;
                        case 8:
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            // Position 8 sends book type 9.
                            intent.putExtra(bookTypeExtra, position + 1);
                            break;
                        case 9:
                            intent.setClass(getActivity(), ExtraActivity.class);
                            intent.putExtra(ExtraActivity.EXTRA_FILE_TITLE,
                                    ApiEndpoints.BOOK_CATEGORIES[position]);
                            intent.putExtra(ExtraActivity.EXTRA_INTERFACE_TYPE, ExtraActivity.MODE_MENU);
                            break;
                        case 10:
                            intent.setClass(getActivity(), ExpandActivity.class);
                            break;
                        case 11:
                            if ("true".equals(hasLocal)) {
                                intent.setClass(getActivity(), LocalActivity.class);
                                intent.putExtra("subjectTV", 0);
                            } else {
                                // Returning skips startActivity, so the empty placeholder cell
                                // does nothing when tapped.
                                return;
                            }
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Views looked up once per inflated cell and kept in its tag for reuse.
     */
    class GridViewHolder {
        private TextView label;
        private ImageView icon;
        private View layout;
    }

    /**
     * The two latest-book buttons open OnlineBookActivity with book types 0 and 1, outside the 5
     * to 9 range the grid sends.
     */
    @Event(R.id.latestBook)
    private void onBookOneClick(View v) {
        openOnlineBook(0);
    }

    @Event(R.id.latestBookTwo)
    private void onBookTwoClick(View v) {
        openOnlineBook(1);
    }


    @Event(R.id.channelBook)
    private void onChannelBookClick(View v) {
        Intent intent = new Intent(getActivity(), ChannelBookActivity.class);
        startActivity(intent);
    }

    @Event(R.id.allQuestions)
    private void onAllQuestionClick(View v) {
        Intent intent = new Intent(getActivity(), AllQuestionActivity.class);
        startActivity(intent);
    }

    /**
     * Shared by both latest-book buttons; the type goes under bookTypeExtra like the grid's book
     * launches.
     */
    private void openOnlineBook(int bookType) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineBookActivity.class);
        intent.putExtra(bookTypeExtra, bookType);
        startActivity(intent);
    }

    private void loadAdvertisement() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner height is 22.5% of the screen height; for example, a 1920-pixel-high screen
        // gives 432 pixels.
        layoutParams.height = (int) (MainActivity.screenHeight * 0.225);
        banner.setLayoutParams(layoutParams);
        RequestParams requestParams = new RequestParams("http://www.learning-app.example/appupdate/v2/advertisement");
        requestParams.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        requestParams.addBodyParameter("type", "2");
        Log.d(logTag, "loadBook: url=" + requestParams.toString());
        // Both callbacks capture this key, so onError reads the file that an earlier onSuccess
        // saved for the same channel and type.
        final String cacheKey = MD5.md5(requestParams.toString());
        // The cache folder for JSON replies is resolved once, before the request, and captured by
        // both callbacks.
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    // The reply is decrypted first, and the decrypted text is what gets cached, so
                    // the onError fallback can parse the file directly. Saving comes before
                    // parsing, so a reply that decrypts but fails to parse is still stored.
                    String decrypted = BookUtils.decryptJson(result);
                    Log.d(logTag, "onSuccess: +" + decrypted);
                    FileCache.save(cacheDir, cacheKey, decrypted);
                    parseAdResponse(decrypted);
                } catch (Exception e) {
                    // A failure here is only logged: the banner keeps its current state and
                    // visibility, and the cache is not read.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Fall back to the cached response; hide the banner when there is none
                String cacheContent = FileCache.read(cacheDir + File.separator + cacheKey);
                if (TextUtils.isEmpty(cacheContent)) {
                    banner.setVisibility(View.GONE);
                } else {
                    // A cached reply that can't be read hides the banner too.
                    try {
                        parseAdResponse(cacheContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        banner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Parses the JSON into AdBase. A null result or a nonzero error code leaves the list empty,
     * yet setupBanner still runs, so the banner is set up with no pages. A Gson parsing error is
     * thrown to the caller, whose catch handles it.
     */
    private void parseAdResponse(String json) {
        AdBase adBase = new Gson().fromJson(json, new TypeToken<AdBase>() {
        }.getType());
        List<AdContent> ads = new ArrayList<>();
        if (adBase != null && adBase.getErrorCode() == 0) {
            // Stores the image base URL for all screens to use through the static field on
            // WelComeActivity.
            WelComeActivity.imageBaseUrl = adBase.getImageBase();
            List<AdContent> sourceList = adBase.getAds();
            ads.addAll(sourceList);
        }
        setupBanner(ads);
    }

    /**
     * Each page is drawn by a new BannerHolder, with a two-image indicator (normal and focused)
     * and the default transformer. The calls chain because setPages returns the banner.
     */
    private void setupBanner(List<AdContent> ads) {
        banner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public BannerHolder newHolder() {
                return new BannerHolder();
            }
        }, ads).setPageIndicator(new int[]{R.mipmap.ic_page_indicator,
                R.mipmap.ic_page_indicator_focused}).setPageTransformer(ConvenientBanner.PageTransformer.DefaultTransformer);
        // Auto-turning starts only when there is at least one ad; an empty list leaves the banner
        // still.
        if (ads.size() > 0) {
            banner.startTurning(bannerIntervalMs);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's automatic page turns while the fragment is paused.
        if (banner != null) {
            banner.stopTurning();
        }
    }

}
