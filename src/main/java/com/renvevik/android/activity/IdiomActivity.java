/*
 * Runs one gateway of an idiom-chain game. It fetches the gateway's idioms and asks for them one
 * at a time. Each question shows the previous idiom's four characters and the current idiom's
 * first character, and the player taps characters from a pool grid to fill the remaining slots. A
 * 30-second countdown, driven by delayed handler messages, fails the question if it runs out.
 * answerWords is the shared state: pool taps insert into it, slot taps remove from it,
 * refreshAnswerSlots copies it into the slot grid, and checkAnswer reads it. Every outcome goes
 * through one result dialog that saves progress, restarts, continues or loads the next gateway.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.ChengYu;
import com.renvevik.android.entry.ChengYuWord;
import com.renvevik.android.utils.BookUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_chenyujielong)
public class IdiomActivity extends BaseActivity {
    private static final String TAG = "IdiomActivity";

    /**
     * Result codes passed to showResultDialog.
     */
    private static final int RESULT_SUCCESS = 0;
    /**
     * FAILED and CONTINUE both show the correct idiom and its meaning; FAILED offers a restart,
     * while CONTINUE (shown after a tip) moves to the next idiom; SUCCESS and FINISH save progress
     * and offer the next gateway.
     */
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_CONTINUE = 2;
    private static final int RESULT_FINISH = 3;

    /**
     * MSG_TICK is posted once a second while a question is open; MSG_NEXT opens the next idiom one
     * second after a right answer.
     */
    private static final int MSG_TICK = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_NEXT = 2;
    @ViewInject(R.id.tips)
    private Button tipsButton;
    @ViewInject(R.id.time_txt)
    private TextView timeText;
    @ViewInject(R.id.chengyu_level)
    private TextView levelText;
    @ViewInject(R.id.done_count)
    private TextView doneCountText;
    @ViewInject(R.id.choose_grid)
    private GridView chooseGrid;
    @ViewInject(R.id.answer_grid)
    private GridView answerGrid;
    /**
     * Idioms of the current gateway in server order; index 0 is only ever shown as the previous
     * idiom for the question at index 1.
     */
    private List<ChengYuWord> words;
    /**
     * Backing list of the slot grid (chooseGrid): answerWords padded with empty strings up to
     * slotCount.
     */
    private List<String> chooseItems;
    /**
     * Backing list of the character pool grid (answerGrid), one entry per character of the current
     * idiom's WORD_SELECTIONS.
     */
    private List<String> answerItems;
    private ChoiceAdapter chooseAdapter;
    private AnswerAdapter answerAdapter;

    /**
     * 被移除汉字在答案中的位置，下次选字时插入此处
     */
    private int insertPosition = Integer.MAX_VALUE;
    /**
     * Non-null while a result dialog is open; showResultDialog ignores calls until a dialog button
     * sets it back to null.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Index in words of the idiom being asked; every reset in this class sets it to 1, so the
     * first question follows words[0].
     */
    private int currentIndex = 1;
    /**
     * 记录已经隐藏了的汉字的位置及内容
     */
    private Map<String, View> hiddenViews;
    /**
     * Seconds left for the current question, shown as e.g. "30s".
     */
    private int countdown = 30;
    /**
     * 当前用户所选的汉字
     */
    private List<String> answerWords;
    /**
     * 提示次数
     */
    private int tipsLeft;
    /**
     * 8 when a previous idiom fills the first four slots, else 4; in both cases the idiom being
     * answered occupies the last four slots.
     */
    private int slotCount;
    private int gateway;
    private int difficultyLevel;
    /**
     * Taken from the intent; checkAnswer compares the solved count with it to choose FINISH over
     * SUCCESS.
     */
    private int gatewaySize;
    /**
     * Built with the no-argument constructor during activity creation, so it runs on the main
     * thread and may update views directly.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TICK:
                    // One tick per second: starting from 30, the 30th tick brings the count to 0.
                    countdown--;
                    if (countdown <= 0) {
                        // At zero the tick chain is not rescheduled and the question ends as a
                        // failure.
                        countdown = 0;
                        timerHandler.removeMessages(MSG_TICK);
                        showResultDialog(RESULT_FAILED);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    timeText.setText(countdown + "s");
                    break;
                // Handled the same as a countdown running out.
                case MSG_TIMEOUT:
                    showResultDialog(RESULT_FAILED);
                    break;
                case MSG_NEXT:
                    showNextQuestion();
                    break;
            }
        }
    };

    @Event(R.id.header_back)
    private void onBackClick(View view) {
        finish();
        // Cleared so that a result dialog can be built again if this instance is reused.
        dialogBuilder = null;
    }

    @Event(R.id.tips)
    private void onTipClick(View view) {
        // Each tip costs one of the three given per gateway; the button label shows the count
        // left, or just the word once none remain.
        if (tipsLeft > 0 && !words.isEmpty()) {
            tipsLeft--;
            if (tipsLeft <= 0) {
                tipsButton.setText("提示");
            } else {
                tipsButton.setText("提示(" + tipsLeft + ")");
            }
            // Builds the full solution for the slot grid: the previous idiom's characters followed
            // by the current idiom's, e.g. eight entries when both are shown; answerWords is left
            // as it was.
            List<String> items = new ArrayList<>();
            if (currentIndex > 0) {
                // No idiom is left to reveal once currentIndex has run past the list.
                if (currentIndex >= words.size()) return;
                ChengYuWord chengYuWord = words.get(currentIndex - 1);
                items.add(chengYuWord.getWORD_FIRST());
                for (int i = 0; i < chengYuWord.getWORD_LAST_THREE().length(); i++) {
                    items.add(String.valueOf(chengYuWord.getWORD_LAST_THREE().charAt(i)));
                }
            }
            items.add(words.get(currentIndex).getWORD_FIRST());
            String answerWords = words.get(currentIndex).getWORD_LAST_THREE();
            for (int i = 0; i < answerWords.length(); i++) {
                items.add(String.valueOf(answerWords.charAt(i)));
            }
            chooseItems.clear();
            chooseItems.addAll(items);
            chooseAdapter.notifyDataSetChanged();
            // On the last idiom the dialog is FINISH; otherwise CONTINUE, whose button advances
            // currentIndex to the next question.
            if (currentIndex == words.size() - 1) {
                showResultDialog(RESULT_FINISH);
            } else {
                showResultDialog(RESULT_CONTINUE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra defaults to 1 when the launching intent lacks it.
        difficultyLevel = intent.getIntExtra(IdiomLevel.EXTRA_DIFFICULTY_LEVEL, 1);
        gateway = intent.getIntExtra(IdiomLevel.EXTRA_GATEWAY, 1);
        gatewaySize = intent.getIntExtra(IdiomLevel.EXTRA_GATEWAY_SIZE, 1);
        // Adapters must exist before loading, because showNextQuestion notifies them as soon as
        // the data arrives.
        initAdapters();
        loadGameData();
    }

    private void loadGameData() {
        // Resets per-gateway state: three tips, an empty idiom list and no hidden pool cells.
        tipsLeft = 3;
        words = new ArrayList<>();
        hiddenViews = new HashMap<>();
        levelText.setText("第" + gateway + "关");
        tipsButton.setText("提示(3)");
        doneCountText.setText("");

        RequestParams params = new RequestParams("http://www.voicebook.example/appvoicebook/v2/getGameData");
        params.addBodyParameter("level", difficultyLevel + "");
        params.addBodyParameter("geteway", gateway + "");
        Log.d(TAG, "regedit:RequestParams " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    // The response body is decrypted first, then Gson maps the JSON into a ChengYu
                    // holding an error code and the idiom list.
                    String jsonStr = BookUtils.decryptJson(responseStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ChengYu>() {
                    }.getType();
                    ChengYu chengYu = gson.fromJson(jsonStr, type);
                    // Only error code 0 carries usable data; any other code leaves the board
                    // empty.
                    if (chengYu.getErrorCode() == 0) {
                        List<ChengYuWord> words = chengYu.getData();
                        for (ChengYuWord word : words) {
                            Log.d(TAG, "onSuccess: " + word.getWORD_FIRST() + word.getWORD_LAST_THREE());
                        }
                        if (words != null && words.size() > 0) {
                            // The local list shadows the field, so the explicit outer reference is
                            // needed to fill the activity's list.
                            IdiomActivity.this.words.addAll(words);
                            showNextQuestion();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Creates fresh lists on each call, so a new gateway starts with empty grids; each adapter
     * holds the same list object the activity edits, so changing a list and calling
     * notifyDataSetChanged redraws its grid.
     */
    private void initAdapters() {
        answerWords = new ArrayList<>();
        chooseItems = new ArrayList<>();
        answerItems = new ArrayList<>();
        chooseAdapter = new ChoiceAdapter(chooseItems);
        answerAdapter = new AnswerAdapter(answerItems);
        chooseGrid.setAdapter(chooseAdapter);
        answerGrid.setAdapter(answerAdapter);
        // A transparent selector suppresses the grid's default tap highlight.
        chooseGrid.setSelector(new ColorDrawable(0));
        answerGrid.setSelector(new ColorDrawable(0));
    }

    /**
     * When currentIndex equals the list size, every idiom has been answered and FINISH is shown.
     * Otherwise it resets the pool, fills the fixed characters, pads the slots, loads the pool and
     * restarts the countdown.
     */
    private void showNextQuestion() {
        if (currentIndex == words.size()) {
            showResultDialog(RESULT_FINISH);
        } else {
            // Pool cells hidden by the previous question are shown again before the map is
            // emptied; clearing first would leave them hidden.
            restoreHiddenItems();
            hiddenViews.clear();
            ChengYuWord chengYuWord = words.get(currentIndex);
            answerWords.clear();
            if (currentIndex > 0) {
                // Shows the solved count, e.g. currentIndex 3 gives "2", since answering started
                // at index 1.
                doneCountText.setText((currentIndex - 1) + "");
                ChengYuWord preChengYuWord = words.get(currentIndex - 1);
                answerWords.add(preChengYuWord.getWORD_FIRST());
                for (int i = 0; i < preChengYuWord.getWORD_LAST_THREE().length(); i++) {
                    answerWords.add(String.valueOf(preChengYuWord.getWORD_LAST_THREE().charAt(i)));
                }
                slotCount = 8;
            } else {
                slotCount = 4;
            }
            // The current idiom's first character is given, leaving three slots to fill: e.g. 5
            // known characters plus 3 empty slots out of 8.
            answerWords.add(chengYuWord.getWORD_FIRST());
            refreshAnswerSlots();
            String answerWords = chengYuWord.getWORD_SELECTIONS();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < answerWords.length(); i++) {
                items.add(String.valueOf(answerWords.charAt(i)));
            }
            answerItems.clear();
            answerItems.addAll(items);
            chooseAdapter.notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
            // Each new question gets a full 30 seconds.
            startCountdown();
        }
    }

    /**
     * 显示所有已经被选走的汉字
     */
    private void restoreHiddenItems() {
        for (Map.Entry<String, View> entry : hiddenViews.entrySet()) {
            Log.d(TAG, "showAllItem: " + entry.getValue());
            entry.getValue().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the slot grid from answerWords, e.g. with slotCount 8 and five characters it adds
     * three empty strings; a list already at slotCount gets no padding.
     */
    private void refreshAnswerSlots() {
        chooseItems.clear();
        chooseItems.addAll(answerWords);
        int addCounts = slotCount - chooseItems.size();
        if (addCounts > 0) {
            for (int i = 0; i < addCounts; i++) {
                chooseItems.add("");
            }
        }
        chooseAdapter.notifyDataSetChanged();
    }

    private void checkAnswer() {
        // The tick stops first so the countdown cannot raise a failure while the result is
        // pending.
        timerHandler.removeMessages(MSG_TICK);
        StringBuilder sb = new StringBuilder();
        // Reads the last four slots: indices 4 to 7 when slotCount is 8, or 0 to 3 when it is 4.
        for (int i = slotCount - 4; i < answerWords.size(); i++) {
            sb.append(answerWords.get(i));
        }
        ChengYuWord chengYuWord = words.get(currentIndex);
        if ((chengYuWord.getWORD_FIRST() + chengYuWord.getWORD_LAST_THREE()).equals(sb.toString().trim())) {
            Log.d(TAG, "check: right");
            currentIndex += 1;
            // A right answer on the last idiom ends the gateway; otherwise the next question opens
            // after one second, so the filled slots stay visible meanwhile.
            if (currentIndex == words.size()) {
                if (currentIndex == gatewaySize) {
                    showResultDialog(RESULT_FINISH);
                } else {
                    showResultDialog(RESULT_SUCCESS);
                }
            } else {
                timerHandler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
            }
        } else {
            showResultDialog(RESULT_FAILED);
            Log.d(TAG, "check: wrong");
        }
    }

    /**
     * Stores the highest cleared gateway per difficulty; e.g. difficulty 2 uses the key
     * "chengyu_difficulty_level2", the same key IdiomLevel reads to unlock cells. The value only
     * ever rises: replaying an older gateway changes nothing.
     */
    private void saveProgress() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String progressKey = IdiomLevel.EXTRA_DIFFICULTY_LEVEL + difficultyLevel;
        int level = prefs.getInt(progressKey, 0);
        Log.d(TAG, "saveProgress: mCurrentGeteWay=" + gateway);
        Log.d(TAG, "                      geteway=" + level);
        Log.d(TAG, "sav   mCurrentGeteWay>geteway=" + (gateway > level));
        if (gateway > level) {
            editor.putInt(progressKey, gateway);
            // commit writes synchronously, so the value is saved before the dialog returns.
            editor.commit();
        }
    }

    private void startCountdown() {
        countdown = 30;
        // Any pending tick is dropped first, so only one one-second chain runs at a time.
        timerHandler.removeMessages(MSG_TICK);
        timerHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * The gateway number is raised before loadGameData, so the request and the title both use the
     * new one.
     */
    private void advanceGateway() {
        currentIndex = 1;
        gateway += 1;
        initAdapters();
        loadGameData();
    }

    /**
     * 显示结果
     *
     * @param type 结果类型
     */
    public void showResultDialog(int type) {
        // Any dialog stops the countdown, even one that is ignored below.
        timerHandler.removeMessages(MSG_TICK);
        // A second call while a dialog is open does nothing, so the first result shown wins.
        if (dialogBuilder == null) {
            String title;
            dialogBuilder = new AlertDialog.Builder(this);
            if (type == RESULT_SUCCESS) {
                saveProgress();
                title = "闯关成功";
                dialogBuilder.setPositiveButton("下一关", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                advanceGateway();
                                dialog.dismiss();
                                dialogBuilder = null;
                            }
                        })
                        .setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                dialogBuilder = null;
                            }
                        });
            } else if (type == RESULT_FAILED) {
                // On failure currentIndex still points at the missed idiom, because checkAnswer
                // advances it only on a right answer.
                String msg = "正确答案：" + words.get(currentIndex).getWORD_FIRST()
                        + words.get(currentIndex).getWORD_LAST_THREE() + "\n[释义] ：" + words.get(currentIndex).getWORD_MEANS();
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restarts the same gateway from its first question, reusing the
                                // idioms already loaded.
                                currentIndex = 1;
                                showNextQuestion();
                                dialog.dismiss();
                                dialogBuilder = null;
                            }
                        })
                        .setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                dialogBuilder = null;
                            }
                        });
                title = "接龙失败";
            } else if (type == RESULT_FINISH) {
                saveProgress();
                title = "";
                dialogBuilder.setMessage("恭喜你完成关卡！");
                dialogBuilder.setPositiveButton("下一关", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentIndex = 1;
                                advanceGateway();
                                dialog.dismiss();
                                dialogBuilder = null;
                            }
                        })
                        .setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                                dialogBuilder = null;
                            }
                        });
            } else {
                String msg = "正确答案：" + words.get(currentIndex).getWORD_FIRST()
                        + words.get(currentIndex).getWORD_LAST_THREE() + "\n[释义] ：" + words.get(currentIndex).getWORD_MEANS();
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves past the idiom the tip revealed.
                        currentIndex += 1;
                        showNextQuestion();
                        dialog.dismiss();
                        dialogBuilder = null;
                    }
                });
                title = "提示";
            }
            // Not cancellable, so the only way out is a button, and each button resets
            // dialogBuilder; otherwise a dismissed dialog would block every later one.
            dialogBuilder.setCancelable(false);
            // Nothing is shown once the activity is finishing, since the window is going away.
            if (dialogBuilder != null && !isFinishing()) {
                dialogBuilder.setTitle(title).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen; held-key repeats fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            dialogBuilder = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the single text cell of an idiom grid item, bound by view injection.
     */
    class ChengYuViewHolder {
        @ViewInject(R.id.level_txt)
        TextView levelLabel;

        public ChengYuViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Adapter for the slot grid; tapping a filled editable slot returns its character to the pool.
     */
    private class ChoiceAdapter extends BaseAdapter {
        private List<String> items;

        private ChoiceAdapter(List<String> items) {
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
            // Cells are inflated once and reused through the holder tag, but the click listener is
            // replaced on every bind so it captures the current position and character.
            final String word = items.get(position);
            ChengYuViewHolder holder;
            View v;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) IdiomActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.chengyu_item, null);
                holder = new ChengYuViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ChengYuViewHolder) v.getTag();
            }
            holder.levelLabel.setText(word);
            final TextView label = holder.levelLabel;
            holder.levelLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions below slotCount - 3 hold the previous idiom and the given first
                    // character, so they cannot be removed; a slot already emptied holds nothing.
                    if (position >= (slotCount - 3) && !TextUtils.isEmpty(label.getText()) && answerWords != null && hiddenViews != null) {
                        // Takes the last matching index from the first editable slot on, e.g. with
                        // slotCount 8 and the character in slot 6, insertPosition becomes 6.
                        for (int i = slotCount - 3; i < answerWords.size(); i++) {
                            if (word.equals(answerWords.get(i))) {
                                insertPosition = i;
                            }
                        }
                        // A miss leaves insertPosition at its old value, which is clamped to the
                        // last index before removal.
                        if (insertPosition >= answerWords.size()) insertPosition = answerWords.size() - 1;
                        // The list shrinks by one, and the next pool pick is inserted at
                        // insertPosition to fill the gap.
                        answerWords.remove(insertPosition);
                        label.setText("");
                        // The plain key is tried before the "#" key, so the first hidden copy
                        // comes back first.
                        final View view = hiddenViews.get(word);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                            hiddenViews.remove(word);
                        } else {
                            final View hiddenView = hiddenViews.get(word + "#");
                            if (hiddenView != null) {
                                hiddenView.setVisibility(View.VISIBLE);
                                hiddenViews.remove(word + "#");
                            }
                        }
                    }
                }
            });
            return v;
        }
    }

    /**
     * Adapter for the character pool; tapping a cell moves its character into the answer slots.
     */
    private class AnswerAdapter extends BaseAdapter {
        private List<String> items;

        private AnswerAdapter(List<String> items) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final String word = items.get(position);
            ChengYuViewHolder holder;
            View v;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) IdiomActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.chengyu_item, null);
                holder = new ChengYuViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ChengYuViewHolder) v.getTag();
            }
            holder.levelLabel.setText(word);
            // The row is captured so this click can hide it.
            final View row = v;
            holder.levelLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full answer takes no more picks, while it waits for the next question.
                    if (answerWords.size() >= slotCount) {
                        return;
                    }
                    // A gap left by a removed slot is filled first, then the pending position is
                    // cleared.
                    if (insertPosition < slotCount) {
                        if (insertPosition >= answerWords.size()) {
                            answerWords.add(word);
                        } else {
                            answerWords.add(insertPosition, word);
                        }
                        insertPosition = Integer.MAX_VALUE;
                    } else {
                        answerWords.add(word);
                    }
                    refreshAnswerSlots();
                    // GONE hides the cell so each pooled character is used once until it is
                    // returned.
                    row.setVisibility(View.GONE);
                    final View view = hiddenViews.get(word);
                    // If this character is already hidden, the second copy goes under the "#" key;
                    // a third copy would replace that entry.
                    if (view == null) {
                        hiddenViews.put(word, row);
                    } else {
                        hiddenViews.put(word + "#", row);
                    }
                    // Filling the last slot triggers the check immediately.
                    if (answerWords.size() >= slotCount) {
                        Log.d(TAG, "onClick: check");
                        checkAnswer();
                    }
                }
            });
            return v;
        }
    }
}
