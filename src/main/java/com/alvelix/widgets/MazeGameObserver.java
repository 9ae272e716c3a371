/*
 * Callback that MazeGameView calls while the ball sits on the end cell.
 */
package com.alvelix.widgets;

public interface MazeGameObserver {
	void onWin(); 	
}
