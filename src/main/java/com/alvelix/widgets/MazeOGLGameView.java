/*
 * Shows a randomly generated maze with OpenGL ES 1.x and lets the user move a ball through it by
 * dragging. The inner renderer builds a new maze whenever the surface size changes, shaped to the
 * screen's aspect ratio. Each frame it draws a floor square, a textured cube per wall cell, the
 * ball cube and the finish cube on a grid of two units per cell. The outer view's touch handling
 * reads and writes the renderer's map, ball cell and tilt angles directly, and tells the observer
 * when the ball reaches the finish cell. The map is null until the first surface change, so
 * touches are ignored until then.
 */
package com.alvelix.widgets;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MazeOGLGameView extends GLSurfaceView{
	/**
	 * Maze size in cells along the shorter screen side, and also the half-extent of the
	 * orthographic projection. It is static, so a change affects every instance at its next
	 * surface change.
	 */
	public static int DIFFICULTY = 20;
	private final float TOUCH_SCALE_FACTOR = 1.0f;
	
	public class MazeRenderer implements Renderer{
		private float width;
		private float height;
		
		/**
		 * Supplies the maze array and the start and finish cells, which are copied into map, ball
		 * and end on each surface change.
		 */
		MazeGenerator gen = new MazeGenerator();
		//map
		private short[][] map;
		
		//ball
		private int ballX;
		private int ballY;
		
		//end of the maze
		private int endX;
		private int endY;
		
		Square sq = new Square();
		
		Cube wallCube = new Cube("crate.png");
		Cube manCube = new Cube("man.png");
		Cube finishCube = new Cube("finish.png");
		
	    float angleX = 0.0f;
	    float angleY = 0.0f;
	    float speedX = 0.0f;
	    float speedY = 0.0f;
	    //depth
	    float z = 0.0f;
	    
	    private float[] lightAmbient = new float[] {0.5f, 0.5f, 0.5f, 1};
	    private float[] lightDiffuse = new float[] {2.0f, 2.0f, 2.0f, 1};
	    private float[] lightPosition = new float[] {0.0f, 0.0f, 0.0f, 4.0f};
		private Context context;
		
		public MazeRenderer(Context context) {
			this.context = context;
		}
		
		public void onDrawFrame(GL10 gl) {
	        // wid is the column count (first index) and hei the row count; this relies on
	        // onSurfaceChanged having already set map.
	        int wid = map.length;
	        int hei = map[0].length;   
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        
	        gl.glEnable(GL10.GL_LIGHTING);
	        
	        //scene moving
	        gl.glMatrixMode(GL10.GL_MODELVIEW);
	        gl.glLoadIdentity();
	        // Shrinks the longer screen axis so cells stay square under the square projection;
	        // landscape 1920x1080, for example, scales x by 1080/1920 = 0.5625.
	        if (width > height) {
	        	gl.glTranslatef(1.0f, -1.0f,0.0f);
	        	gl.glScalef(height/width,  1.0f, 1.0f);
	        } else {
	        	gl.glTranslatef(2.0f, -1.0f,0.0f);
	        	gl.glScalef(1.0f, width/height, 1.0f);
	        }
	        
	        //rectangle
	        gl.glPushMatrix();
	        gl.glTranslatef(-1.0f, 1.0f, z-1); //  position
	        gl.glScalef(wid-2, hei-2, 1.0f);
	        sq.draw(gl);
	        gl.glPopMatrix();
	        //map	
	        for(int i = 0; i < wid; i++){
	        	for(int j = 0; j < hei; j++){ 
	        		if (map[i][j]==MazeGenerator.WALL) {
	        			//cube
	        			gl.glPushMatrix();
	        			// Cell (i, j) is centred at x = 2i - wid, y = hei - 2j, so columns run
	        			// right and rows run down, two units apart.
	        			gl.glTranslatef(-wid+i*2f, hei-j*2f,z-1);
	        			gl.glRotatef(0,1.0f,0.0f,0.0f);
	        			gl.glRotatef(0, 0.0f, 1.0f, 0.0f);
	        			wallCube.draw(gl);
	        			gl.glPopMatrix();
	        		}
	           }
	        }
	        
	      	gl.glPushMatrix();
	      	//ball
	      	gl.glTranslatef(-wid+ballX*2f, hei-ballY*2f,z-1);
	        gl.glRotatef(angleX,1.0f,0.0f,0.0f);
	        gl.glRotatef(angleY, 0.0f, 1.0f, 0.0f);
	        manCube.draw(gl);
	        gl.glPopMatrix();

	        //end
	        gl.glPushMatrix();
	      	gl.glTranslatef(-wid+endX*2f, hei-endY*2f,z-1.5f);
	        gl.glRotatef(0,1.0f,0.0f,0.0f);
	        gl.glRotatef(0, 0.0f, 1.0f, 0.0f);
	        finishCube.draw(gl);
	        gl.glPopMatrix();
	        
	        angleX += speedX;
	        angleY += speedY;
	    }
	
		public void onSurfaceChanged(GL10 gl, int width, int height) {

			// Prevent a divide by zero
			if (height == 0)
				height = 1;
			if (width > height) {
				// Integer math: landscape 1920x1080 asks for 20*1920/1080 = 35 columns by 20 rows,
				// and portrait gives 20 by 35. Each size change generates a new maze and resets
				// the ball and finish.
				map = gen.getMaze(DIFFICULTY*width/height, DIFFICULTY);
			} else {
				map = gen.getMaze(DIFFICULTY, DIFFICULTY*height/width);
			}
			ballX = gen.getBallX();
			ballY = gen.getBallY();
			
			endX = gen.getEndX();
			endY = gen.getEndY();
			
			this.height = height;
			this.width = width;
			
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			GLU.gluOrtho2D(gl,-DIFFICULTY, DIFFICULTY, -DIFFICULTY, DIFFICULTY);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
	    }

	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    	// Clear color: 
	    	gl.glClearColor(0, 0, 0, 1); 
	    	gl.glClearDepthf(1.0f); // Depth Buffer Setup 
	    	gl.glEnable(GL10.GL_DEPTH_TEST); 
	    	gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing 
	    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);	   
	    	gl.glShadeModel(GL10.GL_SMOOTH);
	    	gl.glDisable(GL10.GL_DITHER);
	    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, lightAmbient, 0);
	    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightDiffuse, 0);
	    	gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPosition, 0);
	    	gl.glEnable(GL10.GL_LIGHT1);
	    	gl.glEnable(GL10.GL_LIGHT0);
	    	// Textures are loaded here because they need the GL context that has just been
	    	// created.
	    	wallCube.loadTexture(gl, context);
	    	manCube.loadTexture(gl, context);
	    	finishCube.loadTexture(gl, context);
	    	gl.glEnable(GL10.GL_TEXTURE_2D);
	    }
	}
	
	public MazeOGLGameView(Context context) {
		super(context);
		initMazeView();
	}

	public MazeOGLGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMazeView();
	}

	private MazeRenderer renderer;
	private float previousX;
	private float previousY;
	private float startX;
	private float startY;

	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (renderer == null || renderer.map == null) {
			return false;
		}
		float x = evt.getX();
		float y = evt.getY();
		switch(evt.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			startX = x;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			
			//if it is vertical move
			float delta_x = x - previousX;
			float delta_y = y - previousY;
			if (Math.abs(delta_y) > Math.abs(delta_x)) {
				int mod = 1;
				if ((y - startY) > 0) {
					mod = 1;
				} else {
					mod = -1;
				}
				
				// Tilts the ball towards the drag only when the next cell that way is not a wall.
				if (renderer.map[renderer.ballX][renderer.ballY+mod] != MazeGenerator.WALL) {
					renderer.angleX += TOUCH_SCALE_FACTOR * delta_y;
				}
				// One cell per 50 pixels of drag: a 120-pixel downward drag gives steps = 2.
				// startY then resets, so the next step is counted from here.
				int steps = (int)((y - startY)/50);
				if (steps  != 0) {
					startY = y;
					int end = renderer.ballY + steps;
					if (steps > 0) {
						mod = 1;
					} else {
						mod = -1;
					}
					// Walks from the ball toward end and stops at a wall, at the map edge or at
					// index 0, leaving the ball on the last open cell; the last test means |i -
					// mod| != |end|. With ballY 5 and steps 2, it visits 5, 6 and 7, stops at i =
					// 8, and ballY ends as 7.
					for( int i = renderer.ballY; i < renderer.map[renderer.ballX].length && 
							i > 0 && renderer.map[renderer.ballX][i] != MazeGenerator.WALL &&
							Math.abs((Math.abs(i - mod)) - Math.abs(end)) > 0 ; i += mod) {
							 renderer.ballY = i;
					}
					renderer.angleX = 0;
				}
			} else {
				
				int mod = 1;
				if ((x - startX) > 0) {
					mod = 1;
				} else {
					mod = -1;
				}
				if (renderer.map[renderer.ballX+mod][renderer.ballY] != MazeGenerator.WALL) {
					renderer.angleY += TOUCH_SCALE_FACTOR * delta_x; 
				}
				int steps = (int)((x - startX)/50);
				if (steps  != 0) {
					startX = x;
					int end = renderer.ballX + steps;
					if (steps > 0) {
						mod = 1;
					} else {
						mod = -1;
					}
					for( int i = renderer.ballX; i < renderer.map.length && 
							i > 0 && renderer.map[i][renderer.ballY] != MazeGenerator.WALL &&
							Math.abs((Math.abs(i - mod)) - Math.abs(end)) > 0 ; i += mod) {
							 renderer.ballX = i;
					}
					renderer.angleY = 0;
				}
			}
				
			// Checked on every move event, so onWin can fire again on later moves while the ball
			// stays on the finish cell.
			if (renderer.ballX == renderer.endX && renderer.ballY == renderer.endY && obs != null) {
				obs.onWin();
			}
		
			break;
		// Lifting the finger clears any tilt left from the drag.
		case MotionEvent.ACTION_UP:
			renderer.angleY = 0;
			renderer.angleX = 0;
			break;
		}
		// Saved after every action, so each move's delta covers one event only.
		previousX = x;
		previousY = y;
		return true;
	}
	
	private void initMazeView(){
		renderer = new MazeRenderer(getContext());
		setRenderer(renderer);
		setFocusable(true);
	}
	
	private MazeGameObserver obs;

	public MazeGameObserver getObserver() {
		return obs;
	}

	public void setObserver(MazeGameObserver obs) {
		this.obs = obs;
	}

}
