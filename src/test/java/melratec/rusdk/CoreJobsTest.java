package melratec.rusdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import melratec.rusdk.rucore.RuCoreHelpers;
import melratec.rusdk.rucore.RuImageDownloader;
import melratec.rusdk.ruinput.RuInputGamepad;
import melratec.rusdk.runotifications.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native graphics mode makes Bitmap pixels real, so pixel() reads back the downloaded colors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidTvOnlyInTelevisionMode() {
        // The default UI mode is not television.
        assertFalse(RuCoreHelpers.GetIsAndroidTV(app));
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(RuCoreHelpers.GetIsAndroidTV(app));
    }

    @Test
    public void amazonByManufacturerInAnyCaseOrByInstaller() {
        ShadowBuild.setManufacturer("Google");
        assertFalse(RuCoreHelpers.GetIsAmazonModel(app));
        ShadowBuild.setManufacturer("AMAZON");
        assertTrue(RuCoreHelpers.GetIsAmazonModel(app));
        ShadowBuild.setManufacturer("amazon");
        assertTrue(RuCoreHelpers.GetIsAmazonModel(app));
        // The manufacturer is reset first, so only the installer can make the last check true.
        ShadowBuild.setManufacturer("Google");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.venezia");
        assertTrue(RuCoreHelpers.GetIsAmazonModel(app));
    }

    @Test
    public void downloadsImagesInOrderScaledToRawPixels() throws Exception {
        String base = TestImages.serve(0xFF0000, 0x0000FF);
        // Callbacks can come from the download thread, so the list is copy-on-write.
        final List<Object[]> results = new CopyOnWriteArrayList<Object[]>();
        RuImageDownloader.RuDownloadImagesTask task = RuImageDownloader.startTask(new RuImageDownloader.RuImageDownloaderListener() {
            public void onDownloadImageSuccess(String url, int sizeX, int sizeY, byte[] bitmap) {
                results.add(new Object[] { url, bitmap });
            }

            public void onDownloadImageFailure(String url, String error) {
                results.add(new Object[] { url, null });
            }
        }, 64, 64);
        // The third url is expected to fail and arrive with a null bitmap, after the first two.
        task.addImages(new String[] { base + "0.png", base + "1.png", base + "none" });
        // waitFor runs the main looper, so callbacks posted there are delivered.
        Natives.waitFor(() -> results.size() == 3);

        byte[] red = (byte[]) results.get(0)[1];
        byte[] blue = (byte[]) results.get(1)[1];
        assertEquals(base + "0.png", results.get(0)[0]);
        // Raw ARGB_8888 pixels at the requested size: 64 * 64 * 4 = 16384 bytes, whatever the
        // source size.
        assertEquals(64 * 64 * 4, red.length);
        // A point away from the corner shows that the scaling filled the image.
        assertEquals(Color.RED, pixel(red, 40, 30));
        assertEquals(Color.BLUE, pixel(blue, 0, 0));
        assertEquals(base + "none", results.get(2)[0]);
        assertNull(results.get(2)[1]);

        // Once stopped, newly added images are not downloaded: the count stays at 3 and the task
        // finishes.
        RuImageDownloader.stopTask(task); // on the main thread, as the UI would call it
        task.addImages(new String[] { base + "0.png" });
        Natives.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, results.size());
    }

    /**
     * Turns raw pixels back into a bitmap; the buffer must hold the full 64 * 64 * 4 bytes.
     */
    private static int pixel(byte[] rawPixels, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rawPixels));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void gamepadTablesFilledWhileJoystickIsPresent() throws Exception {
        RuInputGamepad gamepad = new RuInputGamepad();
        assertFalse(gamepad.UpdateGamepadAvailable());

        ShadowInputManager inputManager = shadowOf(app.getSystemService(InputManager.class));
        // Device 7 is listed but gone when looked up, as one that disconnects while polling.
        ReflectionHelpers.<SparseArray<InputDevice>>callInstanceMethod(inputManager, "getAllInputDevices").put(7, null);
        // One device, id 5, that is both gamepad and joystick, with two axis ranges.
        inputManager.addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, 0f, 255f, 0f, 0f, 0f)
                .build());
        ReflectionHelpers.callInstanceMethod(inputManager, "addDeviceKeys", ClassParameter.from(int.class, -1),
                ClassParameter.from(int[].class, new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B }));

        assertTrue(gamepad.UpdateGamepadAvailable());
        // Axes come in the order of the motion ranges, with their minimum and maximum from each
        // range.
        assertArrayEquals(new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_RZ }, gamepad.m_gamepadAxisIndices);
        assertArrayEquals(new float[] { -1f, 0f }, gamepad.m_gamepadAxisMinVals, 0f);
        assertArrayEquals(new float[] { 1f, 255f }, gamepad.m_gamepadAxisMaxVals, 0f);
        // Both buttons are expected, in the order they were registered.
        assertArrayEquals(new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B }, gamepad.m_gamepadButtonIndices);

        // Once no pad is present, availability is false and the tables go back to null.
        inputManager.removeInputDevice(5);
        assertFalse(gamepad.UpdateGamepadAvailable());
        assertNull(gamepad.m_gamepadAxisIndices);
        assertNull(gamepad.m_gamepadButtonIndices);
    }

    @Test
    public void notificationsPostedWithRisingIdsAndCancelled() {
        // A real activity that has been through its lifecycle serves as the context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int first = Notifications.triggerNotification(activity, "Title", "Text", "notification_large", "notification_small");
        int second = Notifications.triggerNotification(activity, "Again", "More", "notification_large", "notification_small");
        // Each notification takes the next id, one higher than the last.
        assertEquals(first + 1, second);

        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals("Title", shadowOf(manager.getNotification(first)).getContentTitle());
        assertEquals("More", shadowOf(manager.getNotification(second)).getContentText());
        assertEquals(app.getResources().getIdentifier("notification_small", "drawable", app.getPackageName()),
                manager.getNotification(first).icon);
        // Keeps the check above from passing as 0 == 0 when the drawable is not found.
        assertTrue(manager.getNotification(first).icon != 0);

        Notifications.cancelNotification(activity, first);
        assertNull(manager.getNotification(first));
        // Cancelling one notification leaves the other.
        assertEquals(1, manager.size());
        Notifications.cancelAllNotifications(activity);
        assertEquals(0, manager.size());
    }
}
