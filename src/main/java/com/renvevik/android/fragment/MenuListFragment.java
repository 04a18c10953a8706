/*
 * Lists the menu entries of the host BookActivity's current book under a header with the book
 * name; tapping an entry asks the host to select the page whose image matches it. The host is kept
 * in onAttach, and onViewCreated binds the views, builds the adapter from the menu items and adds
 * the header. onCreateView inflates the layout without the base call, so the xUtils binding of
 * listView and the item-click handler runs in BaseFragment.onViewCreated, which must therefore be
 * called first.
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
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.entry.MyBookMenuItem;
import com.renvevik.android.entry.MyBookPage;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.book_menu_list)
public class MenuListFragment extends BaseFragment {
    private static final String TAG = "MenuListFragment";

    @ViewInject(R.id.menu_list)
    ListView listView;
    BookActivity activity;
    MyBook book;
    List<MyBookMenuItem> menuItems;
    ImageOptions imageOptions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BookActivity host works here; any other throws ClassCastException.
        activity = (BookActivity) context;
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
        menuItems = book.getMenu();
        // A null menu leaves the list without a header or an adapter.
        if (menuItems != null) {
            final int size = menuItems.size();
            final TitleAdapter adapter = new TitleAdapter(getActivity());
            for(int i = 0; i < size; i ++) {
                final MyBookMenuItem item = menuItems.get(i);
                adapter.add(new TitleItem(item.getTitle()));
            }
            // Added before setAdapter, as older ListView versions require, so the header sits at
            // position 0.
            addTitleHeader();
            listView.setAdapter(adapter);
        }
    }
    private void addTitleHeader(){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing listView as parent without attaching lets the header get list layout parameters.
        final View itemView = inflater.inflate(R.layout.book_menu_title_layout, listView, false);
        listView.addHeaderView(itemView);
        TextView bookNameText = (TextView) itemView.findViewById(R.id.name);
        bookNameText.setText(book.getBookName());
    }

    /**
     * Returns the index of the first page whose image equals the entry's page index image, or 0
     * when none does, so an unmatched entry opens the first page. The entry must carry a non-null
     * image name.
     */
    private int findPageIndex(MyBookMenuItem menuItem){
        String pageIndexImage = menuItem.getPageIndexImage();
        List<MyBookPage> pages = book.getPages();
        int size = pages.size();
        for(int i=0;i<size;i++){
            MyBookPage page = pages.get(i);
            if (pageIndexImage.equals(page.getPageImage())){
                return i;
            }
        }
        return 0;
    }
    @Event(value = R.id.menu_list,type = AdapterView.OnItemClickListener.class)
    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        //第0项是HeadView
        if (position !=0 ){
            // Positions shift by one for the header: a tap at position 1 reads menuItems.get(0).
            int index = findPageIndex(menuItems.get(position-1));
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
            // The layout id 0 goes unused, since getView inflates book_menu_row itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows handed back by the ListView are reused; only the title is rewritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_menu_row, null);
            }

            ((TextView) convertView.findViewById(R.id.row_title)).setText(getItem(position).title);

            return convertView;
        }
    }
}
