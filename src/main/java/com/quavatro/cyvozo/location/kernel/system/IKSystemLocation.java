/*
 * Builds the platform-geocoded location model and copies locations into it. fromSystemLocation
 * turns an Android Location into this type. It fills coordinates and time directly and the address
 * fields from a single reverse-geocoding lookup. deepCopy lets SystemLocator hand listeners a
 * separate instance. poiName is the only field added to the inherited IKLocation fields.
 */
package com.quavatro.cyvozo.location.kernel.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.quavatro.cyvozo.location.log.LocationLogUtils;
import com.quavatro.cyvozo.location.model.IKLocation;

import java.util.List;

public class IKSystemLocation extends IKLocation {

    /**
     * Feature name from the geocoder; starts empty rather than null, and deepCopy leaves it empty
     * when the source is a plain IKLocation.
     */
    public String poiName = "";

    /**
     * Copies every inherited field by assignment into a new instance; poiName is taken only when
     * the source is already this type.
     */
    public static IKSystemLocation deepCopy(IKLocation location) {
        IKSystemLocation newLocation = new IKSystemLocation();
        newLocation.locationTime = location.locationTime;
        newLocation.latitude = location.latitude;
        newLocation.longitude = location.longitude;
        newLocation.province = location.province;
        newLocation.country = location.country;
        newLocation.city = location.city;
        newLocation.cityCode = location.cityCode;
        newLocation.adCode = location.adCode;
        newLocation.originCountry = location.originCountry;
        newLocation.district = location.district;
        newLocation.street = location.street;
        newLocation.locationSource = location.locationSource;
        if (location instanceof IKSystemLocation) {
            newLocation.poiName = ((IKSystemLocation) location).poiName;
        }
        return newLocation;
    }

    /**
     * Coordinates are stored as decimal strings, e.g. 31.2 becomes "31.2".
     * Geocoder.getFromLocation is a blocking lookup that may throw, for example IOException when
     * its backend is unreachable; any exception is logged and the result keeps only coordinates
     * and time.
     */
    public static IKSystemLocation fromSystemLocation(Context context, Location location) {
        IKSystemLocation tencentIKLocation = new IKSystemLocation();
        tencentIKLocation.latitude = String.valueOf(location.getLatitude());
        tencentIKLocation.longitude = String.valueOf(location.getLongitude());
        long locationTime = location.getTime();
        // A Location with no fix time reports 0, so the current wall-clock time is used instead.
        if (locationTime == 0) {
            locationTime = System.currentTimeMillis();
        }
        tencentIKLocation.locationTime = locationTime;
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    // The combined country string needs both admin area and locality; with either
                    // one missing it is left empty.
                    boolean hasLocationDetail = !TextUtils.isEmpty(address.getAdminArea())
                            && !TextUtils.isEmpty(address.getLocality());
                    // Falls back to the country of the app's configured locale when the geocoder
                    // gives no country code.
                    String countryCode = address.getCountryCode() == null ?
                            context.getResources().getConfiguration().locale.getCountry() :
                            address.getCountryCode();
                    // Joined as code,admin area,locality, e.g. "US,California,San Jose".
                    tencentIKLocation.country = hasLocationDetail ? (countryCode + "," +
                            address.getAdminArea() + "," + address.getLocality()) : "";
                    tencentIKLocation.originCountry = null2Empty(address.getCountryName());
                    tencentIKLocation.province = null2Empty(address.getAdminArea());
                    tencentIKLocation.city = null2Empty(address.getLocality());
                    tencentIKLocation.street = null2Empty(address.getThoroughfare());
                    tencentIKLocation.poiName = null2Empty(address.getFeatureName());
                }
            }
        } catch (Exception e) {
            LocationLogUtils.i("无法从系统获取逆地理信息, e=" + e);
        }
        return tencentIKLocation;
    }

    /**
     * Lets geocoder fields that may be null be stored as empty strings.
     */
    public static String null2Empty(String number) {
        return number == null ? "" : number;
    }

    @Override
    public String toString() {
        return "IKSystemLocation{" +
                "poiName='" + poiName + '\'' +
                ", locationSource='" + locationSource + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", country='" + country + '\'' +
                ", originCountry='" + originCountry + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", locationTime=" + locationTime +
                '}';
    }
}
