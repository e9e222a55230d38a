// Stand-in for the OpenVPN for Android library's profile: the fields the app sets and the remote that ConfigParser reads.
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
    public boolean mOverrideDNS;
    public String mDNS1;
    public String mDNS2;
    public String mServerName;
    public String mServerPort = "1194";
}
