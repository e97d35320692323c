/*
 * Draws a grid maze of 6-pixel cells, carves it with a random depth-first walk, and lets the
 * player move a red dot through the open passages toward the green bottom-right cell. Four
 * per-cell String grids hold each side's state, with "W" for a wall and "*" for an opened door.
 * Each carved door is also stored as a pixel segment that paint draws in black over the grid.
 * generateMaze fills these and requests repaints, and paint draws layers chosen by the flags
 * firstTime, deleteWall, playerMove and showMsg, clearing each flag it handles.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MazeCanvas extends Canvas {
	
	public int screenWidth = getWidth();
	public int screenHeight = getHeight();
	/**
	 * Each cell takes 6 pixels plus one shared grid line, and 16 pixels of height are kept for the
	 * title; a 128x160 screen gives 127/6 = 21 columns and 144/6 = 24 rows.
	 */
	public int cellsHorizontal = (screenWidth - 1) / 6;
	public int cellsVertical = (screenHeight - 16) / 6;
	/**
	 * Centres the grid horizontally and puts it below the title: for 128x160, topLeftX =
	 * (128-127)/2 = 0 and topLeftY = (160-160)/2+15 = 15.
	 */
	public int topLeftX = (screenWidth - ((cellsHorizontal * 6) + 1)) / 2;
	public int topLeftY = (screenHeight - ((cellsVertical * 6) + 16)) / 2 + 15;
	public int totalCells = cellsHorizontal * cellsVertical;
	
	public int x,y;
	private boolean firstTime;
	private int saveX, saveY;
	
	public int[][] mCx;				// Maze X Coordinate array
	public int[][] mCy;				// Maze Y Coordinate array
	public String[][] mN;			
	public String[][] mS;			
	public String[][] mE;			
	public String[][] mW;			
	
	private int curX, curY;			// Current maze cell
	
	/**
	 * Endpoints of the wall segments that paint erases, one entry per carved door; indices 0 to
	 * wallCount are in use.
	 */
	private int[] deleteX1;
	private int[] deleteX2;
	private int[] deleteY1;
	private int[] deleteY2;
	private int wallCount = 0;
	private boolean deleteWall = false;
	private boolean playerMove = false;
	private boolean showMsg = false;
	private boolean allowMove = false;
	
	/**
	 * Stack of cells the carving walk came from, popped to backtrack when a cell has no unvisited
	 * neighbour.
	 */
	private int[] prevX;
	private int[] prevY;
	private int playerX;
	private int playerY;
	
	// Constructor
	public MazeCanvas() {
		
	   deleteX1 = new int[totalCells * 3];
	   deleteX2 = new int[totalCells * 3];
	   deleteY1 = new int[totalCells * 3];
	   deleteY2 = new int[totalCells * 3];
	   
	   mCx = new int[cellsHorizontal][cellsVertical];
	   mCy = new int[cellsHorizontal][cellsVertical];
       mN = new String[cellsHorizontal][cellsVertical];
	   mS = new String[cellsHorizontal][cellsVertical];
	   mE = new String[cellsHorizontal][cellsVertical];
	   mW = new String[cellsHorizontal][cellsVertical];	
	
	   firstTime=true;
	   int px;
	   // Starting 3 pixels before the grid edge and stepping 6 puts cell i's centre at topLeftX +
	   // 3 + 6*i, so with topLeftX 0 cell 0 is at 3 and cell 1 at 9.
	   px=topLeftX - 3;
	   for (int i=0;i<cellsHorizontal;i++) {
          px=px+6;
	      int py;
	      py=topLeftY - 3;
	      for (int j=0;j<cellsVertical;j++) {
            py=py+6;
	        mCx[i][j]=px;
	        mCy[i][j]=py;
	      }	  
	   }
	}
	
	
	// Key pressed
	protected void keyPressed(int keyCode) {
		// allowMove is set only by paint after the carved walls are erased, so keys do nothing
		// before a maze exists.
		if (allowMove) {
			switch (getGameAction(keyCode)) {
				case LEFT:
					// Edge cells keep their outer side as "W" because carving only opens toward
					// in-range neighbours, so this check also keeps the player inside the arrays.
					if (mW[playerX][playerY] != "W") {
						playerX--;	
						playerMove = true;
					}
					break;
				case RIGHT:
					if (mE[playerX][playerY] != "W") {
						playerX++;	
						playerMove = true;
					}
					break;
				case UP:
					if (mN[playerX][playerY] != "W") {
						playerY--;
						playerMove = true;
					}
					break;
				case DOWN:
					if (mS[playerX][playerY] != "W") {			
					playerY++;
					playerMove = true;
					}
					break;
				default: 
					break;	
			}
			repaint();
		}
	}


		
	// Generate random maze
	protected void generateMaze() {
		
		int countMaze = 1;
		int[] doors = new int[4];
		int countDoors = 0;
		int d = 0;
		int nn = 0;
		
		Random rand = new Random();
		
		prevX = new int[totalCells];
		prevY = new int[totalCells];
		int pp = 0;
		
		// serviceRepaints puts the wait message on screen before the carving loop runs.
		allowMove = false;
		showMsg = true;
		repaint();
		serviceRepaints();
		firstTime = true;
		
		// Initialise arrays
		for (int i=0;i<cellsHorizontal;i++) {
		   for (int j=0;j<cellsVertical;j++) {
	          mN[i][j]="W";
	          mS[i][j]="W";
	          mW[i][j]="W";
	          mE[i][j]="W";
		   }
		}
		
		// Incremented before each store, so the first carved door is recorded at index 0.
		wallCount = -1;
		
		// Re-position player
		playerX = 0;
		playerY = 0;
		saveX = 0;
		saveY = 0;
		
		// Start somewhere at random
		curX = Math.abs(rand.nextInt() % cellsHorizontal);
		curY = Math.abs(rand.nextInt() % cellsVertical);
		
		// Break down the walls randomly
		while (countMaze < totalCells) {
			
			// Possible doors
			countDoors = 0;
			// A neighbour counts as unvisited only while all four of its sides are still "W";
			// doors collects the directions found, with 0 north, 1 south, 2 east and 3 west.
			if ((curY > 0) && (mN[curX][curY-1] == "W") && (mS[curX][curY-1] == "W") && (mE[curX][curY-1] == "W") && (mW[curX][curY-1] == "W")) {
				countDoors = countDoors + 1;
				doors[countDoors-1] = 0;
			}
			if ((curY < cellsVertical-1) && (mN[curX][curY+1] == "W") && (mS[curX][curY+1] == "W") && (mE[curX][curY+1] == "W") && (mW[curX][curY+1] == "W")) {
				countDoors = countDoors + 1;
				doors[countDoors-1] = 1;
			}
			if ((curX < cellsHorizontal-1) && (mN[curX+1][curY] == "W") && (mS[curX+1][curY] == "W") && (mE[curX+1][curY] == "W") && (mW[curX+1][curY] == "W")) {
				countDoors = countDoors + 1;
				doors[countDoors-1] = 2;
			}
			if ((curX > 0) && (mN[curX-1][curY] == "W") && (mS[curX-1][curY] == "W") && (mE[curX-1][curY] == "W") && (mW[curX-1][curY] == "W")) {
				countDoors = countDoors + 1;
				doors[countDoors-1] = 3;
			}
			// Process doors
			if (countDoors > 0) {	// Still more to be done
				deleteWall = true;
				nn = nn + 1;
				// The current cell is pushed before moving, so the walk can return to it later.
				prevX[nn] = curX;
				prevY[nn] = curY;
				wallCount = wallCount + 1;
			
				// Picks one of the collected directions at random.
				d = doors[Math.abs(rand.nextInt()%countDoors)];
				switch (d) {
					case 0:	// North
						// The segment lies on the shared wall 3 pixels from the centre and spans
						// only 2 pixels each way, so the grid corner pixels stay white.
						deleteX1[wallCount] = mCx[curX][curY] - 2;
						deleteX2[wallCount] = mCx[curX][curY] + 2;
						deleteY1[wallCount] = mCy[curX][curY] - 3;
						deleteY2[wallCount] = mCy[curX][curY] - 3;
						// Both sides of the shared wall are opened, so a move is allowed from
						// either cell.
						mN[curX][curY]="*";	//Set the door as the path
						curY = curY - 1;
						mS[curX][curY]="*";	//Set the door as the path
						break;
				
				
					case 1:	//South
						deleteX1[wallCount] = mCx[curX][curY] - 2;
						deleteX2[wallCount] = mCx[curX][curY] + 2;
						deleteY1[wallCount] = mCy[curX][curY] + 3;
						deleteY2[wallCount] = mCy[curX][curY] + 3;
						mS[curX][curY]="*";	//Set the door as the path
						curY = curY + 1;
						mN[curX][curY]="*";	//Set the door as the path
						break;
			
					case 2:	//East
						deleteX1[wallCount] = mCx[curX][curY] + 3;
						deleteX2[wallCount] = mCx[curX][curY] + 3;
						deleteY1[wallCount] = mCy[curX][curY] - 2;
						deleteY2[wallCount] = mCy[curX][curY] + 2;
						mE[curX][curY]="*";	//Set the door as the path
						curX = curX + 1;
						mW[curX][curY]="*";	//Set the door as the path
						break;
			
					case 3:	//West
						deleteX1[wallCount] = mCx[curX][curY] - 3;
						deleteX2[wallCount] = mCx[curX][curY] - 3;
						deleteY1[wallCount] = mCy[curX][curY] - 2;
						deleteY2[wallCount] = mCy[curX][curY] + 2;
						mW[curX][curY]="*";	//Set the door as the path
						curX = curX - 1;
						mE[curX][curY]="*";	//Set the door as the path
						break;
				} 
				countMaze = countMaze + 1;			
			} else {	// Backtrack one cell
				// Pops the stack and retries from the previous cell.
				curX = prevX[nn];
				curY = prevY[nn];
				nn = nn - 1;
			}
		} 
		repaint();
		serviceRepaints();
	} 
	
	// Paint the screen
	protected void paint(Graphics g) {
		int mark;
		mark = 0;
		// A full redraw happens only after construction or a new generation; later paints only add
		// to what is already on screen.
		if (firstTime) {
	    	// Screen background
        	g.setColor(0x000000);
        	g.fillRect(0, 0, screenWidth, screenHeight);
        	
        	// The destination cell
        	g.setColor(0x00ff00);
			g.fillRect(mCx[cellsHorizontal-1][cellsVertical-1]-2,mCy[cellsHorizontal-1][cellsVertical-1]-2,5,5);
			
			// The grid lines of the maze
	        g.setColor(0xffffff);
	        int ypos = topLeftY;
	        for (int j=0;j<=cellsVertical;j++) {
	           g.drawLine(topLeftX, ypos, topLeftX + cellsHorizontal*6, ypos);
	           ypos=ypos+6;
	        }
	        int xpos = topLeftX;
	        for (int j=0;j<=cellsHorizontal;j++) {
	           g.drawLine(xpos, topLeftY, xpos, topLeftY + cellsVertical*6);
	           xpos=xpos+6;
	        }
	        
	      	// Draw the player
	      	g.setColor(0x000000);
        	// The player moves by painting the old position black and the new one red, and
        	// saveX/saveY remember where to erase next time.
        	g.fillArc(saveX-1, saveY-1,3 ,3, 0, 360);
        	g.setColor(0xff0000);
        	g.fillArc(mCx[playerX][playerY]-1, mCy[playerX][playerY]-1,3 ,3, 0, 360);
        	saveX = mCx[playerX][playerY];
        	saveY = mCy[playerX][playerY];
        	
        	g.setColor(0x0000ff);
        	g.drawString("CELL MAZE",screenWidth/2,16,Graphics.BOTTOM|Graphics.HCENTER);
        	
        	firstTime=false;
		} 

		if (deleteWall) {
	      	g.setColor(0x000000);
	      	// Every recorded opening is drawn in black in one pass, and moves are then enabled.
	      	for (int i=0;i<=wallCount;i++) {
	        	g.drawLine(deleteX1[i], deleteY1[i], deleteX2[i], deleteY2[i]); 
	      	}
	      	deleteWall = false;
	      	allowMove = true;
		}
	   
		if (playerMove) {
			// Draw the player
		    g.setColor(0x000000);
       		g.fillArc(saveX-1, saveY-1,3 ,3, 0, 360);
       		g.setColor(0xff0000);
       		g.fillArc(mCx[playerX][playerY]-1, mCy[playerX][playerY]-1,3 ,3, 0, 360);
       		saveX = mCx[playerX][playerY];
       		saveY = mCy[playerX][playerY];
       		playerMove = false;
		}
	   
		// Drawn last, so the message box sits above the maze layers.
		if (showMsg) {
			g.setColor(0x000000);
			g.fillRect((screenWidth - 80)/ 2,(screenHeight - 20) / 2,80,20);
			g.setColor(0x00ff00);
			g.drawString("Please wait",screenWidth/2,(screenHeight - 15) / 2,Graphics.TOP|Graphics.HCENTER);
			showMsg = false;
		}  
	}	    
}
