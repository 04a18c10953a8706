/*
 * Lets the user pick one grade and one subject as a filter and returns both to the caller. Saved
 * choices are read from private preferences, then the configuration is fetched, decrypted and
 * parsed into two lists. Each list starts with a shared "全部" item whose key is empty. Each grid
 * has its own KeyItemAdapter, whose taps write selectedGrade or selectedSubject and move the
 * highlight by keeping the highlighted TextView. Confirm saves the raw keys and returns them with
 * "all" removed.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.BookCenterMenu;
import com.renvevik.android.entry.KeyItem;
import com.renvevik.android.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.bookcenter_menu)
public class BookMenuActivity extends BaseActivity {
    @ViewInject(R.id.bookcenter_menu_grade)
    private GridView gradeGrid;
    @ViewInject(R.id.bookcenter_menu_subject)
    private GridView subjectGrid;
    /**
     * Filled once, by a successful configuration response; they stay empty if the request or parse
     * fails.
     */
    private List<KeyItem> gradeItems;
    private List<KeyItem> subjectItems;
    public static final String GRADE_KEY = "grade_key";
    /**
     * Key of the chosen grade; "" matches the "全部" item, which is also the default when nothing
     * was saved.
     */
    private String selectedGrade;
    private String selectedSubject;
    public static final String SUBJECT_KEY = "subject_key";
    private KeyItemAdapter gradeAdapter;
    private KeyItemAdapter subjectAdapter;
    /**
     * The view now drawn as selected, kept so the next tap can reset its style; null when none is
     * highlighted.
     */
    private TextView selectedGradeView;
    private TextView selectedSubjectView;
    private SharedPreferences preferences;
    private static final String logTag = "BookMenuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
    }

    private void loadPreferences() {
        // Preferences file named after the package, private to the app, holding the last confirmed
        // keys.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        selectedGrade = preferences.getString(GRADE_KEY, "");
        selectedSubject = preferences.getString(SUBJECT_KEY, "");
        gradeItems = new ArrayList<>();
        subjectItems = new ArrayList<>();
        loadConfigure();
    }

    private void loadConfigure() {

        RequestParams params = new RequestParams("http://www.bookshelf.example/appBook/v2/readBookConfigure");
        Log.d(logTag, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseConfigure(result);
            }

            public void parseConfigure(String result) {
                try {
                    result = BookUtils.decryptJson(result);
                    BookCenterMenu menu = new Gson()
                            .fromJson(result, new TypeToken<BookCenterMenu>() {
                            }.getType());
                    // Only error code 0 fills the grids; any other code, or an exception, leaves
                    // them empty.
                    if (menu.getErrorCode() == 0) {
                        List<KeyItem> grades = menu.getgTypes();
                        List<KeyItem> subjects = menu.getsTypes();
                        // The same object heads both lists; its empty key matches the default
                        // selection, so "全部" starts highlighted when nothing was saved.
                        KeyItem allItem = new KeyItem();
                        allItem.setKeyValue("");
                        allItem.setItemName("全部");
                        gradeItems.add(allItem);
                        gradeItems.addAll(grades);
                        subjectItems.add(allItem);
                        subjectItems.addAll(subjects);
                        gradeAdapter = new KeyItemAdapter(gradeItems, true);
                        subjectAdapter = new KeyItemAdapter(subjectItems, false);
                        gradeGrid.setAdapter(gradeAdapter);
                        subjectGrid.setAdapter(subjectAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Event(R.id.menu_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.btn_confirm)
    private void onConfirmClick(View view) {
        Intent intent = new Intent();
        // Every "all" in a key is removed before returning, so a key of "all" comes back as "";
        // the preferences keep the raw key.
        String grade = selectedGrade.replace("all", "");
        String subject = selectedSubject.replace("all", "");
        intent.putExtra("gradeTV", grade);
        intent.putExtra("subjectTV", subject);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GRADE_KEY, selectedGrade);
        editor.putString(SUBJECT_KEY, selectedSubject);
        editor.commit();
        setResult(0, intent);
        finish();
    }

    private void clearGradeSelection() {
        // Restores the normal style and clears the field, so a second call does nothing.
        if (selectedGradeView != null) {
            selectedGradeView.setBackgroundResource(R.drawable.item_normal);
            selectedGradeView.setTextColor(Color.BLACK);
            selectedGradeView = null;
        }
    }

    private void clearSubjectSelection() {
        if (selectedSubjectView != null) {
            selectedSubjectView.setBackgroundResource(R.drawable.item_normal);
            selectedSubjectView.setTextColor(Color.BLACK);
            selectedSubjectView = null;
        }
    }

    /**
     * Its menu TextView is injected from the row view; the grade flag and item are fixed when the
     * row is first inflated.
     */
    class KeyItemHolder {
        @ViewInject(R.id.menu)
        TextView menuNameView;
        private boolean isGrade;
        private KeyItem keyItem;

        public KeyItemHolder(View v, KeyItem keyItem, boolean isGrade) {
            this.isGrade = isGrade;
            this.keyItem = keyItem;
            x.view().inject(this, v);
        }
    }

    /**
     * 年级或科目选项的适配器
     */
    private class KeyItemAdapter extends BaseAdapter {
        private List<KeyItem> items;
        private boolean isGrade;
        private int selectedIndex = -1;
        /**
         * True until the first row matching the saved key is highlighted; after that getView no
         * longer applies the initial highlight.
         */
        private boolean pendingInitialSelect = true;

        private KeyItemAdapter(List<KeyItem> items, boolean isGrade) {
            this.items = items;
            this.isGrade = isGrade;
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

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final KeyItem item = items.get(position);
            //与holder配套使用，减少控件的重复定位
            KeyItemHolder holder = null;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.book_menu_item, null);
                holder = new KeyItemHolder(v, item, isGrade);
                v.setTag(holder);
            } else {
                holder = (KeyItemHolder) v.getTag();
            }
            holder.menuNameView.setText(item.getItemName());
            // A recycled row may still carry another row's highlight, so every non-matching row is
            // reset to normal; a matching row is left as it is.
            if ((isGrade && !item.getKeyValue().equals(selectedGrade)) ||
                    (!isGrade && !item.getKeyValue().equals(selectedSubject))) {
                holder.menuNameView.setBackgroundResource(R.drawable.item_normal);
                holder.menuNameView.setTextColor(Color.BLACK);
            }

            final TextView nameView = holder.menuNameView;
            // The listener is set again on every bind, so it always holds this position's item and
            // view.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGrade) {
                        // Tapping the item that is already chosen changes nothing.
                        if (item.getKeyValue().equals(selectedGrade)) {
                            return;
                        }
                        // The old highlight is cleared before the new view is recorded, so at most
                        // one view per grid is tracked as selected.
                        clearGradeSelection();
                        selectedGradeView = nameView;
                        selectedGrade = item.getKeyValue();
                    } else {
                        if (item.getKeyValue().equals(selectedSubject)) {
                            return;
                        }
                        clearSubjectSelection();
                        selectedSubjectView = nameView;
                        selectedSubject = item.getKeyValue();
                    }
                    nameView.setBackgroundResource(R.drawable.item_click);
                    nameView.setTextColor(Color.RED);
                    nameView.setText(item.getItemName());

                }
            });
            // On the first bind of the row matching the saved key, that row is highlighted and
            // recorded, so a later tap can clear it.
            if (isGrade & pendingInitialSelect) {
                if (item.getKeyValue().equals(selectedGrade)) {
                    nameView.setBackgroundResource(R.drawable.item_click);
                    nameView.setTextColor(Color.RED);
                    selectedGradeView = nameView;
                    pendingInitialSelect = false;
                }
            }
            if (!isGrade & pendingInitialSelect) {
                if (item.getKeyValue().equals(selectedSubject)) {
                    nameView.setBackgroundResource(R.drawable.item_click);
                    nameView.setTextColor(Color.RED);
                    selectedSubjectView = nameView;
                    pendingInitialSelect = false;
                }
            }
            return v;
        }
    }
}
