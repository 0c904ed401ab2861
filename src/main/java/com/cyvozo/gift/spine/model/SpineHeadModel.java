package com.cyvozo.gift.spine.model;

import java.util.List;

/**
 * The head slots of a Spine bundle, as its config.json lists them (read with Gson).
 */
public class SpineHeadModel {
    public List<SpineTextHeadModel> param;

    public static class SpineTextHeadModel {
        public List<TexHeadBean> texHead;
    }

    /** One avatar slot: ids with "_1" take the receiver's avatar, "_2" the sender's. */
    public static class TexHeadBean {
        public String id;
        public String boneName;
        public String spineName;
        public Frame frame;
    }

    /** The slot's size in pixels, as text. */
    public static class Frame {
        public String w;
        public String h;
    }
}
