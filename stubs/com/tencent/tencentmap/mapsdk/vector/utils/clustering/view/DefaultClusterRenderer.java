// Stands in for the Tencent map clustering utils' DefaultClusterRenderer (vendor library, not served on Maven
// Central): puts one marker on the map for each cluster larger than the minimum size and one for each item of
// the others, through the before/after hooks that subclasses override.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final TencentMap map;
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private int minClusterSize = 4;
    private int[] buckets;

    public DefaultClusterRenderer(Context context, TencentMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    /** The steps at which cluster counts are rounded for their label. */
    public void setBuckets(int[] buckets) {
        this.buckets = buckets;
    }

    /** Replaces the drawn markers with the given clusters. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        markerClusters.clear();
        markerItems.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() > minClusterSize) {
                MarkerOptions options = new MarkerOptions(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                markerClusters.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    markerItems.put(marker, item);
                    onClusterItemRendered(item, marker);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }
}
