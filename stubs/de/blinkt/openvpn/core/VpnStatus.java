// Stand-in for the OpenVPN for Android library's status: it keeps the last state and broadcasts each change
// as de.blinkt.openvpn.VPN_STATUS with the extras status (the level) and detailstatus (the state).
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        /**
         * Only four levels; the real enum has more, such as LEVEL_AUTH_FAILED and LEVEL_NONETWORK.
         */
        LEVEL_CONNECTED, LEVEL_START, LEVEL_WAITING_FOR_USER_INPUT, LEVEL_NOTCONNECTED
    }

    private static Context context;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String lastState = "NOPROCESS", lastMessage = "";
    private static int lastResId;

    static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastMessage = msg;
        lastResId = resid;
        lastLevel = level;
        if (context != null) {
            Intent intent = new Intent("de.blinkt.openvpn.VPN_STATUS");
            intent.putExtra("status", level.name());
            intent.putExtra("detailstatus", state);
            context.sendBroadcast(intent);
        }
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static String getLastCleanLogMessage(Context c) {
        String text = lastResId != 0 ? c.getString(lastResId) : lastState;
        return lastMessage.isEmpty() ? text : text + ": " + lastMessage;
    }

    public static void logError(int resId) {
        Log.e("VpnStatus", context != null ? context.getString(resId) : String.valueOf(resId));
    }
}
