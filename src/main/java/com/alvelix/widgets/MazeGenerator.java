package com.alvelix.widgets;

import java.util.Random;

/**
 * Carves passages into a SizeX by SizeY grid by random walk and records the ball and end cells.
 */
public class MazeGenerator {

	int SizeX = 30;  
	int SizeY = 30;

	// GridSquare types
	public static final short WALL = 4;
	public static final short FLR = 5;
	public static final short BALL = 6;
	public static final short END = 7;

	private short[][] map = null;

	int ballX, ballY, endX, endY;

	
	// Use to generate the grid	
	public short[][] createMap(int width,int height) {

		// New cells are 0, which matches none of the square types.
		short[][] map = new short[width][];

		for (int i = 0; i < width; i++) {
			map[i] = new short[height];
		}
		return map;
	}

	public short[][] getMaze(int sizeX,int sizeY)
	{		
		SizeX = sizeX;
		SizeY = sizeY;

		// Straightness is random, from 30 to 99 percent, for each maze.
		generatemaze( new Random().nextInt(70) + 30);

		return map;
	}
	

	/***
	 * 
	 * @param difficulty
	 *            Chance in percent to keep the last direction on each step.
	 *            Higher values give straighter paths.
	 */
	public void generatemaze(int difficulty) {
		final int Open = 2;
		final int NotOpen = 3;
		boolean TimeUp = false;
		boolean Done;
		int i;
		Random r = new Random();
		boolean Moved = false;
		boolean ChangeDirection = false;
		int Dir = 0;
		boolean tocheckdirection = false;
		long LastDrawTimer = 0;
		map = createMap(SizeX, SizeY);
		int CurrentX;
		int CurrentY;
		int LastDirection;

		int Walkable;
		int North, South, East, West;

		// Fill the grid with walls
		Walkable = SizeX * SizeY;
		// The last column and row keep 0. Since that is not WALL, the carving checks never open
		// toward them, and the view paints them as floor.
		for (int x = 0; x < SizeX-1; x++)
		{
			for (int y = 0; y < SizeY-1; y++)
			{
				map[x][y] = WALL;
			}
		}

		// Set starting random position for LastDirection
		LastDirection = r.nextInt(4);
		// All four start open so the first step may go in any direction.
		North = Open;
		South = Open;
		East = Open;
		West = Open;

		TimeUp = false;
		// Random starting position
		CurrentX = r.nextInt(SizeX - 3) + 2;  
		CurrentY = r.nextInt(SizeY - 3) + 2;  

		// build a maze
		while (!TimeUp)
		{
			// make a random move 

			if (!tocheckdirection)
			{
				Moved = false;
				ChangeDirection = true;

				// Level of difficulty. Higher number have more advantage to
				// straight path.
				// 100 gives lineair paths

				if (r.nextInt(100) < difficulty)
				{
					// Same direction
					ChangeDirection = false;
					Dir = LastDirection;
				}

				// This only runs when at least one direction is open, because an all-closed state
				// sets tocheckdirection and skips the move.
				while (!Moved)
				{
					// Loop until can move
					if (ChangeDirection)
					{
						// choose a new direction to travel
						Dir = r.nextInt(4);
						LastDirection = Dir;
					}
					// a failed try picks a new direction next time
					ChangeDirection = true;
					switch (Dir)
					{
					case 0: // Up
						if (North == Open)
						{
							Moved = true;
							CurrentY = CurrentY - 1;
						}
						break;

					case 1: // Down
						if (South == Open)
						{
							Moved = true;
							CurrentY = CurrentY + 1;
						}
						break;
					case 2: // Right
						if (East == Open)
						{
							Moved = true;
							CurrentX = CurrentX + 1;
						}
						break;
					case 3: // Left
						if (West == Open)
						{
							Moved = true;
							CurrentX = CurrentX - 1;
						}
						break;

					}
				}

				map[CurrentX][CurrentY] = FLR; // open passage
				LastDrawTimer = System.currentTimeMillis();
			}

			tocheckdirection = false;
			North = NotOpen;
			South = NotOpen;
			East = NotOpen;
			West = NotOpen;

			// check which directions can be opened
			if (CurrentY - 2 < 0)
			{
				North = NotOpen;   
			}
			else if ((map[CurrentX][CurrentY - 1] == WALL) && (map[CurrentX][CurrentY - 2] == WALL))
			{
				// A way opens only if the next two cells that way are walls and both sides of the
				// next cell are too, which keeps passages one cell wide and apart.
				if ((map[CurrentX - 1][CurrentY - 1] == WALL) && (map[CurrentX + 1][CurrentY - 1] == WALL))
				{
					North = Open; 
				}
				else
				{
					North = NotOpen;   
				}
			}

			if (CurrentY + 2 > SizeY - 1)
			{
				South = NotOpen;   
			}
			else if ((map[CurrentX][CurrentY + 1] == WALL) && (map[CurrentX][CurrentY + 2] == WALL))
			{
				if ((map[CurrentX - 1][CurrentY + 1] == WALL) && (map[CurrentX + 1][CurrentY + 1] == WALL))
				{
					South = Open;   
				}
				else
				{
					South = NotOpen;   
				}
			}

			if (CurrentX + 2 > SizeX - 1)
			{
				East = NotOpen;   
			}
			else if ((map[CurrentX + 1][CurrentY] == WALL) && (map[CurrentX + 2][CurrentY] == WALL))
			{
				if ((map[CurrentX + 1][CurrentY - 1] == WALL) && (map[CurrentX + 1][CurrentY + 1] == WALL))
				{
					East = Open;   
				}
				else
				{
					East = NotOpen;   
				}
			}

			if (CurrentX - 2 < 0)
			{
				West = NotOpen;   
			}
			else if ((map[CurrentX - 1][CurrentY] == WALL) && (map[CurrentX - 2][CurrentY] == WALL))
			{
				if ((map[CurrentX - 1][CurrentY - 1] == WALL) && (map[CurrentX - 1][CurrentY + 1] == WALL))
				{
					West = Open;   
				}
				else
				{
					West = NotOpen;   
				}
			}

			// stop once no passage was opened for 100ms
			if ((System.currentTimeMillis() - LastDrawTimer) > 100)
				TimeUp = true;  

			// see if we need to randomly choose a new Blank to start working
			// from
			if ((North == NotOpen) && (South == NotOpen) && (East == NotOpen) && (West == NotOpen))
			{
				if (!TimeUp)
				{
					// try to find an open path to start working from
					Done = false;
					while (!Done)
					{
						// try to find a point that is nt a wall to move the
						// position for a move.
						CurrentX = r.nextInt(SizeX - 2) + 1;  
						CurrentY = r.nextInt(SizeY - 2) + 1;  

						if (map[CurrentX][CurrentY] == FLR)
							Done = true;   
					}

					// The next pass skips the move and only recomputes directions for the new
					// position.
					tocheckdirection = true;
				}
			}

		}

		// place the ball on the first floor cell near the top left corner
		boolean ok = false;
		i = 0;
		int k, l =i;

		// Scans outward from (0,0) in widening bands, first along row l and then down column i,
		// until a floor cell is found to mark as BALL.
		while(!ok)
		{
			for(k=0;k<i+1;k++)
			{
				if(map[k][l]!=FLR) continue;
				ok = true;
				map[k][l] = BALL;
				ballX = k;
				ballY = l;
				break;
			}

			if(!ok)
				for(k=0;k<l+1;k++)
				{
					if(map[i][k]!=FLR) continue;
					ok = true;
					map[i][k] = BALL;
					ballX = i;
					ballY = k;
					break;
				}

			l = (l < SizeY-1) ? l+1:l;
			i = (i < SizeX-1) ? i+1:i;
		}

		// place the end on a floor cell near the bottom right corner
		ok = false;
		// The end search reuses the i and l left by the ball search, so it starts that far in from
		// the bottom-right corner.
		while(!ok)
		{
			for(k = 0;k < i+1; k++)
			{
				if(map[SizeX-1-k][SizeY-1-l] != FLR) continue;
				ok = true;
				map[SizeX-1-k][SizeY-1-l] = END;
				endX = SizeX-1-k;
				endY = SizeY-1-l;
				break;
			}

			if(!ok)
				for(k = 0;k < l+1; k++)
				{
					if(map[SizeX-1-i][SizeY-1-k] != FLR) continue;
					ok = true;
					map[SizeX-1-i][SizeY-1-k] = END;
					endX = SizeX-1-i;
					endY = SizeY-1-k;
					break;
				}

			l = (l < SizeY-1) ? l+1:l;
			i = (i < SizeX-1) ? i+1:i;
		}
	}

	public int getBallX() {
		return ballX;
	}

	public int getBallY() {
		return ballY;
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}
}
