/*
 * A traced form's name, bitmap, completion percent and time spent tracing.
 */
package com.jaldazo.healthcare.utils.auto_creating;

import android.graphics.Bitmap;

public interface IDrawableForm
{
	String getFormName();
	Bitmap getBitmap();
	int getCurrentPercent();
	long getTotalDuration();
}
