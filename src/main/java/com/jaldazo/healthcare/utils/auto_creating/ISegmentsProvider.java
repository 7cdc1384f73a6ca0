/*
 * Supplies a shape, after obtainParametersAndCalculateView: a two-row full path, or when that is
 * null a single inner polygon.
 */
package com.jaldazo.healthcare.utils.auto_creating;

import android.content.res.Resources;

import com.jaldazo.healthcare.utils.geometry.point;

public interface ISegmentsProvider
{
	void obtainParametersAndCalculateView(Resources resources);
	String getName();
	point[][] getFullPath();
	point[] getInternalPolygon();
}
