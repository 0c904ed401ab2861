/*
 * Embeds a Tencent map view as a Flutter platform view and reports gestures, camera movement,
 * marker taps and reverse-geocoded place data back to Dart through Pigeon.TencentMapHandler. The
 * constructor builds the view, registers TencentMapApi and MarkerApi on the plugin's binary
 * messenger, resumes the view and attaches the gesture listener. Marker items are kept in mMarkers
 * and passed to mClusterManager, which exists only after the first setIsCluster call. When the
 * camera settles, the map center is computed, geocoded to a city, compared with the previous
 * center and zoom, and sent to Dart. dispose detaches the gesture listener and then pauses and
 * destroys the view.
 */
package lanvitor.tencent_map

import android.content.Context
import android.graphics.Point
import com.quavatro.cyvozo.logger.IKLog
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.tencentmap.mapsdk.maps.BaseMapView
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.platform.PlatformView
import map.marker.MarkerApiSetup
import map.marker.MarkerClusterRenderer
import map.marker.TencentMapMessageChannels

class TencentMap(val binding: FlutterPlugin.FlutterPluginBinding, context: Context, args: HashMap<*, *>) : PlatformView {
    private val mapHandler: Pigeon.TencentMapHandler
    private val mapView: BaseMapView
    val markers = mutableMapOf<String, Marker>()
    val markersUids = mutableMapOf<LatLng, String>()
    /**
     * Keyed by item uid, so a repeated uid keeps only the latest item here, while the cluster
     * manager is still given every item passed in.
     */
    val mMarkers = mutableMapOf<String, MarkerClusterItem>()
    /**
     * Stays null until setIsCluster runs, so until then the add methods only record items in
     * mMarkers and the ?. calls do nothing.
     */
    var mClusterManager: ClusterManager<MarkerClusterItem>? = null

    private var mClusterRenderer: MarkerClusterRenderer? = null
    /**
     * Makes setIsCluster apply its configuration once; calls after the first change nothing.
     */
    private var isSetClusterEnable = false
    /**
     * setIsCluster dereferences this with !!, so it must not be set to null before that call.
     */
    var mContext: Context? = context
    private var mMapGestureListener: TencentMapGestureListener? = null

    init {
        mapHandler = Pigeon.TencentMapHandler(binding.binaryMessenger)

        val mapOptions = TencentMapOptions()
        mapOptions.setCustomAssetsPath("styleTXMap")
        // 地图属性 为true则创建TextureMapView  否则MapView

        val textureMap = args["texture"] as Boolean
        // args must hold a Boolean under "texture"; a missing or non-Boolean value makes the cast
        // throw and the view is never built.
        mapView = if (textureMap) TextureMapView(context, mapOptions) else MapView(context, mapOptions)

        val api = TencentMapApi(this)
        TencentMapMessageChannels.setUpTencentMapApi(binding.binaryMessenger, api)
        MarkerApiSetup.setUp(binding.binaryMessenger, MarkerApi(this))

        // The view is resumed here, at construction, and paired with onPause and onDestroy in
        // dispose.
        mapView.onResume()
        initMapGestureListener()
    }

    /**
     * These fields carry state between getMapCenterPoint and onCameraChangeFinished: the previous
     * center, how far it moved on screen, and the zoom of the last finished camera event.
     */
    var lastCenter: LatLng? = null
    var lastCenterPoint: Point? = null
    var moveDistance: Double = 0.0
    var halfScreenWidth: Int = 0
    var targetMoveWidth: Int = 0
    /**
     * Starts at 0.0, so the first finished camera event with a non-zero zoom counts as a zoom
     * change.
     */
    var curZoom: Double = 0.0
    /**
     * Center comes from the view bounds: with left=0, right=1080 and x=0, x becomes 540. It also
     * sets moveDistance, halfScreenWidth and targetMoveWidth (540 gives 180).
     */
    private fun getMapCenterPoint(mapView: BaseMapView): LatLng {
        val left = mapView.left
        val top = mapView.top
        val right = mapView.right
        val bottom = mapView.bottom
        // 获得中心点的坐标
        val x = mapView.x + ((right - left) / 2)
        val y = mapView.y + ((bottom - top) / 2)
        val centerPoint = Point(x.toInt(), y.toInt())
        val projection = mapView.map.projection
        lastCenter?.let {
            // Must run before lastCenter is overwritten: it places the old geographic center on
            // screen under the current projection, so the distance below is the on-screen shift
            // since the last call.
            lastCenterPoint = projection.toScreenLocation(it)
        }
        lastCenter = projection.fromScreenLocation(centerPoint)
        val curCenterPoint = projection.toScreenLocation(lastCenter)
        halfScreenWidth = curCenterPoint.x
        targetMoveWidth = halfScreenWidth / 3

        // On the first call lastCenterPoint is null, so moveDistance keeps its earlier value, 0.0
        // at start.
        if (lastCenterPoint != null && curCenterPoint != null) {
            moveDistance = DataUtil.getDistance(lastCenterPoint!!, curCenterPoint!!)
            IKLog.d("地图_原生", "地图_原生 移动距离  lastCenterPoint x=${lastCenterPoint?.x} y=${lastCenterPoint?.y} curCenterPoint x=${curCenterPoint.x} y=${curCenterPoint.y} distance=${moveDistance} targetMoveWidth=${targetMoveWidth}")
        }
        return lastCenter!!
    }

    /**
     * Only down, fling, scroll and up are forwarded to Dart, with coordinates widened to Double;
     * double tap, long press, single tap and map stable are only logged.
     */
    private fun initMapGestureListener() {
        mMapGestureListener = object: TencentMapGestureListener {
            override fun onDoubleTap(p0: Float, p1: Float): Boolean {
                IKLog.d("地图_原生", "地图_原生 onDoubleTap 单指双击 p0=$p0 ;p1=$p1")
                return true
            }

            override fun onDown(p0: Float, p1: Float): Boolean {
                IKLog.d("地图_原生", "地图_原生 onDown 单指按下 p0=$p0 ;p1=$p1")
                // The reply callback ignores Dart's response, so forwarding does not wait on Dart.
                mapHandler.onDown(
                    p0.toDouble(),
                    p1.toDouble()
                ) { _: Void? -> }
                return true
            }

            override fun onFling(p0: Float, p1: Float): Boolean {
                mapHandler.onFling(
                    p0.toDouble(),
                    p1.toDouble()
                ) { _: Void? -> }
                return true
            }

            override fun onLongPress(p0: Float, p1: Float): Boolean {
                IKLog.d("地图_原生", "地图_原生 onLongPress 单指长按 p0=$p0 ;p1=$p1")
                return true
            }

            override fun onMapStable() {
                IKLog.d("地图_原生", "地图_原生 onMapStable 地图稳定")
            }

            override fun onScroll(p0: Float, p1: Float): Boolean {
                mapHandler.onScroll(
                    p0.toDouble(),
                    p1.toDouble()
                ) { _: Void? -> }
                return true
            }

            override fun onSingleTap(p0: Float, p1: Float): Boolean {
                IKLog.d("地图_原生", "地图_原生 onSingleTap 单指单击 p0=$p0 ;p1=$p1")
                return true
            }

            override fun onUp(p0: Float, p1: Float): Boolean {
                IKLog.d("地图_原生", "地图_原生 onUp 单指抬起 p0=$p0 ;p1=$p1")
                mapHandler.onUp(
                    p0.toDouble(),
                    p1.toDouble()
                ) { _: Void? -> }
                return true
            }
        }
        mapView.map.addTencentMapGestureListener(mMapGestureListener)
    }


    /**
     * Forwards each drag phase with the marker id and its position converted through toLatLng.
     */
    private fun initMarkerGestureListener() {
        mapView.map.setOnMarkerDragListener(object : com.tencent.tencentmap.mapsdk.maps.TencentMap.OnMarkerDragListener {
            override fun onMarkerDrag(marker: Marker) {
                mapHandler.onMarkerDrag(
                    marker.id,
                    marker.position.toLatLng()
                ) { _: Void? -> }
            }

            override fun onMarkerDragEnd(marker: Marker) {
                mapHandler.onMarkerDragEnd(
                    marker.id,
                    marker.position.toLatLng()
                ) { _: Void? -> }
            }

            override fun onMarkerDragStart(marker: Marker) {
                mapHandler.onMarkerDragStart(
                    marker.id,
                    marker.position.toLatLng()
                ) { _: Void? -> }
            }
        })
    }

    override fun getView(): BaseMapView = mapView

    override fun dispose() {
        // The listener is removed and cleared before the view is destroyed, so no gesture callback
        // reaches mapHandler afterwards.
        mapView.map.removeTencentMapGestureListener(mMapGestureListener)
        mMapGestureListener = null
        mapView.onPause()
        mapView.onDestroy()
    }


    /**
     * Re-clusters after every single item; addMarkers adds a whole list and clusters once.
     */
    fun addMarker(item: MarkerClusterItem) {
        mMarkers.put(item.uid, item)
        mClusterManager?.addItem(item)
        mClusterManager?.cluster()
    }

    fun addMarkers(items: List<MarkerClusterItem>) {
        for (item: MarkerClusterItem in items) {
            mMarkers.put(item.uid, item)
        }
        mClusterManager?.addItems(items)
        mClusterManager?.cluster()
    }

    /**
     * Reverse-geocodes searchLatLng, writes the resulting city into centerResult and sends it
     * through onGetCenter; if the result object is null, nothing is sent. The catch covers
     * exceptions thrown while creating the client or issuing the request, which are only logged.
     */
    fun getNearbyLocation(context: Context, searchLatLng: LatLng, centerResult: Pigeon.CameraPosition) {
       try {
           val tencentSearch = TencentSearch(context, SearchUtil.secretKey)
           // 逆地址解析检索
           val geoAddressParam = Geo2AddressParam(searchLatLng)
           tencentSearch.geo2address(geoAddressParam,
               object : HttpResponseListener<BaseObject?> {
                   override fun onSuccess(arg0: Int, arg1: BaseObject?) {
                       arg1?.let {
                           val geoResult = arg1 as Geo2AddressResultObject
                           centerResult.setCenterCity(geoResult.result.ad_info.city)
                           mapHandler.onGetCenter(centerResult) { _: Void? -> }
                       }
                   }

                   override fun onFailure(arg0: Int, arg1: String, arg2: Throwable?) {
                       IKLog.i("地图_原生", "❌❌ getNearbyLocation onFailure errorCode:$arg0, msg:$arg1 throw=$arg2")
                   }
               })
        } catch (e: Exception) {
           IKLog.i("地图_原生", "❌❌ getNearbyLocation onFailure e=$e")
       }
    }

    /**
     * On the first call, enable=true picks configClusterManager (distance 100, camera and click
     * callbacks, zoom 10) and false picks configDefaultManager (distance 60, no callbacks); the
     * two differ in logo position too. The result is true on every call, including repeats that
     * change nothing.
     */
    fun setIsCluster(enable: Boolean): Boolean {
        IKLog.d("地图_原生", "setIsCluster enabled=$enable")
        if (!isSetClusterEnable) {
            isSetClusterEnable = true
            if (enable) {

                configClusterManager(mContext!!)
                val uiSetting = mapView.map.uiSettings
                uiSetting.setLogoScale(0.7f)
                uiSetting.setLogoPosition(1)
            } else {
                configDefaultManager(mContext!!)

                val uiSetting = mapView.map.uiSettings
                uiSetting.setLogoScale(0.7f)
                uiSetting.setLogoPosition(3)
            }
            // Marker clicks go to whichever manager was just built, so its click listeners take
            // effect.
            mapView.map.setOnMarkerClickListener(mClusterManager)
        }
        return isSetClusterEnable
    }


    /**
     * Builds the manager without camera or click callbacks to Dart; camera changes still reach the
     * manager for re-clustering.
     */
    private fun configDefaultManager(context: Context) {
        mClusterManager = ClusterManager(context, mapView.map)

        val clusterAlgorithm = NonHierarchicalDistanceBasedAlgorithm<MarkerClusterItem>(context)
        clusterAlgorithm.setMaxDistanceAtZoom(60)
        mClusterManager?.setAlgorithm(clusterAlgorithm)

        mClusterRenderer = MarkerClusterRenderer(context, mapView.map, mClusterManager)
        // Minimum size 1 and buckets 5, 10, 20 and 50 match the settings in configClusterManager.
        mClusterRenderer!!.setMinClusterSize(1)
        mClusterRenderer!!.setBuckets(intArrayOf(5, 10, 20, 50))
        mClusterManager?.setRenderer(mClusterRenderer)
        mapView.map.setOnCameraChangeListener(mClusterManager)
    }


    private fun configClusterManager(context: Context) {
        mClusterManager = ClusterManager(context, mapView.map)

        val clusterAlgorithm = NonHierarchicalDistanceBasedAlgorithm<MarkerClusterItem>(context)
        clusterAlgorithm.setMaxDistanceAtZoom(100)
        mClusterManager?.setAlgorithm(clusterAlgorithm)

        mClusterRenderer = MarkerClusterRenderer(context, mapView.map, mClusterManager)
        // These callbacks are how camera events reach Dart in cluster mode; the renderer decides
        // when they fire.
        mClusterRenderer!!.setCameraListener(object : MarkerClusterRenderer.CameraListener {
            override fun onCameraChange(position: CameraPosition?) {
                SearchUtil.logD("onCameraChange_过程 ${position == null}")
                try {
                    // A null position makes cameraPosition null, so the !! throws, the catch logs
                    // it and no onCameraMove is sent.
                    val cameraPosition = position?.toCameraPosition()
                    mapHandler.onCameraMove(cameraPosition!!) { _: Void? -> }
                } catch (e: Exception) {
                    IKLog.i("地图_原生", "onCameraChange e=$e")
                }
            }

            override fun onCameraChangeFinished(position: CameraPosition?) {
                if (position == null) {
                    return
                }

                // Must run before isCameraExpanded is computed, since it refreshes moveDistance
                // for this event.
                val latLon = getMapCenterPoint(mapView)

                val cameraPosition = position.toCameraPosition()
                // The camera's own target is replaced with the computed view center before it is
                // geocoded and sent.
                cameraPosition.target =
                    Pigeon.LatLng.Builder().setLatitude(latLon.latitude).setLongitude(latLon.longitude)
                        .build()
                // Every finished camera event starts one reverse geocode; its onGetCenter reply
                // arrives independently of the calls below.
                getNearbyLocation(context, latLon, cameraPosition)
                SearchUtil.logD("onCameraChangeFinished centerPos latitude=${latLon.latitude} ;longitude=${latLon.longitude} lastZoom=${curZoom} curZoom=${cameraPosition?.zoom} moveDistance=${moveDistance} target=${halfScreenWidth}")
                // With curZoom 10.0, a new zoom of 10.0 and a shift of 30 px, no city list is
                // fetched; a shift of 60 px or any zoom change fetches one.
                val isCameraExpanded = curZoom!= cameraPosition?.zoom || moveDistance >= 50
                if (isCameraExpanded) {
                    SearchUtil.getCityList(
                        context,
                        latLon,
                        object : SearchUtil.CityListCallback {
                            override fun onGetCities(cities: List<String?>?) {
                                cameraPosition.setCities(cities)
                                IKLog.i("地图_原生", "地图_原生 onGetCities cities=$cities")
                                mapHandler.onGetNearCities(cameraPosition) { _: Void? -> }
                            }
                        }
                    )
                }

                // curZoom is updated only after the comparison, so the next event compares against
                // this event's zoom.
                val zoom = cameraPosition.zoom?.toDouble()
                if (zoom != null) {
                    curZoom = zoom.toDouble()
                }

                // Sent right away with the camera's original target, not the replaced center, and
                // without waiting for the geocode or city list callbacks.
                mapHandler.onCameraIdle(position.toCameraPosition()) { _: Void? -> }
            }
        })
        mClusterRenderer!!.setMinClusterSize(1)
        mClusterRenderer!!.setBuckets(intArrayOf(5, 10, 20, 50))
        mClusterManager?.setRenderer(mClusterRenderer)

        mapView.map.setOnCameraChangeListener(mClusterManager)

        //点击事件
        mClusterManager?.setOnClusterClickListener(ClusterManager.OnClusterClickListener<MarkerClusterItem> { cluster: Cluster<MarkerClusterItem> ->
            val items = cluster.items
            // Collects uids from each item's subList first, then the item itself: items A (sub a1,
            // a2) and B give a1, a2, A, B.
            IKLog.d("地图_原生", "地图_原生 点聚合 条目s点击 size=${items?.size}")
            val lists: MutableList<String> = ArrayList()
            for (item in items!!) {
                if (item.subList != null && item.subList!!.isNotEmpty()) {
                    for (markerOptions in item.subList!!) {
                        lists.add(markerOptions.uid!!)
                    }
                }
                lists.add(item.uid)
            }
            // Only users carries data; the other fields are filled with zero or empty values.
            val builder = Pigeon.CameraPosition.Builder()
            builder.setUsers(lists)
            builder.setBearing(0.0)
            builder.setTarget(Pigeon.LatLng())
            builder.setTilt(0.0)
            builder.setZoom(0.0)
            builder.setCenterCity("")
            builder.setCities(ArrayList())
            mapHandler.onTapMarkers(builder.build()) { _: Void? -> }
            // Returning true reports the click as handled by this listener.
            true
        })

        mClusterManager?.setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener { item: MarkerClusterItem ->
            val uid = item.uid
            IKLog.d("地图_原生", "地图_原生 点聚合 条目点击 uid=${uid}")
            // A single unclustered item reports just its own uid, ignoring any subList.
            mapHandler.onTapMarker(uid) { _: Void? -> }
            true
        })


        // The starting zoom of 10 is set only in cluster mode.
        mapView.map.moveCamera(
            CameraUpdateFactory.zoomTo(10f)
        )

    }





}
