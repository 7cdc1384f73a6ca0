/*
 * Builds a band spiralling three turns out from the picture's centre as matching inner and outer
 * point sequences; both radii grow by the same step each degree, so the band width stays at the
 * starting outer radius. getFullPath holds nulls until obtainParametersAndCalculateView runs.
 */
package com.jaldazo.healthcare.utils.auto_creating.forms;

import android.content.res.Resources;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.vector;

public class Spiral implements ISegmentsProvider {
    /**
     * Row 0 is the inner edge and row 1 the outer; accepted points must stay within 220, since the
     * loop writes without a bound check.
     */
    private point[][] fullPath = new point[2][220];

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public void obtainParametersAndCalculateView(Resources res)
    {
        float pictureSide = res.getDimension(R.dimen.picture_side);
        float coordShift = res.getDimension(R.dimen.rectangle_height);
        float pointStep = res.getDimension(R.dimen.point_velocity);

        point center = new point(pictureSide/2, pictureSide/2);
        double initialR = res.getDimension(R.dimen.rectangle_width);
        double outerR = initialR;
        double innerR = 0;
        double ang = 45;
        int i = 0;
        // Angles 45 to 1125 give three full turns; after the last step the inner radius is 1081
        // times the point step, e.g. 216.2 for a step of 0.2.
        while (ang < 1126)
        {
            double radAng = Math.toRadians(ang);
            double cos = Math.cos(radAng);
            double sin = Math.sin(radAng);

            outerR += pointStep;
            innerR += pointStep;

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
