// Stand-in for the OpenVPN for Android launcher: a tunnel needs a device and a remote server that can't be had
// here, so it reports connecting, then connected, through VpnStatus and touches no network.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(final VpnProfile profile, Context context) {
        VpnStatus.setContext(context);
        ProfileManager.setConnectedVpnProfile(profile);
        context.startService(new Intent(context, OpenVPNService.class));
        VpnStatus.updateStateString("CONNECTING", profile.mServerName + ":" + profile.mServerPort, 0,
                VpnStatus.ConnectionStatus.LEVEL_START);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateStateString("CONNECTED", profile.mName, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            }
        });
    }
}
