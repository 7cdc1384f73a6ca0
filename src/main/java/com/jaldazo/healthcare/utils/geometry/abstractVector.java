/*
 * Holds a fixed-length array of double coordinates and supplies the arithmetic shared by point and
 * vector, with P as the concrete type returned by the copying operations. Methods named
 * get...With/By and getProjectionOn return a new instance built through newInstance and leave this
 * one unchanged, while accept, set, add, subtract, multiplyBy, normalize and reset change it in
 * place. The length and squared length are cached, and each in-place change clears that cache.
 */
package com.jaldazo.healthcare.utils.geometry;

public abstract class abstractVector<P extends abstractVector> {
    protected final double[] coordinates;
    private final int dimension;

    private static final int X = 0;
    private static final int Y = 1;
    private static final int Z = 2;

    /**
     * -1 marks a length not yet computed, since a real length is never negative; resetParameters
     * restores it.
     */
    private double norm_2 = -1;
    private double norm = -1;

    /**
     * A single int argument picks this constructor, so new point(5) is a zero point of dimension
     * 5, not a one-coordinate point.
     */
    protected abstractVector(int dimension)
    {
        this.dimension = dimension;
        coordinates = new double[this.dimension];
    }

    protected abstractVector(double... coords)
    {
        dimension = coords.length;
        coordinates = new double[this.dimension];
        accept(coords);
    }

    protected abstractVector(float... coords)
    {
        dimension = coords.length;
        coordinates = new double[this.dimension];
        accept(coords);
    }

    /**
     * Copies only as many values as both arrays hold: extra inputs are dropped and a shorter input
     * leaves the remaining coordinates as they were.
     */
    public final void accept(double... coords)
    {
        abstractVector.this.resetParameters();
        for (int i=0; i < coords.length && i < coordinates.length; i++)
        {
            coordinates[i] = coords[i];
        }
    }

    public final void accept(abstractVector<P> v)
    {
        accept(v.coordinates);
    }

    public final void accept(float... coords)
    {
        abstractVector.this.resetParameters();
        for (int i=0; i < coords.length && i < coordinates.length; i++)
        {
            coordinates[i] = coords[i];
        }
    }

    public void reset()
    {
        abstractVector.this.resetParameters();
        for (int i = 0; i < coordinates.length; i++)
        {
            coordinates[i] = 0;
        }
    }

    public final double x()
    {
        return get(X);
    }

    public final double y()
    {
        return get(Y);
    }

    public final double z()
    {
        return get(Z);
    }

    /**
     * Indexes at or past the dimension throw, so z() fails on a two-dimensional vector; a negative
     * index reaches the array and throws ArrayIndexOutOfBoundsException.
     */
    public final double get(int index)
    {
        if (index >= coordinates.length)
        {
            throw new IllegalArgumentException("Index "+index+" is out of bounds: the vector has "+coordinates.length+
                    " coordinates only! ");
        }
        return coordinates[index];
    }

    public final boolean setX(double val)
    {
        return set(X, val);
    }

    public final boolean setY(double val)
    {
        return set(Y, val);
    }

    public final boolean setZ(double val)
    {
        return set(Z, val);
    }

    /**
     * Unlike get, an index out of range is reported by returning false and leaves the vector
     * untouched.
     */
    public final boolean set(int index, double val)
    {
        if (index >= coordinates.length)
        {
            return false;
        }
        abstractVector.this.resetParameters();
        coordinates[index] = val;
        return true;
    }

    public final double norm_2()
    {
        if (norm_2 < 0)
        {
            norm_2 = getMultiplicationBy(this);
        }
        return norm_2;
    }

    public final double norm()
    {
        if (norm < 0)
        {
            norm = Math.sqrt(norm_2());
        }
        return norm;
    }

    /**
     * Divides by both lengths, so a zero-length argument gives NaN, which angleInRadians passes
     * through.
     */
    public static double cos(abstractVector a, abstractVector b)
    {
        return a.getMultiplicationBy(b)/a.norm()/b.norm();
    }

    /**
     * Dot product over the shorter of the two dimensions, so a 3-D vector times a 2-D one ignores
     * the third coordinate.
     */
    public final double getMultiplicationBy(abstractVector v)
    {
        double s = 0;
        for (int i = 0; i < coordinates.length && i < v.coordinates.length; i++)
        {
            s += coordinates[i] * v.coordinates[i];
        }
        return s;
    }

    public static double angleInRadians(abstractVector a, abstractVector b)
    {
        return Math.acos(cos(a, b));
    }

    public static double angleInDegrees(abstractVector a, abstractVector b)
    {
        return Math.toDegrees(angleInRadians(a, b));
    }

    /**
     * Signed length of this vector's shadow on axis: positive when they point within 90 degrees of
     * each other, negative beyond.
     */
    public final double getProjLengthOn(abstractVector axis)
    {
        return getMultiplicationBy(axis)/axis.norm();
    }

    /**
     * norm() is cached on the first pass and the loop does not reset it, so every coordinate is
     * divided by the same original length; the cached lengths are reset afterwards. A zero vector
     * yields NaN.
     */
    public final void normalize()
    {
        for (int i=0; i < coordinates.length; i++)
        {
            coordinates[i] /= norm();
        }
        abstractVector.this.resetParameters();
    }

    /**
     * Copies axis, scales it to unit length, then by the signed projection length; e.g. (3,4) on
     * axis (10,0) gives (3,0).
     */
    public final P getProjectionOn(abstractVector axis)
    {
        P NewV = newInstance(axis.coordinates);
        NewV.normalize();
        NewV.multiplyBy(getProjLengthOn(axis));
        return NewV;
    }

    public final P getSumWith(abstractVector val, double k)
    {
        P NewV = newInstance(coordinates);
        NewV.add(val, k);
        return NewV;
    }

    /**
     * Adds k times val in place over the shorter dimension; k of -1 subtracts.
     */
    public final void add(abstractVector val, double k)
    {
        abstractVector.this.resetParameters();
        for (int i=0; i < coordinates.length && i < val.coordinates.length; i++)
        {
            coordinates[i] += val.coordinates[i]*k;
        }
    }

    public P getSubtractionBy(abstractVector val, double k)
    {
        P NewV = newInstance(coordinates);
        NewV.subtract(val, k);
        return NewV;
    }

    public final void subtract(abstractVector val, double k)
    {
        abstractVector.this.resetParameters();
        add(val, -k);
    }

    public P getMultiplicationBy(double k)
    {
        P NewV = newInstance(coordinates);
        NewV.multiplyBy(k);
        return NewV;
    }

    public final void multiplyBy(double k)
    {
        abstractVector.this.resetParameters();
        for (int i=0; i < coordinates.length; i++)
        {
            coordinates[i] *= k;
        }
    }

    private void resetParameters()
    {
        norm=-1;
        norm_2 = -1;
    }

    /**
     * Prints the coordinates as floats, e.g. "(3.0, 4.0)".
     */
    @SuppressWarnings("boxing")
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (double val : coordinates)
        {
            if (sb.length() > 0)
            {
                sb.append(", ");
            }
            sb.append((float)val);
        }
        return '(' + sb.toString() +  ')';
    }

    protected abstract P newInstance(int dimension);
    protected abstract P newInstance(double... coords);
    protected abstract P newInstance(float... coords);
}
