/*
 * Computes the six vertices of a regular hexagon centred in the square picture, with a
 * circumradius of the picture side divided by 2.3; it offers only a polygon, and
 * getInternalPolygon holds nulls until obtainParametersAndCalculateView has run.
 */
package com.jaldazo.healthcare.utils.auto_creating.forms;

import android.content.res.Resources;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.vector;

public class Hexagon implements ISegmentsProvider {
    private point[] polygon = new point[6];

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public void obtainParametersAndCalculateView(Resources res)
    {
        float pictureSide = res.getDimension(R.dimen.picture_side);

        point center = new point((float)(pictureSide/2f), (float)(pictureSide/2f));
        double outerR = pictureSide/2.3;
        double ang = 0;
        for (int i=0; i < polygon.length; i++)
        {
            polygon[i] = center.getSumWith(new vector(outerR * Math.cos(Math.toRadians(ang)),
                    outerR*Math.sin(Math.toRadians(ang))), 1);
            // Vertices lie at 0, -60, ..., -300 degrees; for a side of 230 the first is (215,
            // 115).
            ang -= 60;
        }
    }
    public point[][] getFullPath() {return null;}
    public point[] getInternalPolygon(){return polygon;}
}
