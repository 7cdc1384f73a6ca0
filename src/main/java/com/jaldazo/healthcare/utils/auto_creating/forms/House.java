/*
 * Computes an 11-vertex outline scaled by one eighth of the picture side: a triangular top over a
 * rectangular body with a rectangular notch cut up from the bottom edge, listed in order once
 * around; getInternalPolygon holds nulls until obtainParametersAndCalculateView has run.
 */
package com.jaldazo.healthcare.utils.auto_creating.forms;

import android.content.res.Resources;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.geometry.point;

public class House implements ISegmentsProvider {
    private point[] polygon = new point[11];

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public void obtainParametersAndCalculateView(Resources res)
    {
        float pictureSide = res.getDimension(R.dimen.picture_side);

        int radius = (int)(pictureSide/8.0f);

        point pt1 = new point((float)(pictureSide/2.0f), (float)(radius));
        point pt2 = new point(radius, pt1.y()+2.0f*pictureSide/5.5);
        point pt5 = new point((float)(pictureSide-radius), pt2.y());
        point pt3 = new point(pt2.x()+radius, pt2.y());
        point pt4 = new point(pt5.x()-radius, pt2.y());
        // The y here is pt5's x, i.e. side minus radius; for a side of 800 this gives apex
        // (400,100), body corners (200,700) and (600,700), and a notch from x 320 to 480 reaching
        // up to y 500.
        point pt6 = new point(pt3.x(), pt5.x());
        point pt7 = new point(pt4.x(), pt6.y());
        point pt8 = new point(pt6.x()+radius*1.2, pt6.y());
        point pt9 = new point(pt7.x()-radius*1.2, pt6.y());
        point pt10 = new point(pt8.x(), pt8.y()-2*radius);
        point pt11 = new point(pt9.x(), pt8.y()-2*radius);

        polygon[0] = pt1;
        polygon[1] = pt2;
        polygon[2] = pt3;
        polygon[3] = pt6;
        polygon[4] = pt8;
        polygon[5] = pt10;
        polygon[6] = pt11;
        polygon[7] = pt9;
        polygon[8] = pt7;
        polygon[9] = pt4;
        polygon[10] = pt5;
    }
    public point[][] getFullPath() {return null;}
    public point[] getInternalPolygon(){return polygon;}
}
