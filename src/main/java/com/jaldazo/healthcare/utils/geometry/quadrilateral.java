/*
 * Wraps four points as a closed shape for drawing on an Android Canvas, area measurement and
 * bounding-box tests; the box comes from a separate point array and is fixed at construction,
 * while the drawn points stay the caller's array.
 */
package com.jaldazo.healthcare.utils.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class quadrilateral {
    private point[] pointsToDraw;
    /**
     * Boxed so that null means no point seen yet; if every limit point is null the getters throw
     * NullPointerException on unboxing.
     */
    private Double top;
    private Double bottom;
    private Double left;
    private Double right;
    private Double square;

    public boolean isShown = false;
    public boolean isDrawn = false;

    public quadrilateral(point[] pointsToDraw, point[] pointsForLimits)
    {
        this.pointsToDraw = pointsToDraw;
        obtainLimits(pointsForLimits);
    }

    public double getTop(){return top;}
    public double getBottom(){return bottom;}
    public double getLeft(){return left;}
    public double getRight(){return right;}

    private void obtainLimits(point[] points)
    {
        for(point pt: points)
        {
            if (pt != null)
            {
                if (top == null || top > pt.y())
                {
                    top = pt.y();
                }
                if (bottom == null || bottom < pt.y())
                {
                    bottom = pt.y();
                }
                if (left == null || left > pt.x())
                {
                    left = pt.x();
                }
                if (right == null || right < pt.x())
                {
                    right = pt.x();
                }
            }
        }
    }

    /**
     * Half of diagonal AC times the part of BD perpendicular to it, cached after the first call;
     * for (0,0),(2,0),(2,2),(0,2) that is 2.83 × 2.83 / 2 = 4.
     */
    public double getSquare()
    {
        if (square == null)
        {
            vector AC = new vector(pointsToDraw[0], pointsToDraw[2]);
            vector BD = new vector(pointsToDraw[1], pointsToDraw[3]);
            BD = BD.getSubtractionBy(BD.getProjectionOn(AC), 1);
            square = AC.norm()*BD.norm()/2;
        }
        return square;
    }

    /**
     * Joins the first four non-null entries in order and closes the path; the array needs at least
     * four elements, and only isShown is set.
     */
    public final void draw(Canvas canvas, Paint paint)
    {
        Path linearPath = new Path();
        boolean firstPoint = true;
        for (int i = 0; i < 4; i++)
        {
            point pt = pointsToDraw[i];
            if (pt != null)
            {
                if (firstPoint)
                {
                    linearPath.moveTo((float) pt.x(), (float) pt.y());
                    firstPoint = false;
                }
                else
                {
                    linearPath.lineTo((float) pt.x(), (float) pt.y());
                }
            }
        }
        linearPath.close();
        canvas.drawPath(linearPath, paint);

        isShown = true;
    }
}
