// Stands in for the Tencent map clustering utils' NonHierarchicalDistanceBasedAlgorithm (vendor library, not served
// on Maven Central): each item not yet taken starts a cluster of the free items within the maximum distance (in
// screen pixels at the current zoom) around it.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.algo;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
    private final List<T> items = new ArrayList<>();
    private int maxDistanceAtZoom = 100;

    public NonHierarchicalDistanceBasedAlgorithm(Context context) {
    }

    public void setMaxDistanceAtZoom(int maxDistance) {
        this.maxDistanceAtZoom = maxDistance;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    public Set<Cluster<T>> getClusters(double zoom) {
        final double span = maxDistanceAtZoom / (256 * Math.pow(2, Math.floor(zoom)));
        final Set<Cluster<T>> clusters = new LinkedHashSet<>();
        final Set<T> taken = new LinkedHashSet<>();
        for (T item : items) {
            if (!taken.add(item)) {
                continue;
            }
            final double[] p = Projection.toWorld(item.getPosition());
            final StaticCluster<T> cluster = new StaticCluster<>(item.getPosition());
            cluster.items.add(item);
            for (T other : items) {
                if (taken.contains(other)) {
                    continue;
                }
                final double[] q = Projection.toWorld(other.getPosition());
                if (Math.abs(p[0] - q[0]) <= span / 2 && Math.abs(p[1] - q[1]) <= span / 2) {
                    taken.add(other);
                    cluster.items.add(other);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng center;
        final List<T> items = new ArrayList<>();

        StaticCluster(LatLng center) {
            this.center = center;
        }

        @Override
        public LatLng getPosition() {
            return center;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
