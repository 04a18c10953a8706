/*
 * Entry screen for the idiom games and levels. The two play buttons open IdomGuess with game_type
 * 0 or 1. The three level buttons open IdiomLevel with a numeric level from 1 to 3 and a matching
 * label.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.view.View;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_tuozhan)
public class ExpandActivity extends BaseActivity {
  @Event(R.id.normal_play)
  private void onPlayClick(View v) {
    startGame(0);
  }

  @Event(R.id.normal_play_two)
  private void onPlayTwoClick(View v) {
    startGame(1);
  }

  private void startGame(int gameType) {
    Intent intent = new Intent(this,IdomGuess.class);
    intent.putExtra("game_type", gameType);
    startActivity(intent);
  }

  @Event(R.id.back)
  private void onCloseClick(View v){
    finish();
  }
  @Event(R.id.beginner_level)
  private void onBeginnerLevelClick(View v) {
    startLevel(1, "初级");
  }

  @Event(R.id.intermediate_level)
  private void onIntermediateLevelClick(View v) {
    startLevel(2, "中级");
  }

  @Event(R.id.advanced_level)
  private void onAdvancedLevelClick(View v) {
    startLevel(3, "高级");
  }

  /**
   * Sends the level twice, as a number and as its label, for example 2 with 中级. Callers must keep
   * each number paired with its own label.
   */
  private void startLevel(int level, String levelStr) {
    Intent intent = new Intent(this,IdiomLevel.class);
    intent.putExtra("level", level);
    intent.putExtra("chengyu_difficulty_level", levelStr);
    startActivity(intent);
  }
}
