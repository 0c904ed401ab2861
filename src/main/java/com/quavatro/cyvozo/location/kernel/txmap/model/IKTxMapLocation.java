/*
 * Extends the shared location model with township, altitude and nearby POIs, and converts Tencent
 * SDK results into it. fromTencentLocation builds a new instance from a TencentLocation, turning
 * numbers into strings and null strings into empty ones, and PoiData.fromTencentPoi converts each
 * POI. deepCopy builds a separate IKTxMapLocation from any IKLocation, carrying the extra fields
 * only when the source is itself an IKTxMapLocation.
 */
package com.quavatro.cyvozo.location.kernel.txmap.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.location.model.IKLocation;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

public class IKTxMapLocation extends IKLocation {

    public String township = "";

    public String altitude = "";

    /**
     * The list starts empty so fromTencentLocation can append POIs directly.
     */
    public List<PoiData> poilist = new ArrayList<>();

    @NonNull
    @SuppressWarnings("all")
    public static IKTxMapLocation fromTencentLocation(@NonNull Context context, TencentLocation location) {
        IKTxMapLocation result = new IKTxMapLocation();
        result.locationTime = location.getTime();
        // The result counts as a success only when both province and city are non-empty, and only
        // then is country filled.
        boolean success = !TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity());
        result.latitude = String.valueOf(location.getLatitude());
        result.longitude = String.valueOf(location.getLongitude());
        // For example, a device locale with country CN, province Guangdong and city Shenzhen gives
        // "CN,Guangdong,Shenzhen"; otherwise the field is empty. The SDK's nation value goes
        // separately to originCountry.
        result.country = !success ? "" : context.getResources().getConfiguration().locale.getCountry() + "," + location.getProvince() + "," + location.getCity();
        result.province = null2Empty(location.getProvince());
        result.city = null2Empty(location.getCity());
        // cityCode comes from getCityPhoneCode, while adCode comes from getCityCode.
        result.cityCode = null2Empty(location.getCityPhoneCode());
        result.adCode = null2Empty(location.getCityCode());
        result.originCountry = null2Empty(location.getNation());
        result.district = null2Empty(location.getDistrict());
        result.street = null2Empty(location.getStreet());
        result.township = null2Empty(location.getTown());
        result.altitude = String.valueOf(location.getAltitude());
        if (result.poilist == null) {
            result.poilist = new ArrayList<>();
        }
        // Null POIs are skipped, and each other POI becomes a PoiData in the order the SDK returns
        // them.
        for (TencentPoi poi : location.getPoiList()) {
            if (poi == null) {
                continue;
            }
            PoiData pn = PoiData.fromTencentPoi(poi);
            result.poilist.add(pn);
        }
        return result;
    }

    @NonNull
    public static String null2Empty(String target) {
        return target == null ? "" : target;
    }

    /**
     * Fields are copied one by one. The POI list is a new ArrayList, but it holds the same PoiData
     * objects, so those entries stay shared and mutable between source and copy.
     */
    public static IKTxMapLocation deepCopy(IKLocation target) {
        IKTxMapLocation locationContent = new IKTxMapLocation();
        locationContent.locationTime = target.locationTime;
        locationContent.latitude = target.latitude;
        locationContent.longitude = target.longitude;
        locationContent.province = target.province;
        locationContent.country = target.country;
        locationContent.city = target.city;
        locationContent.cityCode = target.cityCode;
        locationContent.adCode = target.adCode;
        locationContent.originCountry = target.originCountry;
        locationContent.district = target.district;
        locationContent.street = target.street;
        locationContent.locationSource = target.locationSource;
        // For a plain IKLocation source, the copy keeps its default empty township and altitude
        // and an empty POI list.
        if (target instanceof IKTxMapLocation) {
            locationContent.township = ((IKTxMapLocation) target).township;
            locationContent.altitude = ((IKTxMapLocation) target).altitude;
            List<PoiData> poilist = ((IKTxMapLocation) target).poilist;
            locationContent.poilist = new ArrayList<>(poilist);
        }
        return locationContent;
    }

    @NonNull
    @Override
    public String toString() {
        return "IKTxMapLocation{" +
                "township='" + township + '\'' +
                ", altitude='" + altitude + '\'' +
                ", poilist=" + poilist +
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

    /**
     * 腾讯定位返回的POI信息
     */
    public static class PoiData {
        public String name = "";
        public String address = "";
        public String catalog = "";
        /**
         * dist, latitude and longitude hold String.valueOf of the SDK's numeric values.
         */
        public String dist = "";
        public String latitude = "";
        public String longitude = "";
        public String direction = "";

        @NonNull
        @SuppressWarnings("all")
        public static PoiData fromTencentPoi(TencentPoi poi) {
            PoiData pn = new PoiData();
            // Unlike the outer conversion, name, address, catalog and direction are copied without
            // null2Empty, so they are null whenever the SDK returns null.
            pn.name = poi.getName();
            pn.address = poi.getAddress();
            pn.catalog = poi.getCatalog();
            pn.dist = String.valueOf(poi.getDistance());
            pn.latitude = String.valueOf(poi.getLatitude());
            pn.longitude = String.valueOf(poi.getLongitude());
            pn.direction = poi.getDirection();
            return pn;
        }

        @NonNull
        @Override
        public String toString() {
            return "PoiData{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", catalog='" + catalog + '\'' +
                    ", dist='" + dist + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", direction='" + direction + '\'' +
                    '}';
        }
    }
}
