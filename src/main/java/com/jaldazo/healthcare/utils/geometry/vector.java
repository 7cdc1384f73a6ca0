/*
 * Represents a displacement; the two-point constructor gives pt2 minus pt1, so from (1,1) to (4,5)
 * is (3,4) with norm 5.
 */
package com.jaldazo.healthcare.utils.geometry;

public class vector extends abstractVector<vector> {
    protected vector newInstance(int dimension) {return new vector(dimension);}
    protected vector newInstance(double... coords) {return new vector(coords);}
    protected vector newInstance(float... coords) {return new vector(coords);}

    public vector(int dimension) {super(dimension);}
    public vector(double... coords) {super(coords);}
    public vector(float... coords) {super(coords);}
    public vector(point pt1, point pt2) {super(pt2.getSubtractionBy(pt1, 1).coordinates);}
}
