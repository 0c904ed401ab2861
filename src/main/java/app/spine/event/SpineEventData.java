package app.spine.event;

/**
 * One item of a Spine engine event; SpineEventManager posts only items whose data is a Bitmap.
 */
public class SpineEventData {
    public Object data;
}
