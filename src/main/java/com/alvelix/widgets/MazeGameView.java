package com.alvelix.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MazeGameView extends View {
	
	// number of maze cells along the shorter side of the view
	public static int DIFFICULTY = 20 ; 
	
	private int sizeX;
	private int sizeY;
	private short[][] map;

	private int boxWid; 
	private int paddingVer;
	private int paddingHor;

	private int ballX;
	private int ballY;
	private int endX; 
	private int endY;

	private Paint backPaint;
	private Paint wallPaint;
	private Paint floorPaint;
	private Paint endPaint;
	private Paint ballPaint;
	private MazeGenerator gen;
	private Rect dirty = null;
	
	private Picture pict = new Picture();
	private float touchX;
	private float touchY;

	private final String TAG = "TrajectoryView";
	private MazeGameObserver obs;
	
	
	public MazeGameView(Context context) {
		super(context);
		initMazeView();
	}

	public MazeGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMazeView();
	}

	public MazeGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		initMazeView();		              
	}

	/**
	 * Initialize the view.
	 */
	private void initMazeView() {	 
		setHardwareAccelerated(this, false);
		
		gen = new MazeGenerator();
		
		setFocusable(true);

		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setColor(Color.argb(0, 0, 0, 0));
		backPaint.setStrokeWidth(1);
		backPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wallPaint.setColor(Color.rgb(0, 0, 0));
		wallPaint.setStrokeWidth(1);
		wallPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		floorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		floorPaint.setColor(Color.rgb(255, 255, 255));
		floorPaint.setStrokeWidth(1);
		floorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ballPaint.setColor(Color.BLUE);
		ballPaint.setStrokeWidth(2);
		ballPaint.setStyle(Paint.Style.FILL);

		endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		endPaint.setColor(Color.GREEN);
		endPaint.setStrokeWidth(1);
		endPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/**
	 * Measures the view and generates a maze that fits it.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Each measure pass generates a fresh maze, so any re-layout resets the ball and the end.
		int mw = measure(widthMeasureSpec);
		int mh = measure(heightMeasureSpec);

		// calculate our size and padding values
		int dim =  Math.min(mw,mh);
		// Example: 400x600 px with DIFFICULTY 20 gives boxWid 20, sizeX 21 and sizeY 31. The
		// shorter side must be at least DIFFICULTY px, or boxWid is 0 and the divisions below
		// throw.
		boxWid = dim / DIFFICULTY;  	
		// The +1 makes the grid one cell larger than fits. Padding then comes out negative (400 -
		// 21*20 = -20, halved to -10), which centres the overflow.
		sizeX = (mw / boxWid)+1; 
		sizeY = (mh / boxWid)+1; 
		paddingHor = (mw-sizeX*boxWid)/2;
		paddingVer = (mh-sizeY*boxWid)/2;

		// generate our runtime map object
		map = gen.getMaze(sizeX,sizeY);

		// take over the start and end positions of the maze
		endX = gen.getEndX();
		endY = gen.getEndY();
		ballX = gen.getBallX();
		ballY = gen.getBallY();


		// remember to set the dimensions
		setMeasuredDimension(mw, mh);

	}
	/**
	 * Return the measurement indicated in the given measure spec. If the spec
	 * asked to be UNSPECIFIED, default to 200 pixels. Use the UNSPECIFIED mode
	 * judiciously.
	 */
	private int measure(int measureSpec) {
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 200 if no bounds are specified.
			result = 200;
		} else {
			// Explicit size from the dispatched measure spec.
			result = specSize;
		}
		return result;
	}


	@SuppressLint("NewApi") 
	public static void setHardwareAccelerated(View view, boolean accelerated){
		// Layer types exist only from Honeycomb on; on older versions this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (accelerated) {
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	/**
	 * Called when the view should render its content.
	 */
	protected void onDraw(Canvas canvas) {  
	 
		Rect dirty = canvas.getClipBounds();
		drawField(canvas, dirty);
		drawBall(canvas);	
		canvas.save();
	}

	public void drawField(Canvas c, Rect r) {
		c.drawRect(r.left,r.top,r.right,r.bottom,backPaint);
		// Converts the clip rectangle to cell indices so only cells inside it are painted.
		int x0 = (r.left-paddingHor) / boxWid;
		int y0 = (r.top-paddingVer) / boxWid;
		int x1 = x0 + (r.right-r.left) / boxWid;
		int y1 = y0 + (r.bottom-r.top) / boxWid;
		// Limits the span to the grid's width and height.
		if (x1-x0 > sizeX-1) x1 = sizeX-1;
		if (y1-y0 > sizeY-1) y1 = sizeY-1;

		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				switch (map[x][y]) {
				case MazeGenerator.WALL: 
					c.drawRect(paddingHor+(boxWid*x),paddingVer+(boxWid*y),paddingHor+((x+1)*boxWid),paddingVer+((y+1)*boxWid),wallPaint);
					break;
				case MazeGenerator.END:
					c.drawRect(paddingHor+(boxWid*x),paddingVer+(boxWid*y),paddingHor+((x+1)*boxWid),paddingVer+((y+1)*boxWid),endPaint);
					break;
				default: 
					c.drawRect(paddingHor+(boxWid*x),paddingVer+(boxWid*y),paddingHor+((x+1)*boxWid),paddingVer+((y+1)*boxWid),floorPaint);
				} 
			}
		}
	}

	public void drawBall(Canvas c) {
		// The circle is centred in the ball's cell, with a radius of half a cell.
		c.drawCircle(paddingHor+(ballX*boxWid)+boxWid/2,paddingVer+(ballY*boxWid)+boxWid/2,boxWid/2,ballPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		dirty = null;

		if (action == MotionEvent.ACTION_DOWN) {
			
			touchX = x;			
			touchY = y;
			
		} else if (action == MotionEvent.ACTION_MOVE) {
	
			
			// A drag longer than one cell moves the ball one cell. Only one axis is handled per
			// event, checked in the order right, left, up, down.
			boolean ok = false;

			// Note that we reset the "center" after every step.
			// This allows someone to change the direction in which
			// they're whipping by raising the "center" of the whip.
			// This gives a bit more control over the ball and allows
			// better control of the direction and timing of moves.
			if (x - touchX > boxWid) {
				// the x value has moved up AND beyond our threshold
				if (map[ballX+1][ballY] != MazeGenerator.WALL) {
					ballX++; ok=true;
				}
				// The anchor moves even when a wall blocks the step, so the finger must travel
				// another full cell to try again.
				touchX = x; 
			}
			else if (touchX - x > boxWid) { 
				// the x value has moved down AND beyond our threshold
				if (map[ballX-1][ballY] != MazeGenerator.WALL) { 
					ballX--; ok=true;
				}
				touchX = x;
			}
			else if (touchY - y > boxWid) {
				// the y value has moved down AND beyond our threshold
				if (map[ballX][ballY-1] != MazeGenerator.WALL) {
					ballY--; ok=true;
				}
				touchY = y; 
			}
			else if (y - touchY > boxWid) { 
				// the y value has moved up AND beyond our threshold
				if (map[ballX][ballY+1] != MazeGenerator.WALL) {
					ballY++; ok=true;
				}
				touchY = y; 
			}

			// Redraw only after a step. The win check runs on every move event, not only after a
			// step.
			if (ok) {invalidate();} if (obs!=null && ballX==endX&&ballY==endY) obs.onWin();
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}

	public MazeGameObserver getObserver() {
		return obs;
	}

	public void setObserver(MazeGameObserver obs) {
		this.obs = obs;
	}

}
