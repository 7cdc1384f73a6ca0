package com.jaldazo.healthcare.utils.geometry;

/**
 * A position treated as a vector, so it shares all vector arithmetic.
 */
public class point extends abstractVector<point> {
    protected point newInstance(int dimension) {return new point(dimension);}
    protected point newInstance(double... coords) {return new point(coords);}
    protected point newInstance(float... coords) {return new point(coords);}

    public point(int dimension) {super(dimension);}
    public point(double... coords) {super(coords);}
    public point(float... coords) {super(coords);}

    /**
     * Intersection of the infinite lines a1a2 and b1b2. The parts of a1b1 and a2b2 perpendicular
     * to b1b2 are the distances d1 and d2 of a1 and a2 from line b.
     */
    public static point getCrossingPoint(point a1, point a2,
                                           point b1, point b2)
    {
        vector a1a2 = new vector(a1, a2);
        vector b1b2 = new vector(b1, b2);
        vector a1b1 = new vector(a1, b1);
        vector a2b2 = new vector(a2, b2);
        a1b1.subtract(a1b1.getProjectionOn(b1b2), 1d);
        a2b2.subtract(a2b2.getProjectionOn(b1b2), 1d);

        // sign is +1 if a1 and a2 lie on the same side or one of them on line b, and -1 if on
        // opposite sides; a1 on line b gives rad -1 and the point a1. The result is
        // a1 + t*a1a2 with t = d1/(d1-d2) or d1/(d1+d2). Example: a1 (0,0), a2 (2,0), line x=1
        // gives rad -0.5 and the point (1,0). Parallel lines make d1 equal d2 on the same side, so
        // the division is by zero.
        int sign = a1b1.getMultiplicationBy(a2b2) < 0 ? -1 : 1;
        double rad = a2b2.norm()*sign/(a1b1.norm()-a2b2.norm()*sign);
        return a1.getSumWith(a1a2, 1d + rad);
    }

    /**
     * Same calculation, taking direction vectors instead of second points.
     */
    public static point getCrossingPoint(point a1, vector a1a2,
                                           point b1, vector b1b2)
    {
        point a2 = a1.getSumWith(a1a2, 1d);
        point b2 = b1.getSumWith(b1b2, 1d);
        vector a1b1 = new vector(a1, b1);
        vector a2b2 = new vector(a2, b2);
        a1b1.subtract(a1b1.getProjectionOn(b1b2), 1d);
        a2b2.subtract(a2b2.getProjectionOn(b1b2), 1d);

        int sign = a1b1.getMultiplicationBy(a2b2) < 0 ? -1 : 1;
        double rad = a2b2.norm()*sign/(a1b1.norm()-a2b2.norm()*sign);
        return a1.getSumWith(a1a2, 1d + rad);
    }

    public boolean isInside(quadrilateral rect)
    {
        // Bounds are inclusive; top is the smaller y.
        return rect.getLeft() <= this.x() && this.x() <= rect.getRight() &&
                rect.getTop() <= this.y() && this.y()<= rect.getBottom();
    }
}
