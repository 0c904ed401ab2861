package lanvitor.tencent_map

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions

/** Dart's map calls on one TencentMap. */
class TencentMapApi(private val map: TencentMap) : Pigeon.TencentMapApi {

    override fun setIsCluster(enable: Boolean): Boolean = map.setIsCluster(enable)

    /** A plain marker with its own icon, named by its uid for MarkerApi. */
    override fun addMarker(options: Pigeon.MarkerOptions) {
        val markerOptions = MarkerOptions(options.position.toSdkLatLng())
        options.icon?.let { markerOptions.icon(DataUtil.BitmapDescriptorTo(map.binding, it)) }
        val marker = map.view.map.addMarker(markerOptions)
        map.markers[options.uid] = marker
        map.markersUids[marker.position] = options.uid
    }

    override fun addClusterMarker(options: Pigeon.MarkerOptions) = map.addMarker(options.toClusterItem())

    override fun addClusterMarkers(options: List<Pigeon.MarkerOptions>) = map.addMarkers(options.map { it.toClusterItem() })

    override fun moveCamera(position: Pigeon.CameraPosition) {
        val sdkMap = map.view.map
        sdkMap.moveCamera(CameraUpdateFactory.newCameraPosition(DataUtil.cameraTo(position, sdkMap.cameraPosition)))
    }
}

fun Pigeon.LatLng.toSdkLatLng(): LatLng = LatLng(latitude, longitude)

fun LatLng.toLatLng(): Pigeon.LatLng = Pigeon.LatLng.Builder().setLatitude(latitude).setLongitude(longitude).build()

fun CameraPosition.toCameraPosition(): Pigeon.CameraPosition = Pigeon.CameraPosition.Builder()
    .setTarget(target.toLatLng())
    .setZoom(zoom.toDouble())
    .setTilt(tilt.toDouble())
    .setBearing(bearing.toDouble())
    .build()

fun Pigeon.MarkerOptions.toClusterItem(): MarkerClusterItem {
    val item = MarkerClusterItem(position.latitude, position.longitude)
    item.uid = uid
    item.iconPath = iconPath
    item.type = type?.toInt() ?: 0
    item.age = age?.toInt() ?: 0
    item.distance = distance
    item.count = count?.toInt() ?: 0
    item.live_text = liveText
    item.online_text = onlineText
    item.subList = subList
    return item
}
