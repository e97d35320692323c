/*
 * Runs the maze game as a MIDlet. The constructor attaches Exit and New commands to one
 * MazeCanvas, startApp shows that canvas, and commandAction either ends the application or asks
 * the canvas to carve a new maze.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Maze extends MIDlet implements CommandListener {
	
	private Display display;
	private MazeCanvas mCanvas;
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command newCommand = new Command("New", Command.SCREEN, 1);
	
	public Maze() {		
		
		display = Display.getDisplay(this);
		
		// Maze Canvas
		mCanvas = new MazeCanvas();
		
		// Add Commands
		mCanvas.addCommand(exitCommand);
		mCanvas.addCommand(newCommand);
			
		// Set Command listeners
		mCanvas.setCommandListener(this);
		
	}
	
	public void commandAction(Command c, Displayable s) { 
		if (c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}
		// No maze is generated until New is chosen, so the first screen is a closed grid and keys
		// are ignored.
		if (c == newCommand) {
			mCanvas.generateMaze();
		}
	}

	public void startApp() {
		display.setCurrent(mCanvas);
	}

	public void pauseApp() { }

	public void destroyApp(boolean unconditional) { }
	
}
