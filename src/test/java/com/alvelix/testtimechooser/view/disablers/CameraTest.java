/*
 * Drives the camera turn-off and its picture screens, with the test feeding the preview frames.
 * scene draws two 640x480 striped pictures, storePicture saves one as the reference JPEG, and
 * openPreview fires the surface callbacks and returns the camera the preview opened. Frames go in
 * as NV21 through DeviceJpegCodec, which is also installed as a shadow, and native graphics give
 * the bitmaps real pixels. The tests cover the free version's pro offer, capturing a reference,
 * the test screen's match icon, and turning a ringing alarm off by a matching frame or by the math
 * fallback.
 */
package com.alvelix.testtimechooser.view.disablers;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvelix.testtimechooser.DeviceJpegCodec;
import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.core.AlarmMessagesHandler;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.InstallProVersionDialog;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCameraDisablerFragment;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALCameraDisablerFragmentTest;
import com.alvelix.testtimechooser.view.disablers.cameradisabler.SALSelectPictureFragment;
import com.alvelix.testtimechooser.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import static com.alvelix.testtimechooser.AppTestSupport.click;
import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.lastServiceMessage;
import static com.alvelix.testtimechooser.AppTestSupport.ringingAlarmScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera picture screens and the camera turn-off, the test playing the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceJpegCodec.class)
public class CameraTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void start() {
        // Each test starts from the calm alarm mode and the math turn-off. The capture test checks
        // that math is still set after the camera is picked.
        AlarmPreferences.setAlarmMode(AlarmPreferences.ALARM_MODE_CALM);
        AlarmPreferences.setDisableMode(AlarmPreferences.TURNOFF_MODE_MATH);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A scene of four coloured blocks, as big as the camera's preview; changed swaps the last two. */
    public static Bitmap scene(boolean changed) {
        // Four vertical stripes 160 px wide fill the 640 px width, so the third stripe covers x
        // 320 to 479.
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        int[] colors = changed ? new int[]{Color.RED, Color.WHITE, Color.BLACK, Color.BLUE}
                : new int[]{Color.RED, Color.WHITE, Color.BLUE, Color.BLACK};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * 160, 0, i * 160 + 160, 480, paint);
        }
        return bmp;
    }

    public static void storePicture(Bitmap picture) throws Exception {
        // Mode 0 opens the app-private file for overwriting, under the name
        // SALCameraDisablerFragment reads its reference from. Quality 100 keeps the stripe colours
        // close through compression.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(SALCameraDisablerFragment.PICTURE_FILENAME, 0);
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** The system creates the preview surface; returns the camera the preview opened. */
    public static Camera openPreview(View root) {
        SurfaceView preview = (SurfaceView) root.findViewById(R.id.viewCameraPreview);
        // No real surface exists, so each callback registered on the fake holder gets
        // surfaceCreated by hand, and the preview then opens its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The preview keeps its camera in a private field, read here by reflection. The assert
        // fails the test if surface creation opened no camera.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertNotNull(camera);
        return camera;
    }

    @Test
    public void withoutPictureTheHintOffersTheProVersion() {
        click(activity, "New alarm");
        activity.findViewById(R.id.btn_disabler).performClick();
        // Each screen change goes through a fragment transaction, so the test idles until the new
        // views exist before clicking them.
        idleUntil(() -> activity.findViewById(R.id.btn_mode_camera) != null);
        activity.findViewById(R.id.btn_mode_camera).performClick();
        idleUntil(() -> activity.findViewById(R.id.layoutHint) != null);

        // With no stored picture, the hint shows and the bottom bar is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBottom).getVisibility());
        activity.findViewById(R.id.btnTakePicture).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        InstallProVersionDialog dialog = (InstallProVersionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(app.getString(R.string.market_alarmpro_page), market.getDataString());
    }

    @Test
    public void captureSavesTheLastFrameAndAStoredPictureClosesThePictureScreen() {
        activity.onCameraPictureNeeded();
        // Save starts disabled because no frame has arrived yet.
        idleUntil(() -> activity.findViewById(R.id.btnSave) != null);
        View save = activity.findViewById(R.id.btnSave);
        assertTrue(!save.isEnabled());
        Camera camera = openPreview(activity.getWindow().getDecorView());
        // Two frames are fed, the changed one first. Save enables once a frame exists, and the
        // saved picture must come from the second frame.
        shadowOf(camera).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(true)));
        shadowOf(camera).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(false)));
        assertTrue(save.isEnabled());
        // Saving closes the picture screen and releases the camera.
        save.performClick();
        idleUntil(() -> activity.findViewById(R.id.btnSave) == null);
        assertTrue(shadowOf(camera).isReleased());

        Bitmap saved = SALCameraDisablerFragment.verifyExistancePicture(activity);
        // The saved picture is at half scale, so its x 200 maps to x 400 in the frame. That point
        // lies in the third stripe, which is blue in the last frame and black in the first.
        assertEquals(320, saved.getWidth());
        // The last frame, not the first: its third block is blue.
        assertTrue(Color.blue(saved.getPixel(200, 100)) > 200 && Color.red(saved.getPixel(200, 100)) < 60);

        // With a picture stored, the free version closes the picture screen and offers pro.
        activity.onCameraModeSelected();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InstallProVersionDialog);
        assertNull(activity.findViewById(R.id.layoutHint));
        // Picking the camera does not change the stored turn-off mode, which stays math.
        assertEquals(AlarmPreferences.TURNOFF_MODE_MATH, AlarmPreferences.getDisableMode());
    }

    @Test
    public void testScreenShowsWhetherEachFrameMatches() throws Exception {
        // The reference is the unchanged scene, so an unchanged frame should match and a changed
        // one should not.
        storePicture(scene(false));
        activity.onCameraTestSelected();
        idleUntil(() -> activity.findViewById(R.id.imgStatus) != null);
        // The test screen replaces the time fragment, shows the status icon and hides the math
        // button.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.time_fragment)
                instanceof SALCameraDisablerFragmentTest);
        ImageView status = (ImageView) activity.findViewById(R.id.imgStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnMath).getVisibility());
        Camera camera = openPreview(activity.getWindow().getDecorView());

        shadowOf(camera).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(false)));
        // The status icon is set only after the frame is compared, so the test idles until the
        // icon has a drawable.
        idleUntil(() -> status.getDrawable() != null);
        assertEquals(R.drawable.icon_ok, shadowOf(status.getDrawable()).getCreatedFromResId());

        shadowOf(camera).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(true)));
        // A changed frame turns the same icon to icon_notok. The test idles for the switch rather
        // than assuming it happens at once.
        idleUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.icon_notok);
    }

    /**
     * Opens a calm ringing alarm with the camera turn-off over a stored reference, then presses
     * stop to reach the bus screen. Clearing the started services afterwards leaves
     * lastServiceMessage with only what the turn-off itself sends, which the unlike-frame test
     * reads as -1.
     */
    private AlarmActivity cameraTurnOff() throws Exception {
        storePicture(scene(false));
        AlarmActivity alarm = ringingAlarmScreen(AlarmPreferences.ALARM_MODE_CALM, AlarmPreferences.TURNOFF_MODE_CAMERA);
        alarm.findViewById(R.id.btnStopAlarm).performClick();
        idleUntil(() -> alarm.findViewById(R.id.imgBus) != null);
        shadowOf(app).clearStartedServices();
        return alarm;
    }

    @Test
    public void matchingFrameTurnsTheAlarmOff() throws Exception {
        AlarmActivity alarm = cameraTurnOff();
        // Feeding the reference scene itself closes the alarm screen and sends the stop message to
        // the service.
        shadowOf(openPreview(alarm.getWindow().getDecorView())).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(false)));
        idleUntil(alarm::isFinishing);
        assertEquals(AlarmMessagesHandler.MSG_STOP_ALARM, lastServiceMessage());
    }

    @Test
    public void unlikeFrameMovesTheBusAndTheMathButtonOpensTheFallback() throws Exception {
        AlarmActivity alarm = cameraTurnOff();
        View bus = alarm.findViewById(R.id.imgBus);
        shadowOf(openPreview(alarm.getWindow().getDecorView())).invokePreviewCallback(DeviceJpegCodec.toNv21(scene(true)));
        // A mismatch moves the bus upward, to a negative translation, and leaves the alarm screen
        // open with no message sent.
        idleUntil(() -> bus.getTranslationY() < 0);
        assertFalse(alarm.isFinishing());
        assertEquals(-1, lastServiceMessage());

        // The math button swaps in the math turn-off, which asks for five exercises here.
        alarm.findViewById(R.id.btnMath).performClick();
        idleUntil(() -> alarm.findViewById(R.id.txtQuestionsLeft) != null);
        assertEquals("Solve 5 exercises", ((TextView) alarm.findViewById(R.id.txtQuestionsLeft)).getText().toString());
    }

    @Test
    public void withoutPictureTheCameraTurnOffFallsBackToMath() {
        // With no reference stored, pressing stop goes straight to the math turn-off.
        AlarmActivity alarm = ringingAlarmScreen(AlarmPreferences.ALARM_MODE_CALM, AlarmPreferences.TURNOFF_MODE_CAMERA);
        alarm.findViewById(R.id.btnStopAlarm).performClick();
        idleUntil(() -> alarm.findViewById(R.id.txtQuestionsLeft) != null);
        assertEquals("Solve 5 exercises", ((TextView) alarm.findViewById(R.id.txtQuestionsLeft)).getText().toString());
    }
}
