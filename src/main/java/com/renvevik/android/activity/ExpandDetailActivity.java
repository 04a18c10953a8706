/*
 * Level picker that opens IdiomLevel. Each of its three buttons sends a level number from 1 to 3
 * and the matching label, and the back button closes the screen.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.view.View;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_tuozhandetail)
public class ExpandDetailActivity extends BaseActivity {
  private static final String TAG = "ExpandDetailActivity";

  @Event(R.id.expand_beginner)
  private void onBeginnerClick(View v) {
    startLevel(1, "初级");
  }

  @Event(R.id.expand_intermediate)
  private void onIntermediateClick(View v) {
    startLevel(2, "中级");
  }

  @Event(R.id.expand_advanced)
  private void onAdvancedClick(View v) {
    startLevel(3, "高级");
  }

  @Event(R.id.back)
  private void onCloseClick(View v) {
    finish();
  }

  /**
   * Uses the same extra keys and number and label pairs as ExpandActivity.startLevel, so either
   * screen opens IdiomLevel with identical extras for a given level.
   */
  private void startLevel(int level, String chengyuLevelStr) {
    Intent intent = new Intent(ExpandDetailActivity.this, IdiomLevel.class);
    intent.putExtra("level", level);
    intent.putExtra("chengyu_difficulty_level", chengyuLevelStr);
    startActivity(intent);

  }
}
