package com.jaldazo.healthcare.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jaldazo.healthcare.R;

/**
 *
 * This view is responsible for displaying percent in circle bar with colors
 * {@link com.jaldazo.healthcare.R.color#green}
 * {@link com.jaldazo.healthcare.R.color#gray_light_middle}
 * {@link com.jaldazo.healthcare.R.color#bez}
 */
public class PercentRoundBar extends AppCompatImageView {

  private Paint mStrokePaint = new Paint(), mGrayPaint = new Paint();
  private int mPercent = 0;
  private Paint mBlackPaint = new Paint();
  private final int YELLOW;
  private final int GREEN;

  /**
   * getString on a color resource returns its value as text, which parseColor then reads; the lint
   * suppression covers this resource type mismatch.
   */
  @SuppressLint("ResourceType")
  public PercentRoundBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    mStrokePaint.setStyle(Paint.Style.STROKE);

    YELLOW = Color.parseColor(context.getString(R.color.bez));
    GREEN = Color.parseColor(context.getString(R.color.green));

    mGrayPaint.setColor(Color.parseColor(context.getString(R.color.gray_light_middle)));
    mGrayPaint.setStyle(Paint.Style.STROKE);
  }

  /**
   * @param percent percent showing in circle bar
   */
  public void setPercent(int percent) {
    mPercent = percent;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawPercent(canvas);
  }

  /**
   * @param canvas this method draw green/yellow ploted line for showing percent
   */
  private void drawPercent(final Canvas canvas) {
    final boolean isFull = mPercent == 100;
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    // The smaller half keeps the circle inside a non-square view.
    int radius = Math.min(centerX, centerY);
    int strokeWidth = radius / 5;
    // The stroke is centred on the path, so pulling in by half its width keeps the outer edge
    // inside the view. Example: for 200x200, radius 100, stroke 20, finalRadius 90.
    int finalRadius = radius - (strokeWidth / 2);

    mStrokePaint.setColor(isFull ? GREEN : YELLOW);
    mStrokePaint.setStrokeWidth(strokeWidth);
    Path path = new Path();

    // Starts at twelve o'clock; x uses sin and y subtracts cos, so angles run clockwise.
    float x = centerX, y = centerY - (finalRadius);
    path.moveTo(x, y);
    int i;
    // Integer division gives the last degree: 25 percent gives 90, drawing points 0 to 90
    // inclusive.
    for (i = 0; i <= mPercent * 360 / 100; i++) {
      x = (float) (centerX + finalRadius * Math.sin(Math.toRadians(i)));
      y = (float) (centerY - finalRadius * Math.cos(Math.toRadians(i)));
      path.lineTo(x, y);
    }

    canvas.drawPath(path, mStrokePaint);
    path.reset();
    // The gray arc starts at the last colored point, so the two arcs join without a gap.
    path.moveTo(x, y);

    mGrayPaint.setStrokeWidth(strokeWidth);
    for (; i <= 360; i++) {
      x = (float) (centerX + finalRadius * Math.sin(Math.toRadians(i)));
      y = (float) (centerY - finalRadius * Math.cos(Math.toRadians(i)));
      path.lineTo(x, y);
    }

    canvas.drawPath(path, mGrayPaint);

    // At 100 percent only the green ring is drawn, with no text.
    if (!isFull) drawPercentText(canvas, centerX, centerY, finalRadius);
    // Selected mirrors the full state, so a state-based image drawable can change with it.
    setSelected(isFull);
  }

  /**
   * @param canvas this method draw black text showing percent in circle
   * @param centerX is center by x of circle
   * @param centerY is center by y of circle
   * @param finalRadius is the radius of the middle line of the circle stroke
   */
  private void drawPercentText(Canvas canvas, int centerX, int centerY, int finalRadius) {
    int textSize = finalRadius * 2 / 3;
    mBlackPaint.setColor(Color.BLACK);
    mBlackPaint.setTextAlign(Paint.Align.CENTER);
    mBlackPaint.setTextSize(textSize);
    mBlackPaint.setTypeface(Typeface.DEFAULT);
    // Shifting the baseline down by 5/12 of the text size roughly centres the digits; with text
    // size 60 the shift is 25.
    canvas.drawText(mPercent + "%", centerX, centerY + (textSize * 5 / 12), mBlackPaint);
  }
}
