/*
 * A custom view that draws a shape as a band of small quadrilateral cells on an offscreen bitmap
 * and lets the user trace it with a finger. Each cell the touch passes over is coloured green.
 * setSegmentsProvider builds the geometry. It takes the provider's two-sided path, or derives an
 * outer polygon from an inner one and subdivides each edge. It then pulls each pair of bounds
 * inward to get the drawn cells and buckets the cells into rows by vertical extent. onTouchEvent
 * samples each move, tests only the cells in the sample's row, and reports the drawn share to a
 * listener. Above 85 percent on lift, a timer blinks the cells still left; the timer exists only
 * between attach and detach.
 */
package com.jaldazo.healthcare.utils.auto_creating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.forms.House;
import com.jaldazo.healthcare.utils.geometry.point;
import com.jaldazo.healthcare.utils.geometry.quadrilateral;
import com.jaldazo.healthcare.utils.geometry.vector;

import java.util.Timer;
import java.util.TimerTask;

public class AutoFormsCreatingView extends View implements IDrawableForm
{
	/**
	 * onTouchEvent steps t from 0 to 3, so dividing by 3 samples each move at 0, 1/3, 2/3 and its
	 * end point.
	 */
	private static final double SAMPLE_DIVISOR = 3.;
	
	/**
	 * Pixel sizes read from dimension resources in setSegmentsProvider; RECTANGLE_HEIGHT is also
	 * the height of each row bucket.
	 */
	private float RECTANGLE_HEIGHT, PICTURE_SIDE, RECTANGLE_WIDTH; 
	
	private Paint mPaint = new Paint();
	private Canvas mCanvas = new Canvas();
	private Bitmap mBitmap;
	/**
	 * Row k holds every cell whose vertical extent overlaps the band from k*RECTANGLE_HEIGHT to
	 * (k+1)*RECTANGLE_HEIGHT, so one cell can sit in several rows.
	 */
	private LimitedForwardList<quadrilateral> mRectanglesList;
	/**
	 * Last touch point of the current gesture; null between gestures, which makes the first event
	 * of a gesture draw nothing.
	 */
	private point previous;
	// Runs only while the view is attached: its thread ends when the view leaves the window.
	private Timer mTimer;
	private TimerTask mBlinkingTask;
	private boolean isBlinking;
	private long startTime, mTotalDuration;
	private Paint mBlinkingPaint = new Paint(); 
	/**
	 * Cell areas summed for getCurrentPercent: the total over all cells and the part already
	 * traced.
	 */
	private double mDrawnSquare, mTotalSquare;
	private int mTotalCount, mDrawnCount;
	private IDrawingListener mDrawingListener;
	private ISegmentsProvider mSegmentsProvider;
	
	@Override
	public long getTotalDuration()
	{
		return mTotalDuration;
	}
	
	public void setDrawingListener(IDrawingListener drawingListener)
	{
		this.mDrawingListener = drawingListener;
	}
	
	@Override
	public String getFormName()
	{
		return mSegmentsProvider.getName();
	}
	
	/**
	 * Must run before any touch event or blink, since both read mRectanglesList. If the provider
	 * gives neither a full path nor an inner polygon, it returns after resetting, with no cells
	 * built.
	 */
	public void setSegmentsProvider(ISegmentsProvider segmentsProvider){
		stopBlinking();
		this.mSegmentsProvider = segmentsProvider;
		mTotalCount=mDrawnCount=0;
		mTotalSquare=mDrawnSquare=mTotalDuration=0;
		Resources resources = getResources();
		PICTURE_SIDE = resources.getDimension(R.dimen.picture_side);
		RECTANGLE_WIDTH = resources.getDimension(R.dimen.rectangle_width);
		RECTANGLE_HEIGHT = resources.getDimension(R.dimen.rectangle_height);

		// The bitmap is made before any geometry so that drawTouchPath and drawAll have a canvas
		// to paint on.
		createAndSetBitmap();
		mSegmentsProvider.obtainParametersAndCalculateView(resources);
		
		point inner[][];
		// A non-null full path is used as given; otherwise the inner polygon gets an outer partner
		// offset by RECTANGLE_WIDTH and is subdivided below.
		boolean isOneSide = (inner = mSegmentsProvider.getFullPath()) == null;
		if(isOneSide){
			inner = new point[2][];
			if((inner[0] = mSegmentsProvider.getInternalPolygon()) == null)
				return;
			inner[1] = getExternalPolygon(inner[0]);
		}
		if(isInEditMode())
			drawTouchPath(inner);
		
		if(isOneSide)
			inner = generateFullTouchPath(inner[0], inner[1]);
		
		// Each cell pairs its pulled-in drawing corners with the matching touch-path corners.
		mRectanglesList = separateByY(generateDrawPath(inner), inner);
		drawAll(mRectanglesList);
	}
	
	public AutoFormsCreatingView(final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);
		
		mBlinkingPaint.setStyle(Paint.Style.FILL);
		
		// In the layout editor a House form is set so the preview shows a shape.
		if(isInEditMode())
		{
			setSegmentsProvider(new House());
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mTimer = new Timer();
		// A form left blinking blinks again when its page comes back.
		if(isBlinking && getCurrentPercent()>85)
			setBlink();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mTimer.cancel();
	}
	
	@Override
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	
	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}
	
	private void createAndSetBitmap()
	{
		// A square of side PICTURE_SIDE; onDraw copies it to the view at the origin.
		mBitmap = Bitmap.createBitmap((int) PICTURE_SIDE, (int) PICTURE_SIDE, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		invalidate();
	}
	
	/**
	 * Turns (x, y) into (-y, x), a quarter turn, so (1, 0) becomes (0, 1).
	 */
	private vector getBackPerpendicular(final vector v)
	{
		return new vector(new double[]{-v.y(), v.x()});
	}
	
	/**
	 * For each inner edge p2 to p3 and its outer edge q2 to q3, it clips the stretch of the inner
	 * edge to where both strips overlap. It then places evenly spaced points along that stretch,
	 * each paired with its foot on the outer edge. Slots past the last written pair stay null and
	 * later stages skip them. The loop runs PointCount+1 times, so the first edge is visited again
	 * at the end.
	 */
	private point[][] generateFullTouchPath(final point[] inner, final point[] out)
	{
		int PointCount = inner.length;
		point[][] result = new point[2][220];
		point p1 = inner[0], p2 = inner[1], q2 = out[1], p3, p4, q3, t3, t4, startLimit, endLimit;
		point startCandidates[], endCandidates[];
		vector v1, v2;
		double startProjections[], endProjections[];
		double startProjection, endProjection, nStep, tempDouble, stretchLength;
		int step = 0;
		int resultIndex = 0;
		
		do{
			p3 = inner[(step+2)%PointCount];
			p4 = inner[(step+3)%PointCount];
			q3 = out[(step+2)%PointCount];
			// t3 and t4 are where the neighbouring inner edges cross the outer edge line.
			t3 = point.getCrossingPoint(p1, p2, q2, q3);
			t4 = point.getCrossingPoint(p3, p4, q2, q3);
			
			startCandidates = new point[]{p2, q2, t3};
			endCandidates = new point[]{p3, q3, t4};
			
			v1 = new vector(p2, p3);
			
			// Positions are measured from p2 along the edge, so p2 itself is 0 and p3 is the edge
			// length.
			startProjections = new double[]{0, new vector(p2, q2).getProjLengthOn(v1), new vector(p2, t3).getProjLengthOn(v1)};
			endProjections = new double[]{new vector(p2, p3).getProjLengthOn(v1), new vector(p2, q3).getProjLengthOn(v1),
					new vector(p2, t4).getProjLengthOn(v1)};
			
			// farthest of the starting candidates along the edge
			startProjection = startProjections[0];
			startLimit = startCandidates[0];
			for(int i=1;i<3;++i)
				if(startProjections[i]>startProjection)
				{
					startProjection = startProjections[i];
					startLimit = startCandidates[i];
				}
			// nearest of the ending candidates along the edge
			endProjection = endProjections[0];
			endLimit = endCandidates[0];
			for(int i=1;i<3;++i)
				if(endProjections[i]<endProjection)
				{
					endProjection = endProjections[i];
					endLimit = endCandidates[i];
				}
			
			// The chosen limits are projected back onto the inner edge line to give the stretch
			// ends.
			t3 = p2.getSumWith(new vector(p2, startLimit).getProjectionOn(v1), 1);
			t4 = p2.getSumWith(new vector(p2, endLimit).getProjectionOn(v1), 1);
			
			v1 = new vector(t3, t4);
			v2 = new vector(q2, q3);
			stretchLength = v1.norm();
			// The number of subdivisions along the edge; a length of 100 with height 30 gives 3,
			// placing points at 0, 1/3, 2/3 and 1. A stretch shorter than one row still gives 1.
			nStep = Math.max(1, (int) (stretchLength / RECTANGLE_HEIGHT));
			
			result[0][resultIndex] = p2;
			result[1][resultIndex] = q2;
			for(int i=0;i<nStep+1;++i){
				tempDouble = (double)i / nStep;
				point tPoint = t3.getSumWith(v1, tempDouble);
				result[0][resultIndex] = tPoint;
				// The outer partner is the foot of the perpendicular from the sample onto the
				// outer edge line.
				result[1][resultIndex] = q2.getSumWith(new vector(q2, tPoint).getProjectionOn(v2), 1);
				++resultIndex;
			}
			
			result[0][resultIndex] = p3;
			result[1][resultIndex] = q3;
			++resultIndex;
			
			p1 = p2;
			p2 = p3;
			q2 = q3;
		}while(++step<PointCount+1);
		
		return result;
	}
	
	/**
	 * Moves each bound 20% of the way toward its partner. A pair 10 px apart gives points 2 px in
	 * from each end, 6 px apart. Null pairs stay null.
	 */
	private point[][] generateDrawPath(final point[][] touchPath)
	{
		final point result[][] = new point[2][touchPath[0].length];
		point p1, p2;
		vector v;
		
		for(int i=0;i<touchPath[0].length;++i)
		{
			p1 = touchPath[0][i];
			p2 = touchPath[1][i];
			if(p1 != null && p2 != null)
			{
				v = new vector(p1, p2);
				v.multiplyBy(0.2);
				result[0][i] = p1.getSumWith(v, 1);
				result[1][i] = p2.getSumWith(v, -1);
			}
		}
		
		return result;
	}
	
	/**
	 * Shifts each inner edge line sideways by RECTANGLE_WIDTH and intersects consecutive shifted
	 * lines. The corner at vertex i+1 comes from edges i to i+1 and i+1 to i+2, so index 0 is
	 * filled on the last pass.
	 */
	private point[] getExternalPolygon(final point[] internalPolygon)
	{
		final int PLength = internalPolygon.length;
		point[] externalPolygon = new point[PLength];
		point P1, P2, P3, Pnear1, Pnear2, Pfar1, Pfar2;
		
		P1 = internalPolygon[0];
		P2 = internalPolygon[1];
		
		vector v1 = new vector(P1, P2);
		Pnear1 = getNearPoint(P1, v1);
		Pfar1 = Pnear1.getSumWith(v1, 1);
		
		for(int i=0;i<PLength;++i)
		{
			P3 = internalPolygon[(i+2)%PLength];
			
			vector v2 = new vector(P2, P3);
			Pnear2 = getNearPoint(P2, v2);
			Pfar2 = Pnear2.getSumWith(v2, 1);
			
			externalPolygon[(i+1)%PLength] = point.getCrossingPoint(Pnear1, Pfar1, Pnear2, Pfar2);
			
			Pnear1 = Pnear2;
			Pfar1 = Pfar2;
			P2 = P3;
		}
		return externalPolygon;
	}
	
	/**
	 * Fills the strip between each pair of bounds and the next one in yellow, wrapping from the
	 * last pair back to the first.
	 */
	private void drawTouchPath(final point[][] touchPathBounds)
	{
		setPaint(Paint.Style.FILL, Color.YELLOW, 0);
		Path path = new Path();
		
		for(int i=0;i<touchPathBounds[0].length;++i)
		{
			int i2 = (i + 1) % touchPathBounds[0].length;
			if(touchPathBounds[0][i] != null && touchPathBounds[1][i] != null && touchPathBounds[0][i2] != null && touchPathBounds[1][i2] != null)
			{
				path.moveTo((float) touchPathBounds[0][i].x(), (float) touchPathBounds[0][i].y());
				path.lineTo((float) touchPathBounds[1][i].x(), (float) touchPathBounds[1][i].y());
				path.lineTo((float) touchPathBounds[1][i2].x(), (float) touchPathBounds[1][i2].y());
				path.lineTo((float) touchPathBounds[0][i2].x(), (float) touchPathBounds[0][i2].y());
				path.close();
				mCanvas.drawPath(path, mPaint);
				path.reset();
			}
		}
	}
	
	private LimitedForwardList<quadrilateral> separateByY(final point[][] drawPath, point[][] touchPath)
	{
		// Rows number PICTURE_SIDE / RECTANGLE_HEIGHT, rounded down, with up to 200 cells each;
		// add quietly refuses cells past a full row or past the last row.
		LimitedForwardList<quadrilateral> result = new LimitedForwardList<quadrilateral>(new quadrilateral[(int) (PICTURE_SIDE / RECTANGLE_HEIGHT)][200]);
		quadrilateral quad;
		double tMax, tMin; 
		
		for(int i=0;i<drawPath[0].length;++i)
		{
			if(drawPath[0][i] == null || drawPath[1][i] == null)
				continue;
			// A cell spans pair i-1 and pair i, so pair 0 only opens the first cell.
			if(i > 0)
			{
				quad = new quadrilateral(new point[]{drawPath[0][i], drawPath[1][i], drawPath[1][i-1], drawPath[0][i-1]},
						new point[]{touchPath[0][i], touchPath[1][i], touchPath[1][i-1], touchPath[0][i-1]});
				mTotalSquare += quad.getSquare();
				mTotalCount++;
				tMax = quad.getTop();
				tMin = quad.getBottom();
				// With top 25, bottom 70 and height 30, k runs over rows 0, 1 and 2.
				for(int k = (int)(tMax / RECTANGLE_HEIGHT); k < (int)(tMin / RECTANGLE_HEIGHT) + 1; ++k)
					result.add(k, quad);
			}
		}
		return result;
	}
	
	/**
	 * Outlines in the editor, grey fill otherwise; cells with isShown set are left as they are.
	 */
	private void drawAll(LimitedForwardList<quadrilateral> fromList)
	{
		if(this.isInEditMode())
			setPaint(Paint.Style.STROKE, Color.BLACK, 2);
		else
			setPaint(Paint.Style.FILL, Color.LTGRAY, 0);
		for(quadrilateral[] row : fromList.getContent())
			if(row != null)
				for(quadrilateral quad : row)
					if(quad != null && !quad.isShown)
						quad.draw(mCanvas, mPaint);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		super.onTouchEvent(event);
		
		point P = new point(new float[]{event.getX(), event.getY(), });
		point v;
		
		if(previous != null)
		{			
			// The move since the previous event, sampled below so fast swipes still hit the cells
			// in between.
			v = P.getSubtractionBy(previous, 1);
			for(double t = 0; t < 4; ++t)
			{
				point S = previous.getSumWith(v, t / SAMPLE_DIVISOR);
				
				int yNumber = (int) (S.y() / RECTANGLE_HEIGHT );
				
				if(yNumber >= 0 && yNumber < mRectanglesList.getFullLength())
				{
					final int len = mRectanglesList.getRowLength(yNumber);
					for(int i = 0; i < len; ++i)
					{
						quadrilateral q = mRectanglesList.get(yNumber, i);
						// Cells already drawn are skipped so each adds its area and count only
						// once.
						if(q == null || q.isDrawn)
							continue;
						
						if(S.isInside(q))
						{
							setPaint(Paint.Style.FILL, Color.GREEN, 2);
							q.draw(mCanvas, mPaint);
							q.isDrawn = true;
							mDrawnSquare += q.getSquare();
							mDrawnCount++;
							if(mDrawingListener!=null)
								mDrawingListener.onDrawnSquareChanged(getCurrentPercent());
						}
					}
				}
			}
			
			setPaint(Paint.Style.STROKE, Color.BLACK, 3);
			// The trace line is drawn after the cells so it stays on top of them.
			mCanvas.drawLine((float) previous.x(), (float) previous.y(),
					(float) P.x(), (float) P.y(), mPaint);
			
			invalidate();
		}
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_UP:
				// Duration adds up over gestures, each timed from down to up.
				mTotalDuration += System.currentTimeMillis()-startTime;
				previous = null;
				if(getCurrentPercent()>85)
					setBlink();
				break;
			case MotionEvent.ACTION_DOWN:
				startTime = System.currentTimeMillis();
				previous = P;
				isBlinking = false;
				stopBlinking();
				break;
			default:
				previous.accept(P);
		}
		
		return true;
	}
	
	/**
	 * Paints the remaining cells grey once so no red frame is left, then cancels the task.
	 */
	private void stopBlinking()
	{
		if(mBlinkingTask!=null)
		{
			drawBlink(true);
			postInvalidate();
			mBlinkingTask.cancel();
		}
	}
	
	private void setPaint(Paint.Style style, int color, int width)
	{
		mPaint.setStyle(style);
		mPaint.setStrokeWidth(width);
		mPaint.setColor(color);
	}
	
	private point getNearPoint(final point P, final vector v)
	{
		vector perpendicular = getBackPerpendicular(v);
		// Scales the perpendicular to length RECTANGLE_WIDTH.
		perpendicular.multiplyBy(RECTANGLE_WIDTH / perpendicular.norm());
		return P.getSumWith(perpendicular, 1);
	}
	
	@Override
	public int getCurrentPercent(){
		// When every cell is drawn it gives exactly 100, which also covers a form with no cells.
		// Otherwise it rounds the area ratio, so 45 of 60 gives 75.
		return (mDrawnCount == mTotalCount) ? 
			100 : (int)Math.round((mDrawnSquare*100.)/mTotalSquare);
	}
	
	private void setBlink()
	{
		isBlinking=true;
		// First frame after one second, then one every second. The task runs on the timer thread,
		// hence postInvalidate, and draws nothing once isBlinking is false, even before cancel.
		mTimer.schedule(mBlinkingTask = new TimerTask()
		{
			private boolean isOdd;
			@Override
			public void run(){
				if(isBlinking){
					// isOdd starts false, so the first frame is red.
					drawBlink(isOdd);
					isOdd = !isOdd;
					postInvalidate();
				}
			}
		}, 1000, 1000);
	}
	
	private void drawBlink(final boolean isOdd)
	{
		mBlinkingPaint.setColor(isOdd ? Color.LTGRAY : Color.RED);
		for(quadrilateral[] row : mRectanglesList.getContent())
			if(row != null)
				for(quadrilateral quad : row)
					if(quad != null && quad.isShown && !quad.isDrawn)
						quad.draw(mCanvas, mBlinkingPaint);
	}
}
