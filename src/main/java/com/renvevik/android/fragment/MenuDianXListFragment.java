/*
 * Shows the table of contents of the host DianXActivity's current book as a list headed by the
 * book name. On a tap it makes the host open the page whose image matches the chosen entry.
 * onAttach keeps the host, onViewCreated fills an adapter with the menu titles and adds the
 * header, and xUtils binds the list and its item-click handler through the base class. Because
 * onCreateView inflates the layout itself without calling super, that binding happens in
 * BaseFragment.onViewCreated, so super.onViewCreated must come before listView is used.
 */
package com.renvevik.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.DianXActivity;
import com.renvevik.android.entry.DianXMenu;
import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.entry.SchoolBookBase;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.book_menu_list)
public class MenuDianXListFragment extends BaseFragment {
    private static final String TAG = "MenuDianXListFragment";

    @ViewInject(R.id.menu_list)
    ListView listView;
    DianXActivity activity;
    SchoolBookBase book;
    List<DianXMenu> menus;
    ImageOptions imageOptions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DianXActivity, or this cast throws.
        activity = (DianXActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_menu_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(140), DensityUtil.dip2px(140))
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER)
                .build();

        book = activity.getCurrentBook();
        Log.d(TAG, "onViewCreated: book" + book);
        menus = book.getMENU();
        // With no menu, no header or adapter is set and the list stays empty.
        if (menus != null) {
            final int size = menus.size();
            final TitleAdapter adapter = new TitleAdapter(getActivity());
            for(int i = 0; i < size; i ++) {
                final DianXMenu menu = menus.get(i);
                adapter.add(new TitleItem(menu.getMENU_TITLE()));
            }
            // The header goes in before the adapter, which older ListView versions require, and it
            // takes list position 0.
            addTitleHeader();
            listView.setAdapter(adapter);
        }
    }
    private void addTitleHeader(){
        // Inflated with listView as parent but not attached, so the header keeps its layout
        // parameters.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.book_menu_title_layout, listView, false);
        listView.addHeaderView(itemView);
        TextView bookNameText = (TextView) itemView.findViewById(R.id.name);
        bookNameText.setText(book.getBOOK_NAME());
    }

    /**
     * Scans linearly for the first page whose image equals the entry's; with no match it returns
     * 0, so the first page opens. The entry's image must be non-null.
     */
    private int findPageIndex(DianXMenu menuItem){
        String pageIndexImage = menuItem.getMENU_PAGE_IMAGE();
        List<DianXPage> pages = book.getsPages();
        int size = pages.size();
        for(int i=0;i<size;i++){
            DianXPage page = pages.get(i);
            if (pageIndexImage.equals(page.getPAGE_IMAGE())){
                return i;
            }
        }
        return 0;
    }
    @Event(value = R.id.menu_list,type = AdapterView.OnItemClickListener.class)
    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        //第0项是HeadView
        if (position !=0 ){
            int index = findPageIndex(menus.get(position-1));
            activity.selectPage(index);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class TitleItem {
        public String title;

        public TitleItem(String title) {
            this.title = title;
        }
    }

    /**
     * Shows each menu title in a row.
     */
    public class TitleAdapter extends ArrayAdapter<TitleItem> {

        public TitleAdapter(Context context) {
            // Resource 0 is never used, because getView inflates its own row.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only their title text is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_menu_row, null);
            }

            ((TextView) convertView.findViewById(R.id.row_title)).setText(getItem(position).title);

            return convertView;
        }
    }

}
