/*
 * Runs a guessing quiz in one of two modes chosen by an intent extra: mode 0 asks for a
 * four-character idiom in a four-column grid of inputs, and mode 1 asks for one character in a
 * single input. onCreate sets the mode, builds the input grid and then fetches the question list.
 * Once the decrypted response is parsed, its questions are appended to guesses and shown one by
 * one through questionIndex. The answers list is shared by the activity and its adapter: each
 * EditText writes into its slot, and submit joins the slots and compares them with the current
 * answer. Skip and the dialog's next button advance the index.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.GuessBase;
import com.renvevik.android.entry.GuessContent;
import com.renvevik.android.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_guess)
public class IdomGuess extends BaseActivity {
    private static final String TAG = "IdomGuess";
    public static final String GAME_TYPE_KEY="game_type";
    @ViewInject(R.id.title_guess)
    private TextView titleView;
    @ViewInject(R.id.guess_question)
    private TextView questionView;
    @ViewInject(R.id.choose_grid)
    private GridView choiceGrid;
    /**
     * Questions appended from the server; empty until the request succeeds, so the handlers below
     * check its size before indexing.
     */
    private List<GuessContent> guesses;
    /**
     * One string per input slot, shared by reference with GuessAdapter so that edits in the grid
     * and clears by resetAnswers are seen by both.
     */
    private List<String> answers;
    private GuessAdapter adapter;
    /**
     * Position in guesses; incremented by skip and by the dialog's next button, and wrapped to 0
     * by showCurrentQuestion.
     */
    private int questionIndex;
    private GuessContent currentQuestion;
    /**
     * Sent as mSize with the list request.
     */
    private int pageSize=1000;
    private int gameType;
    private String listUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to mode 0.
        gameType=getIntent().getIntExtra(GAME_TYPE_KEY,0);
        guesses = new ArrayList<>();
        answers = new ArrayList<>();
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) choiceGrid.getLayoutParams();
        int gridWidth=0;
        switch (gameType){
            case 0:
                listUrl="http://www.voicebook.example/appvoicebook/v2/getIdiomList";
                titleView.setText(getResources().getString(R.string.idom_guess));
                choiceGrid.setNumColumns(4);
                gridWidth=getResources().getDimensionPixelSize(R.dimen.guess_grid_with);
                break;
            case 1:
                listUrl="http://www.voicebook.example/appvoicebook/v2/getSingleChineseList";
                titleView.setText(getResources().getString(R.string.word_guess));
                choiceGrid.setNumColumns(1);
                gridWidth=getResources().getDimensionPixelSize(R.dimen.guess_with);
                break;
        }
        params.width =gridWidth;
        choiceGrid.setLayoutParams(params);
        // The adapter must exist before resetAnswers runs, since resetAnswers calls
        // notifyDataSetChanged on it.
        adapter = new GuessAdapter(answers);
        choiceGrid.setAdapter(adapter);
        resetAnswers(gameType);
        loadQuestions();

    }
    @Event(2131624094)
    private void onBackClick(View view){
        finish();
    }
    @Event(R.id.tip_show)
    private void onShowAnswerClick(View view){
        showResultDialog(false);
    }

    @Event(R.id.guess_skip)
    private void onSkipClick(View view){
        // Skipping past the last question wraps to the first through showCurrentQuestion.
        questionIndex++;
        showCurrentQuestion();
    }

    @Event(R.id.guess_submit)
    private void onSubmitClick(View view) {
        // Slots are joined in grid order, so four slots holding one character each form a
        // four-character string.
        StringBuilder answerBuilder = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            answerBuilder.append(answers.get(i));
        }
        // Before any question has been shown, this falls back to the entry at questionIndex, or
        // does nothing while the list is empty.
        if(currentQuestion==null){
            if(guesses==null||guesses.isEmpty()){
                return;
            }
            currentQuestion=guesses.get(questionIndex);
        }
        // Lengths are compared after trimming, so an answer of length 4 with only three filled
        // slots gives a joined length of 3 and a prompt to complete the answer rather than a
        // wrong-guess message.
        if(currentQuestion.getWORD_ANSWER().trim().length()!=answerBuilder.toString().trim().length()){
            Toast.makeText(this,"请输入完整答案哦~",Toast.LENGTH_LONG).show();
        }else if(currentQuestion.getWORD_ANSWER().equals(answerBuilder.toString())) {
            showResultDialog(true);
        }else{
            // A wrong guess clears every slot so the user starts over.
            resetAnswers(gameType);
            Toast.makeText(this,"猜错了",Toast.LENGTH_LONG).show();
        }

    }

    private void loadQuestions() {
        // Restart at the first question.
        questionIndex = 0;
        RequestParams params=new RequestParams(listUrl);
        params.addBodyParameter("mSize",pageSize+"");
        Log.d(TAG, "regedit:RequestParams "+params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                    handleResponse(result);
            }
            public void handleResponse(String result) {
                try {

                    // The response body is decrypted before it is parsed as JSON; any failure in
                    // decryption or parsing is caught below and only printed.
                    String dataJson = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +"+dataJson);
                    GuessBase guessBase=
                            new Gson().fromJson(dataJson, new TypeToken<GuessBase>() {}.getType());

                    // Questions are added only when errorCode is 0 and the list is non-empty; any
                    // other reply leaves the screen unchanged.
                    if(guessBase.getErrorCode()==0){
                        List<GuessContent> guessList=guessBase.getData();
                        if(guessList!=null&&guessList.size()>0){
                            guesses.addAll(guessList);
                            showCurrentQuestion();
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Rebuilds the slots in place rather than replacing the list, since the adapter holds the same
     * reference: four empty strings for mode 0, one for mode 1.
     */
    private void resetAnswers(int gameType) {
        answers.clear();
        switch (gameType){
            case 0:
                for (int i = 0; i < 4; i++) {
                    answers.add("");
                }
                break;
            case 1:
                answers.add("");
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private class GuessAdapter extends BaseAdapter {
        private List<String> answers;

        private GuessAdapter(List<String> answers) {
            this.answers = answers;
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String answer = answers.get(position);
            final EditHolder holder;
            if (convertView == null) {
                holder = new EditHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.guess_item, null);
                holder.editText = (EditText) convertView.findViewById(R.id.edit_guess_item);
                convertView.setTag(holder);
                // One watcher per EditText, writing into the slot the EditText shows now.
                holder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // Uses holder.position rather than the position at creation time, because
                        // a recycled view shows a different slot.
                        answers.set(holder.position, text);
                    }
                });
            } else {
                holder = (EditHolder) convertView.getTag();
            }
            // The position is set before setText, because setText fires afterTextChanged, which
            // must write back into the slot now being shown.
            holder.position = position;
            holder.editText.setText(answer);
            return convertView;
        }
    }

    class EditHolder {
        EditText editText;
        int position;
    }

    /**
     * Wraps past the end, so with 5 questions an index of 5 becomes 0, then clears the inputs and
     * shows the prompt.
     */
    private void showCurrentQuestion() {
        if (questionIndex >= guesses.size()) {
            questionIndex = 0;
        }
        resetAnswers(gameType);
        if (guesses.size() > questionIndex) {
            currentQuestion = guesses.get(questionIndex);
            questionView.setText(currentQuestion.getWORD_PROMPT());
        }
    }

    /**
     * Does nothing until a question has been shown. On success the message is a congratulation;
     * otherwise it lists the prompt, a newline and the answer. The dialog cannot be cancelled, so
     * the next button is the only way out, and that button advances to the following question.
     */
    public void showResultDialog(boolean isSuccess) {
        if(currentQuestion!=null) {
            if (guesses != null && !guesses.isEmpty() && guesses.size() > questionIndex) {
                currentQuestion = guesses.get(questionIndex);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                StringBuilder resultBuilder = new StringBuilder();
                if (isSuccess) {
                    resultBuilder.append("回答正确！");
                } else {
                    resultBuilder.append(currentQuestion.getWORD_PROMPT()).append("\n");
                    resultBuilder.append("谜底：");
                    resultBuilder.append(currentQuestion.getWORD_ANSWER());
                    dialogBuilder.setMessage(resultBuilder.toString());
                }
                dialogBuilder.setPositiveButton("下一题",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                questionIndex++;
                                showCurrentQuestion();
                                dialog.dismiss();
                            }
                        });

                dialogBuilder.setMessage(resultBuilder.toString());
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
            }
        }

    }
}
