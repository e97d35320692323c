/*
 * Starts the MIDlet once, waits for its canvas and indexes that canvas's commands by label in
 * static fields that every test reads. Tests run in name order, so the maze that test2 leaves
 * behind is the one test3 walks, and test4 must come last. Key handling is made synchronous by
 * queuing a marker with callSerially, and the player's position is read from private fields by
 * reflection. test2 checks that each new maze is a spanning tree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Maze in MicroEmulator's headless host and drives it as a user does: commands through the
 * display's dispatch, game keys through its event queue. The tests share one run and end with Exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MazeTest {

	private static DisplayAccess display;
	private static MazeCanvas canvas;
	private static final Map<String, Command> commands = new HashMap<String, Command>();

	@BeforeClass
	public static void startMaze() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "Maze"});
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Polls for at most ten seconds for the canvas to become the current displayable.
		long end = System.currentTimeMillis() + 10000;
		while (!(display.getCurrent() instanceof MazeCanvas) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		canvas = (MazeCanvas) display.getCurrent();
		for (Object ui : display.getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			commands.put(c.getLabel(), c);
		}
	}

	/** Presses a game key and waits until the event thread has handled it. */
	private static void press(int gameAction) throws Exception {
		display.keyPressed(canvas.getKeyCode(gameAction));
		// Queued after the key event, this Runnable counts down once the event thread reaches it,
		// so the press has been handled before the assertion returns.
		final CountDownLatch handled = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				handled.countDown();
			}
		});
		assertTrue(handled.await(10, TimeUnit.SECONDS));
	}

	private static int player(String name) throws Exception {
		Field f = MazeCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(canvas);
	}

	@Test
	public void test1StartShowsGridWithExitAndNew() throws Exception {
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Maze);
		assertEquals(2, commands.size());
		assertTrue(commands.containsKey("Exit") && commands.containsKey("New"));
		// Before any New, RIGHT must leave the player at 0,0.
		press(Canvas.RIGHT);
		assertEquals(0, player("playerX"));
		assertEquals(0, player("playerY"));
	}

	@Test
	public void test2NewBuildsPerfectMaze() {
		int w = canvas.cellsHorizontal, h = canvas.cellsVertical;
		for (int run = 0; run < 3000; run++) {
			display.commandAction(commands.get("New"), canvas);
			int doors = 0;
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					if (x + 1 < w) {
						// Each inner wall is stored once for each side, and both copies must
						// match. Only the east and south copies are counted, so each door counts
						// once.
						assertEquals(canvas.mE[x][y], canvas.mW[x + 1][y]);
						doors += "*".equals(canvas.mE[x][y]) ? 1 : 0;
					}
					if (y + 1 < h) {
						assertEquals(canvas.mS[x][y], canvas.mN[x][y + 1]);
						doors += "*".equals(canvas.mS[x][y]) ? 1 : 0;
					}
				}
				assertEquals("W", canvas.mN[x][0]);
				assertEquals("W", canvas.mS[x][h - 1]);
			}
			for (int y = 0; y < h; y++) {
				assertEquals("W", canvas.mW[0][y]);
				assertEquals("W", canvas.mE[w - 1][y]);
			}
			// All cells connected by exactly cells minus one doors means the maze has no loops.
			// For example, a 3 by 2 grid needs 5 doors.
			assertEquals(canvas.totalCells - 1, doors);
			// Every cell reachable from 0,0 through open doors
			boolean[][] seen = new boolean[w][h];
			int[] stack = new int[canvas.totalCells];
			int top = 0, reached = 1;
			seen[0][0] = true;
			stack[top++] = 0;
			while (top > 0) {
				// Cells are encoded as y * w + x, and --top makes both reads use the same slot.
				// With w = 4, code 9 decodes to x = 1, y = 2.
				int x = stack[--top] % w, y = stack[top] / w;
				int[][] next = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
				String[] door = {canvas.mW[x][y], canvas.mE[x][y], canvas.mN[x][y], canvas.mS[x][y]};
				for (int i = 0; i < 4; i++) {
					// Border sides are "W", so no neighbour index ever falls outside the grid.
					if ("*".equals(door[i]) && !seen[next[i][0]][next[i][1]]) {
						seen[next[i][0]][next[i][1]] = true;
						stack[top++] = next[i][1] * w + next[i][0];
						reached++;
					}
				}
			}
			assertEquals(canvas.totalCells, reached);
		}
	}

	@Test
	public void test3GameKeysMoveThroughDoorsAndNotThroughWalls() throws Exception {
		int[] actions = {Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN};
		int[][] steps = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
		int back = -1;
		for (int i = 0; i < 60; i++) {
			int x = player("playerX"), y = player("playerY");
			String[] door = {canvas.mW[x][y], canvas.mN[x][y], canvas.mE[x][y], canvas.mS[x][y]};
			// The way back is the default and is kept only when every other side is a wall.
			int go = back;
			for (int a = 0; a < 4; a++) {
				if ("W".equals(door[a])) {
					press(actions[a]);
					assertEquals(x, player("playerX"));
					assertEquals(y, player("playerY"));
				} else if (a != back) {
					go = a;	// Walk on, turning back only at a dead end
				}
			}
			press(actions[go]);
			assertEquals(x + steps[go][0], player("playerX"));
			assertEquals(y + steps[go][1], player("playerY"));
			// Opposite directions are two apart in actions: the way back from LEFT (0) is RIGHT
			// (2), and from DOWN (3) it is UP (1).
			back = (go + 2) % 4;
		}
	}

	@Test
	public void test4ExitEndsMaze() {
		// Exit goes through the same dispatch as a soft-key press, so the MIDlet's own command
		// handler runs.
		display.commandAction(commands.get("Exit"), canvas);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Maze);
	}
}
