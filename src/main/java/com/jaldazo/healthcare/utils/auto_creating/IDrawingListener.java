/*
 * Receives the drawn share, from 0 to 100, after each newly drawn cell.
 */
package com.jaldazo.healthcare.utils.auto_creating;

public interface IDrawingListener{
	void onDrawnSquareChanged(int percentDrawn);
}
