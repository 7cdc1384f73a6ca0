/*
 * Computes a ten-vertex star outline: five tips on a circle of radius side/2.8 around (side/2,
 * 0.55·side), alternating with inner vertices where lines joining alternate tips cross;
 * getInternalPolygon holds nulls until obtainParametersAndCalculateView has run.
 */
package com.jaldazo.healthcare.utils.auto_creating.forms;

import android.content.res.Resources;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.vector;

public class Star implements ISegmentsProvider {
    private point[] polygon = new point[2*5];

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public void obtainParametersAndCalculateView(Resources res)
    {
        float pictureSide = res.getDimension(R.dimen.picture_side);

        point center = new point(pictureSide/2.0f, 0.55*pictureSide);
        double outerR = pictureSide/2.8;
        double ang = -90;
        for (int i=0; i < 10; i+=2)
        {
            polygon[i] = center.getSumWith(new vector(outerR * Math.cos(Math.toRadians(ang)),
                    outerR*Math.sin(Math.toRadians(ang))), 1);
            // Even slots get tips at -90, -162, ..., -378 degrees; the first sits at the centre's
            // x, one radius lower in y.
            ang -= 72;
        }
        polygon[1] = point.getCrossingPoint(polygon[0], polygon[4], polygon[2], polygon[8]);
        polygon[3] = point.getCrossingPoint(polygon[2], polygon[6], polygon[0], polygon[4]);
        polygon[5] = point.getCrossingPoint(polygon[4], polygon[8], polygon[2], polygon[6]);
        polygon[7] = point.getCrossingPoint(polygon[6], polygon[0], polygon[4], polygon[8]);
        polygon[9] = point.getCrossingPoint(polygon[8], polygon[2], polygon[6], polygon[0]);

        // Pushes each crossing 20% further from the centre, fattening the star; for a tip radius
        // of 100 the crossings sit about 38.2 out and end about 45.8 out.
        for (int i=1; i < 10; i+=2)
        {
            point crossingPt = polygon[i];
            polygon[i] = center.getSumWith(new vector(center, crossingPt), 1.2);
        }
    }
    public point[][] getFullPath() {return null;}
    public point[] getInternalPolygon(){return polygon;}
}
