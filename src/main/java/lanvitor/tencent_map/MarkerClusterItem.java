/*
 * Holds one point for the Tencent map clusterer plus display data for its marker. The position is
 * set once in the constructor and returned through getPosition. The other public fields stay at
 * their defaults until set.
 */
package lanvitor.tencent_map;

import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;

import java.util.List;

public class MarkerClusterItem implements ClusterItem {


    public LatLng position;

    public MarkerClusterItem(double lat, double lng) {
        position = new LatLng(lat, lng);
    }


    @Override
    public LatLng getPosition() {
        return position;
    }


   /**
    * DataUtil.setAnim compares this with the key that keyMarker maps a marker's position to.
    */
   public String uid;

   public int  age;

   public String distance;

   public List<Pigeon.MarkerOptions> subList;
    public int count;



    /**
     * Colour strings like this one can go through DataUtil.getColor, which yields white when the
     * string is empty or unparsable.
     */
    public String live_text_color;

    /**
     *  直播中的文案
     */
    public String live_text;
    /**
     *  在线中的文字颜色
     */
    public String online_text_color;
    /**
     *  直播中的文字字号
     */
    public int live_text_size;

    /**
     *  在线中的文字
     */
    public String online_text;

    /**
     *  在线中的文字字号
     */
    public int online_text_size;


    /**
     *  直播中的文案渐变色的左边
     */
    public String live_color_left;
    /**
     *  直播中的文案渐变色的右边
     */
    public String live_color_right;

    /**
     *  在线中的文案渐变色的左边
     */
    public String online_color_left;
    /**
     *  在线中的文案渐变色的右边
     */
    public String online_color_right;


    public int  type;

    /**
     *  图标位置
     */
    public String iconPath;
    /**
     *  图标
     */
    public  BitmapDescriptor icon;



}
