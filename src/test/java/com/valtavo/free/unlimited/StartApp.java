/*
 * Holds the helpers that ServerTest calls around every test, plus the start test itself. reset
 * clears static leftovers, device makes the VPN permission granted and hands out a real
 * OpenVPNService binder, and settle pumps the main looper while background tasks run. printTexts
 * and screenshot report what the launcher shows.
 */
package com.valtavo.free.unlimited;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.free.unlimited.activity.BaseActivity;
import com.valtavo.free.unlimited.navigation.NavdrawerRecyclerActivity;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would (README: mvn test -Dtest=StartApp): the launcher on
 * Robolectric, the device's part only. Prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * The device's part: the VPN permission is granted and OpenVPNService binds.
     */
    public static void device() {
        // A null prepare result means the permission is already granted, so no system dialog is
        // needed.
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs onCreate, which gives VpnStatus its context, so state changes are
        // broadcast.
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        // Any bindService call to OpenVPNService now gets this LocalBinder, so getService yields
        // this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(null));
    }

    /**
     * Lets the main looper and the background tasks run for a while.
     */
    public static void settle() throws InterruptedException {
        // A fixed budget of 20 rounds of 25 ms, about half a second; work that takes longer is not
        // waited for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Clears what a test before left in static state: no connected server or database, the tunnel
     * down; and
     * runs AsyncTasks side by side, so that a watchdog still asleep from a test before holds none.
     */
    public static void reset() {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        BaseActivity.connectedServer = null;
        // Closed before the reference is dropped, so its connection is not left open.
        if (BaseActivity.dbHelper != null)
            BaseActivity.dbHelper.close();
        BaseActivity.dbHelper = null;
        // This also sends a broadcast if an earlier test left VpnStatus a context.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    public static void screenshot(View root, String name) throws Exception {
        // The root must be laid out first: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        // device runs first so the launcher finds the permission and the service binding in place.
        device();
        NavdrawerRecyclerActivity activity = Robolectric.buildActivity(NavdrawerRecyclerActivity.class).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(root);
        screenshot(root, "start");
    }
}
