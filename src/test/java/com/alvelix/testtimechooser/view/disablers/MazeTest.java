/*
 * Exercises both maze widgets by moving their ball with synthetic drags. One is the plain
 * MazeGameView on a bare activity, the other is the OpenGL MazeOGLGameView inside a ringing
 * alarm's maze turn-off. The map, ball and end are read by reflection from the view or from its
 * renderer, and path plans a shortest way through non-wall cells. playToTheEnd first checks that a
 * drag into a wall leaves the ball in place. It then plays the way one cell per drag and checks
 * that the win signal stays off until the last cell.
 */
package com.alvelix.testtimechooser.view.disablers;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.core.AlarmMessagesHandler;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;
import com.alvelix.widgets.MazeGameView;
import com.alvelix.widgets.MazeGenerator;
import com.alvelix.widgets.MazeOGLGameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.lastServiceMessage;
import static com.alvelix.testtimechooser.AppTestSupport.ringingAlarmScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The maze widgets and the maze turn-off: the test drags the ball. */
@RunWith(RobolectricTestRunner.class)
public class MazeTest {

    /** Cells from the ball to the end through non-wall cells, by breadth-first search. */
    private static List<int[]> path(short[][] map, int fromX, int fromY, int toX, int toY) {
        // previous doubles as the visited mark: a non-null entry holds the cell it was reached
        // from. The start points to itself so it is never queued again.
        int[][][] previous = new int[map.length][map[0].length][];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{fromX, fromY});
        previous[fromX][fromY] = new int[]{fromX, fromY};
        int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] m : moves) {
                int x = cell[0] + m[0], y = cell[1] + m[1];
                // Index 0 in each direction is skipped, and so are walls and cells already
                // reached. In breadth-first order, the first time a cell is reached is by a
                // shortest way.
                if (x >= 1 && y >= 1 && x < map.length && y < map[0].length && previous[x][y] == null
                        && map[x][y] != MazeGenerator.WALL) {
                    previous[x][y] = cell;
                    queue.add(new int[]{x, y});
                }
            }
        }
        // Fails the test if the end was never reached.
        assertNotNull("no way to the end", previous[toX][toY]);
        List<int[]> cells = new ArrayList<>();
        // Walks the predecessors back from the end and adds each at the front. The list therefore
        // runs from the first step after the ball to the end and leaves out the ball's own cell.
        // An end on the ball gives an empty list.
        for (int[] c = {toX, toY}; c[0] != fromX || c[1] != fromY; c = previous[c[0]][c[1]]) {
            cells.add(0, c);
        }
        return cells;
    }

    /** One finger drag of (dx, dy) pixels. */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the fixed point (200, 300), and only the offset matters. The events
        // are 10 ms apart and carry no meta state.
        float x = 200, y = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A wall next to the ball, as the {dx, dy} of a one-cell drag toward it. */
    private static int[] towardWall(short[][] map, int x, int y) {
        // Tries +x, -x, +y and -y in that order and returns the first neighbour that is a wall.
        int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] m : moves) {
            if (map[x + m[0]][y + m[1]] == MazeGenerator.WALL) {
                return m;
            }
        }
        throw new AssertionError("no wall beside the ball");
    }

    /**
     * Drags toward a wall beside the ball (it stays), then along a way to the end; the holder keeps
     * the map, the ball and the end, and a drag of cellPixels moves the ball one cell.
     */
    private static void playToTheEnd(View view, Object holder, int cellPixels, BooleanSupplier won) {
        short[][] map = ReflectionHelpers.getField(holder, "map");
        int ballX = ReflectionHelpers.getField(holder, "ballX"), ballY = ReflectionHelpers.getField(holder, "ballY");
        // The first move aims at a wall, and the ball must keep its cell.
        int[] wall = towardWall(map, ballX, ballY);
        drag(view, wall[0] * cellPixels, wall[1] * cellPixels);
        assertEquals(ballX, (int) ReflectionHelpers.getField(holder, "ballX"));
        assertEquals(ballY, (int) ReflectionHelpers.getField(holder, "ballY"));

        for (int[] cell : path(map, ballX, ballY, ReflectionHelpers.getField(holder, "endX"),
                ReflectionHelpers.getField(holder, "endY"))) {
            // The win must not fire before the last step. Each drag is computed from the ball's
            // current cell, so it moves exactly one cell.
            assertFalse(won.getAsBoolean());
            int x = ReflectionHelpers.getField(holder, "ballX"), y = ReflectionHelpers.getField(holder, "ballY");
            drag(view, (cell[0] - x) * cellPixels, (cell[1] - y) * cellPixels);
            assertEquals(cell[0], (int) ReflectionHelpers.getField(holder, "ballX"));
            assertEquals(cell[1], (int) ReflectionHelpers.getField(holder, "ballY"));
        }
        assertTrue(won.getAsBoolean());
    }

    @Test
    public void mazeViewFitsTheViewAndTheBallReachesTheEndThroughFloorOnly() {
        // A bare activity is enough as the view's context. The win observer sets a flag held in an
        // array so that the lambda can change it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MazeGameView view = new MazeGameView(activity);
        boolean[] won = {false};
        view.setObserver(() -> won[0] = true);
        // The exact 400 by 600 spec and the layout size the view, and the view builds its map from
        // that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
        short[][] map = ReflectionHelpers.getField(view, "map");
        // 20 cells along the shorter side, each 20 px, and one more each way.
        assertEquals(21, map.length);
        assertEquals(31, map[0].length);
        // Here, a 25 px drag moves the ball one 20 px cell.
        playToTheEnd(view, view, 25, () -> won[0]);
    }

    @Test
    public void mazeTurnOffEndsTheAlarmWhenTheBallReachesTheEnd() {
        AlarmActivity alarm = ringingAlarmScreen(AlarmPreferences.ALARM_MODE_CALM, AlarmPreferences.TURNOFF_MODE_MAZE);
        alarm.findViewById(R.id.btnStopAlarm).performClick();
        idleUntil(() -> alarm.findViewById(R.id.maze) != null);
        MazeOGLGameView view = (MazeOGLGameView) alarm.findViewById(R.id.maze);
        MazeOGLGameView.MazeRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        // The system sizes the GL surface; the GL calls themselves go nowhere.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> null);
        // A 480 by 800 surface yields a 20 by 33 map, read from the renderer rather than the view.
        renderer.onSurfaceChanged(gl, 480, 800);
        short[][] map = ReflectionHelpers.getField(renderer, "map");
        assertEquals(20, map.length);
        assertEquals(33, map[0].length);
        // Drags go to the view, but state is read from the renderer at 50 px per cell. The win is
        // the alarm screen finishing, and the service must then have received the stop message.
        playToTheEnd(view, renderer, 50, alarm::isFinishing);
        assertEquals(AlarmMessagesHandler.MSG_STOP_ALARM, lastServiceMessage());
    }
}
