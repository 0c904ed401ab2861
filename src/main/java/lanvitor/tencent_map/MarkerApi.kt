package lanvitor.tencent_map

/** Dart's marker calls on the plain markers of one TencentMap; a uid without a marker changes nothing. */
class MarkerApi(private val map: TencentMap) : Pigeon.MarkerApi {

    override fun remove(channelName: String) {
        map.markers.remove(channelName)?.let {
            map.markersUids.remove(it.position)
            it.remove()
        }
    }

    override fun setRotation(channelName: String, rotation: Double) {
        map.markers[channelName]?.rotation = rotation.toFloat()
    }

    override fun setPosition(channelName: String, position: Pigeon.LatLng) {
        map.markers[channelName]?.let {
            map.markersUids.remove(it.position)
            it.position = position.toSdkLatLng()
            map.markersUids[it.position] = channelName
        }
    }

    override fun setAnchor(channelName: String, dx: Double, dy: Double) {
        map.markers[channelName]?.setAnchor(dx.toFloat(), dy.toFloat())
    }

    override fun setZIndex(channelName: String, zIndex: Long) {
        map.markers[channelName]?.zIndex = zIndex.toInt()
    }

    override fun setAlpha(channelName: String, alpha: Double) {
        map.markers[channelName]?.alpha = alpha.toFloat()
    }

    override fun setIcon(channelName: String, icon: Pigeon.Bitmap) {
        map.markers[channelName]?.setIcon(DataUtil.BitmapDescriptorTo(map.binding, icon))
    }

    override fun setDraggable(channelName: String, draggable: Boolean) {
        map.markers[channelName]?.isDraggable = draggable
    }
}
