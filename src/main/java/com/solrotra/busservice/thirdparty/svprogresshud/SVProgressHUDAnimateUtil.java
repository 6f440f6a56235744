package com.solrotra.busservice.thirdparty.svprogresshud;

import android.view.Gravity;

import com.solrotra.busservice.R;

/**
 * This class provides method to fetch correct animation resource based on type and gravity.
 */
public class SVProgressHUDAnimateUtil {
    /**
     * Returned for any gravity other than CENTER, TOP or BOTTOM.
     */
    private static final int INVALID = -1;

    /**
     * Fetch the animation resource.
     * @param gravity Gravity of the HUD.
     * @param isInAnimation Type of the animation.
     * @return Id of the animation resource
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId;
        switch (gravity) {
            case Gravity.CENTER:
                resId = isInAnimation ? R.anim.bus_svfade_in_center : R.anim.bus_svfade_out_center;
                break;
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.bus_svslide_in_bottom : R.anim.bus_svslide_out_bottom;
                break;
            case Gravity.TOP:
                resId = isInAnimation ? R.anim.bus_svslide_in_top : R.anim.bus_svslide_out_top;
                break;
            default:
                resId = INVALID;
                break;
        }
        return resId;
    }
}
