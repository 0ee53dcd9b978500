/*
 * Pins an activity to the orientation it is currently showing and later puts back the orientation
 * it had requested before. lockOrientation saves the current request and then applies a fixed
 * value built from the configuration and the display rotation. unlockOrientation applies the saved
 * value again. Both methods do nothing when the activity is null.
 */
package com.alririo.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class OrientationLocker {

    private Activity mActivity;
    private int mLastOrientation;
    /**
     * Starts false, so unlock does nothing until a lock has run. It is never set back to false
     * here.
     */
    private boolean isLocked;

    public OrientationLocker(Activity activity) {
        mActivity = activity;
    }

    public void lockOrientation() {
        if (mActivity != null) {
            // Saved before it is overwritten so unlock can restore the earlier request.
            mLastOrientation = mActivity.getRequestedOrientation();
            mActivity.setRequestedOrientation(getOrientation());
            isLocked = true;
        }
    }

    public void unlockOrientation() {
        if (isLocked && mActivity != null) {
            mActivity.setRequestedOrientation(mLastOrientation);
        }
    }

    // Maps the current configuration and display rotation to a fixed requested orientation.
    private int getOrientation() {
        // Also the result when the configuration reports neither portrait nor landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        int rotation = getRotation();
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a rotation of 90 or 180 gives reverse portrait; 0 or 270 keep portrait.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, a rotation of 0 or 90 gives landscape; 180 or 270 give reverse
            // landscape.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return orientation;
    }

    private int getRotation() {
        return mActivity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
