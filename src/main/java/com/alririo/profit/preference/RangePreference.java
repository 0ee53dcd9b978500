package com.alririo.profit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class RangePreference {

    /**
     * Name of preference with view parameters.
     */
    private static final String PREFERENCE_NAME = "summary_view_mode";
    /**
     * Default view summary.
     */
    public static final int DEFAULT_VIEW_MODE = 2;
    /**
     * cost_view
     */
    private static final String COST_VIEW = "cost_view";
    /**
     * profit_view
     */
    private static final String PROFIT_VIEW = "profit_view";
    /**
     * report_view
     */
    private static final String REPORT_EXCEL_VIEW = "report_view";
    /**
     * Report Default active position.
     */
    public static final int REPORT_DEFAULT = 5;

    /**
     * @param activity activity
     * @return int
     */
    public static int getCostNavigationPosition(Activity activity){
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(COST_VIEW, DEFAULT_VIEW_MODE);
    }

    /**
     * @param activity activity
     * @return int
     */
    public static int getProfitNavigationPosition(Activity activity){
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(PROFIT_VIEW, DEFAULT_VIEW_MODE);
    }


    public static int getReportNavigationPosition(Activity activity){
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(REPORT_EXCEL_VIEW, REPORT_DEFAULT);
    }

    /**
     * @param activity activity
     * @param value value
     * @return boolean
     */
    public static boolean setCostNavigationPosition(Activity activity, int value){
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(COST_VIEW, value);
        return editor.commit();
    }

    /**
     * @param activity activity
     * @param value value
     * @return boolean
     */
    public static boolean setProfitNavigationPosition(Activity activity, int value){
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PROFIT_VIEW, value);
        return editor.commit();
    }

    /**
     * @param activity activity
     * @param value value
     * @return boolean
     */
    public static boolean setReportNavigationPosition(Activity activity, int value){
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(REPORT_EXCEL_VIEW, value);
        return editor.commit();
    }

}
