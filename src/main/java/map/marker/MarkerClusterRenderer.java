/*
 * Draws the markers of a Tencent map cluster manager as bitmaps made from two inflated layouts,
 * and passes camera events on to an optional listener. The constructor inflates a multi-profile
 * layout and a small avatar layout once and keeps their views. Each before-render callback refills
 * those shared views from an item or cluster, then an IconGenerator draws them into the marker's
 * bitmap. Items of type 1 use the profile layout with count, age, distance and a status badge set
 * by applyStateStyle; other types use the small rounded avatar with a distance. Because the views
 * are shared, renders must run one at a time, and any view property not set again keeps the
 * previous marker's value.
 */
package map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.logger.IKLog;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;
import com.tencent.tencentmap.mapsdk.vector.utils.ui.IconGenerator;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import lanvitor.tencent_map.DataUtil;
import lanvitor.tencent_map.MarkerClusterItem;
import lanvitor.tencent_map.R;
import lanvitor.tencent_map.StringUtil;

/**
 * 功能：腾讯地图cluster 原生渲染
 */
public class MarkerClusterRenderer extends DefaultClusterRenderer<MarkerClusterItem> implements TencentMap.OnCameraChangeListener {
    /**
     * Generator and child views of the profile layout; the views are kept so each render can
     * refill them before makeIcon draws the layout into a bitmap.
     */
    public final IconGenerator clusterIconGenerator;
    public final ImageView clusterIcon;
    public final TextView clusterOnline, clusterNum, clusterAge, clusterDistance;
    public final View clusterOnlineBg, clusterPoint, clusterTop;

    /**
     * Generator and child views of the small avatar layout, reused the same way for every
     * non-type-1 marker.
     */
    public final IconGenerator simpleIconGenerator;
    public final ImageView simpleIcon;
    public final TextView simpleDistance;

    public final Context context;
    /**
     * scaleAnimation holds the latest marker animation; animating is true from its start until its
     * end and stops new animations from starting meanwhile.
     */
    public Animation scaleAnimation;
    public boolean animating;
    /**
     * Fourteen dp converted to pixels by DataUtil.dp2pz; in this class it appears only in the
     * render log line.
     */
    public float radius;


    public MarkerClusterRenderer(final Context context, TencentMap map, ClusterManager<MarkerClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        this.radius = DataUtil.dp2pz(context, 14);
        this.clusterIconGenerator = new IconGenerator(this.context);
        // Inflated with no parent; from setContentView on, each makeIcon call draws whatever this
        // view holds at that moment.
        View multiProfile = LayoutInflater.from(this.context).inflate(R.layout.layout_cluster, null);
        this.clusterIcon = multiProfile.findViewById(R.id.icon_cluster);
        this.clusterNum = multiProfile.findViewById(R.id.tv_cluster_num);
        this.clusterOnline = multiProfile.findViewById(R.id.tv_cluster_online);
        this.clusterOnlineBg = multiProfile.findViewById(R.id.cluster_online_bg);
        this.clusterAge = multiProfile.findViewById(R.id.tv_cluster_age);
        this.clusterDistance = multiProfile.findViewById(R.id.tv_cluster_distance);
        this.clusterPoint = multiProfile.findViewById(R.id.v_cluster_point);
        this.clusterTop = multiProfile.findViewById(R.id.cluster_top);
        clusterIconGenerator.setContentView(multiProfile);

        this.simpleIconGenerator = new IconGenerator(this.context);
        View singleProfile = LayoutInflater.from(this.context).inflate(R.layout.layout_marker_simple, null);
        this.simpleIcon = singleProfile.findViewById(R.id.icon_marker_simple);
        this.simpleDistance = singleProfile.findViewById(R.id.tv_distance_simple);
        simpleIconGenerator.setContentView(singleProfile);
    }


    @Override
    public void onBeforeClusterItemRendered(MarkerClusterItem markerClusterItem, MarkerOptions markerOptions) {
        IKLog.d("地图_原生", "onBeforeClusterItemRendered = type=" + markerClusterItem.type + " iconPath=" + markerClusterItem.iconPath +
                " count=" + markerClusterItem.count + " radius=" + radius + " liveText=" + markerClusterItem.live_text + " onlineText=" + markerClusterItem.online_text);
        // decodeFile returns null when the path is missing or is not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeFile(markerClusterItem.iconPath);
        // Every type other than 1, including 0 and negative values, takes the small avatar path.
        if (markerClusterItem.type != 1) { // 附近的人的小图
            float corner = DataUtil.dp2pz(context, 90);
            simpleDistance.setText(markerClusterItem.distance);
            // The bitmap is wrapped with a 90 dp corner radius before display, unlike the profile
            // path, which shows it uncropped.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setCornerRadius(corner);
            simpleIcon.setImageDrawable(roundedBitmapDrawable);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(simpleIconGenerator.makeIcon()));
        } else {
            // A positive count shows the badge and number; zero or less hides them with INVISIBLE,
            // which keeps their space so the icon size does not change.
            if (markerClusterItem.count > 0) {
                clusterTop.setVisibility(View.VISIBLE);
                clusterNum.setVisibility(View.VISIBLE);
                clusterNum.setText(String.valueOf(markerClusterItem.count));
            } else {
                clusterTop.setVisibility(View.INVISIBLE);
                clusterNum.setVisibility(View.INVISIBLE);
            }

            // The badge shows live text first, then online text, or is hidden; see
            // applyStateStyle.
            applyStateStyle(clusterOnlineBg, clusterOnline, markerClusterItem);

            StringUtil.isNotEmpty(markerClusterItem.live_text);


            // The age gets the 岁 suffix, so 25 shows as 25岁.
            clusterAge.setText(markerClusterItem.age + "岁");
            // 距离为空时隐藏距离标记
            if (StringUtil.isEmpty(markerClusterItem.distance)) {
                // GONE removes the distance row's space entirely, so the icon shrinks when the
                // distance is empty.
                clusterPoint.setVisibility(View.GONE);
            } else {
                clusterPoint.setVisibility(View.VISIBLE);
                clusterDistance.setText(markerClusterItem.distance);
            }

            clusterIcon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            // If drawing fails, this method sets no icon on the options and only a log entry
            // records the failure.
            try {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon()));
            } catch (Exception e) {
                IKLog.i("地图_原生", "❌❌ onBeforeClusterItemRendered  makeIcon e=" + e);
            }
        }
    }


    public interface CameraListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }

    public CameraListener cameraListener;

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    @Override
    public void onClusterItemRendered(MarkerClusterItem clusterItem, final Marker marker) {

        // marker 动画
        if (!animating) {
            // The marker grows from scale 0 to 1 on both axes over 800 ms; markers rendered while
            // animating is true appear at full size without animation.
            scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f);
            scaleAnimation.setDuration(800);
            scaleAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart() {
                    animating = true;
                }

                @Override
                public void onAnimationEnd() {
                    animating = false;
                    IKLog.d("地图_原生", "==onAnimationEnd=");
                }
            });
            marker.startAnimation(scaleAnimation);
        }
        // The superclass callback runs for every item, animated or not.
        super.onClusterItemRendered(clusterItem, marker);
    }

    /**
     * Styles the status badge from the item: live text has priority over online text, and if both
     * are empty the badge is hidden. Its text colour, size and background are set only when valid
     * values are present; otherwise the shared views keep whatever the previous render left.
     */
    public final void applyStateStyle(View onlineBg, TextView onlineTxt, MarkerClusterItem item) {
        onlineBg.setVisibility(View.VISIBLE);
        if (StringUtil.isNotEmpty(item.live_text)) {
            onlineTxt.setText(item.live_text);
            int textColor = DataUtil.getColor(item.live_text_color); // 文字颜色
            // A result of -1 from DataUtil.getColor is treated as no colour, so the text colour
            // stays unchanged.
            if (textColor != -1) {
                onlineTxt.setTextColor(textColor);
            }

            // TextView.setTextSize with one argument reads the value as sp; a size of 0 or less
            // leaves the previous size in place.
            if (item.live_text_size > 0) {
                onlineTxt.setTextSize(item.live_text_size);
            }

            int liveColorL = DataUtil.getColor(item.live_color_left); // 背景颜色 左
            int liveColorR = DataUtil.getColor(item.live_color_right); // 背景颜色 右
            IKLog.d("地图_原生", "setStateText = liveText=" + item.live_text + " liveColorL=" + item.live_color_left + " liveColorR=" + item.live_color_right + " liveColorL=" + liveColorL + " liveColorR=" + liveColorR);
            // The gradient is applied only when both the left and right colours parse; if either
            // gives -1, the old background colours remain.
            if (liveColorL != -1 && liveColorR != -1) {
                // The cast requires the layout's badge background to be a GradientDrawable, and
                // setColors changes that same drawable object in place.
                GradientDrawable gd = (GradientDrawable) onlineBg.getBackground();
                gd.setColors(new int[]{liveColorL, liveColorR}); // 背景颜色 左右
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                onlineBg.setBackground(gd);
            }
        } else if (StringUtil.isNotEmpty(item.online_text)) {
            onlineTxt.setText(item.online_text);
            int textColor = DataUtil.getColor(item.online_text_color); // 文字颜色
            if (textColor != -1) {
                onlineTxt.setTextColor(textColor);
            }

            if (item.online_text_size > 0) {
                onlineTxt.setTextSize(item.online_text_size);
            }

            int onlineColorL = DataUtil.getColor(item.online_color_left); // 背景颜色 左
            int onlineColorR = DataUtil.getColor(item.online_color_right); // 背景颜色 右
            if (onlineColorL != -1 && onlineColorR != -1) {
                GradientDrawable gd = (GradientDrawable) onlineBg.getBackground();
                gd.setColors(new int[]{onlineColorL, onlineColorR}); // 背景颜色 左右
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                onlineBg.setBackground(gd);
            }
        } else {
            onlineBg.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBeforeClusterRendered(Cluster<MarkerClusterItem> clusterItem, MarkerOptions markerOptions) {
        // The shown count adds every item's subList size to the item count: three items, one with
        // a subList of 2, show 5.
        int count = clusterItem.getItems().size();

        String iconPath = null;
        MarkerClusterItem representative = null;
        // The representative is the first item whose iconPath is non-empty; with paths "", "",
        // "a.png" it is the third, and if every path is empty it ends up as the last item.
        for (MarkerClusterItem item : clusterItem.getItems()) {
            if (iconPath == null || iconPath.isEmpty()) {
                iconPath = item.iconPath;
                representative = item;
            }

            if (item.subList != null && item.subList.size() > 0) {
                count += item.subList.size();
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        // The cluster must hold at least one item, or representative stays null; its type alone
        // chooses the layout for the whole cluster.
        if (representative.type != 1) { // 附近的人的小图
            float corner = DataUtil.dp2pz(context, 90);
            simpleDistance.setText(representative.distance);
            final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            roundedBitmapDrawable.setCornerRadius(corner);
            simpleIcon.setImageDrawable(roundedBitmapDrawable);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(simpleIconGenerator.makeIcon()));
        } else {
            // Unlike a single item, a cluster always shows the count badge, since the count
            // includes at least its own items.
            clusterTop.setVisibility(View.VISIBLE);
            clusterNum.setVisibility(View.VISIBLE);
            clusterNum.setText(String.valueOf(count));

            applyStateStyle(clusterOnlineBg, clusterOnline, representative);
            StringUtil.isNotEmpty(representative.live_text);

            clusterAge.setText(representative.age + "岁");
            // 距离为空时隐藏距离标记
            if (StringUtil.isEmpty(representative.distance)) {
                clusterPoint.setVisibility(View.GONE);
            } else {
                clusterPoint.setVisibility(View.VISIBLE);
                clusterDistance.setText(representative.distance);
            }
            clusterIcon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

            try {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon()));
            } catch (Exception e) {
                IKLog.i("地图_原生", "❌❌ onBeforeClusterRendered  makeIcon e=" + e);
            }
        }
    }


    // camera
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Camera events received by this listener are passed on only when setCameraListener has
        // supplied a listener; with none set, they are dropped.
        if (cameraListener != null) {
            cameraListener.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinished(CameraPosition cameraPosition) {
        if (cameraListener != null) {
            cameraListener.onCameraChangeFinished(cameraPosition);
        }
    }

    @Override
    public void onClusterRendered(Cluster<MarkerClusterItem> cluster, Marker marker) {
        // Only delegates to the superclass, adding no animation or styling for cluster markers.
        super.onClusterRendered(cluster, marker);

    }
}
