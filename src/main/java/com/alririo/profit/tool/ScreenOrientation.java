/*
 * Fixes an activity to the orientation it currently shows and can later hand rotation back to the
 * sensor. lockScreenOrientation combines the configuration's portrait or landscape value with the
 * display rotation to pick one of four ActivityInfo orientations. unlockScreenOrientation undoes
 * the lock by requesting sensor-driven orientation.
 */
package com.alririo.profit.tool;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class ScreenOrientation
{
    private static int getOrientation(Activity activity)
    {
        int rotation = getRotation(activity);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait, a rotation of 90 or 180 maps to reverse portrait; for example, rotation
            // 180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
            {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            else
            {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape, rotations 0 and 90 give normal landscape, while 180 or 270 give
            // reverse landscape.
            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
            {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            else
            {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        // Any other configuration value, such as undefined, falls back to plain portrait.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private static int getRotation(Activity activity)
    {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static void lockScreenOrientation(Activity activity)
    {
        activity.setRequestedOrientation(getOrientation(activity));
    }

    public static void unlockScreenOrientation(Activity activity)
    {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
