// Stands in for the Tencent map clustering utils' ClusterManager (vendor library, not served on Maven Central): holds
// the items, clusters them at the camera's zoom, has the renderer draw the clusters, re-clusters when the zoom
// changes, and turns marker taps into cluster or item taps.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> implements TencentMap.OnCameraChangeListener, TencentMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final TencentMap map;
    private NonHierarchicalDistanceBasedAlgorithm<T> algorithm;
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, TencentMap map) {
        this.map = map;
        this.algorithm = new NonHierarchicalDistanceBasedAlgorithm<>(context);
    }

    public void setAlgorithm(NonHierarchicalDistanceBasedAlgorithm<T> algorithm) {
        algorithm.addItems(this.algorithm.getItems());
        this.algorithm = algorithm;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        algorithm.addItem(item);
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    /** Clusters the items at the current zoom and has the renderer draw them. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        if (renderer != null) {
            renderer.onClustersChanged(algorithm.getClusters(clusteredZoom));
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (renderer instanceof TencentMap.OnCameraChangeListener) {
            ((TencentMap.OnCameraChangeListener) renderer).onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        if (renderer instanceof TencentMap.OnCameraChangeListener) {
            ((TencentMap.OnCameraChangeListener) renderer).onCameraChangeFinished(cameraPosition);
        }
        if (cameraPosition.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (renderer == null) {
            return false;
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
    }
}
