/*
 * Builds a ring as two matching point sequences, an inner and an outer circle around the picture's
 * centre, sized from dimension resources; obtainParametersAndCalculateView must run before
 * getFullPath holds anything but nulls.
 */
package com.jaldazo.healthcare.utils.auto_creating.forms;

import android.content.res.Resources;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.vector;

public class Circle implements ISegmentsProvider {
    /**
     * Row 0 holds inner-ring points and row 1 outer-ring points at the same angles; at most 361
     * slots are filled and the rest stay null.
     */
    private point[][] fullPath = new point[2][2000];

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public void obtainParametersAndCalculateView(Resources res)
    {
        float pictureSide = res.getDimension(R.dimen.picture_side);
        float coordShift = res.getDimension(R.dimen.rectangle_height);

        point center = new point((float)(pictureSide/2f), (float)(pictureSide/2f));
        double innerR = (double)(pictureSide/3f);
        double outerR = innerR + res.getDimension(R.dimen.rectangle_width);
        double ang = 0;
        int i = 0;
        // One-degree steps from 0 to 360; e.g. an outer radius of 180 and a spacing of 10 keep
        // roughly every fourth degree, since a 3-degree chord is only about 9.4.
        while (ang < 361)
        {
            double radAng = Math.toRadians(ang);
            double cos = Math.cos(radAng);
            double sin = Math.sin(radAng);

            point pt1 = new point((float)(center.x() + cos*outerR), (float)(center.y() + sin*outerR));
            // skip points that are too close to the previously accepted one
            if (i <= 0 ||
                    new vector(pt1, fullPath[1][i-1]).norm() >= coordShift)
            {
                fullPath[1][i] = pt1;
                fullPath[0][i] = new point((float)(center.x() + cos*innerR), (float)(center.y() + sin*innerR));
                i++;
            }
            ang += 1;
        }
    }
    public point[] getInternalPolygon(){return null;}
    public point[][] getFullPath() {return fullPath;}
}
