/*
 * Holds one server row and carries it between screens as a Parcelable. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them: the eight strings first, then
 * the two coordinates, then quality.
 */
package com.valtavo.free.unlimited.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VPN server. It travels in newConnecting's intent, so it is Parcelable. The city and the
 * position are null until known.
 */
public class Server implements Parcelable {
    private String hostName, ip, ping, speed, countryLong, countryShort, configData, city;
    /**
     * Boxed so that an unknown position can be null, matching a NULL column in the database.
     */
    private Double lat, lon;
    private int quality;

    public Server(String hostName, String ip, String ping, String speed, String countryLong, String countryShort,
                  String configData, String city, Double lat, Double lon, int quality) {
        this.hostName = hostName;
        this.ip = ip;
        this.ping = ping;
        this.speed = speed;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.configData = configData;
        this.city = city;
        this.lat = lat;
        this.lon = lon;
        this.quality = quality;
    }

    protected Server(Parcel in) {
        // readValue returns the boxed Double, or the null written by writeValue, so an unknown
        // position survives the trip.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), (Double) in.readValue(null), (Double) in.readValue(null), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hostName);
        dest.writeString(ip);
        dest.writeString(ping);
        dest.writeString(speed);
        dest.writeString(countryLong);
        dest.writeString(countryShort);
        dest.writeString(configData);
        dest.writeString(city);
        // writeValue rather than writeDouble keeps a null coordinate null instead of failing on
        // unboxing.
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeInt(quality);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getPing() {
        return ping;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getConfigData() {
        return configData;
    }

    public String getCity() {
        return city;
    }

    /**
     * Only the location fields have setters; getIpInfo fills them after a lookup.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        return countryLong + " " + hostName + " (" + ip + ")";
    }
}
