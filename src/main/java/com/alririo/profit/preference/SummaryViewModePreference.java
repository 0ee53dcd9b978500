/*
 * Reads and writes two integer navigation positions, one for a cost view and one for a profit
 * view, in a private shared-preferences file. Getters fall back to DEFAULT_VIEW_MODE (0) when
 * nothing is stored. Setters write synchronously and report success.
 */
package com.alririo.profit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SummaryViewModePreference {

  private static final String PREFERENCE_NAME = "summary_view_mode";
  private static final String COST_VIEW       = "cost_view";
  private static final String PROFIT_VIEW     = "profit_view";
  public static final int DEFAULT_VIEW_MODE   = 0;

  public static int getCostNavigationPosition(Activity activity) {
    return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
      .getInt(COST_VIEW, DEFAULT_VIEW_MODE);
  }

  public static int getProfitNavigationPosition(Activity activity) {
    return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
      .getInt(PROFIT_VIEW, DEFAULT_VIEW_MODE);
  }

  public static boolean setCostNavigationPosition(Activity activity, int position) {
    final SharedPreferences.Editor editor = activity
      .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
    editor.putInt(COST_VIEW, position);
    // commit() blocks until the value is written and returns false if the write fails, so callers
    // can check the result.
    return editor.commit();
  }

  public static boolean setProfitNavigationPosition(Activity activity, int position) {
    final SharedPreferences.Editor editor = activity
      .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
    editor.putInt(PROFIT_VIEW, position);
    return editor.commit();
  }

}
