/*
 * Prepares avatar images for Spine head slots. loadBitmap and loadBitmapFromUrl decode avatars on
 * the RxJava io scheduler. loadModel parses a bundle directory's config.json into a SpineHeadModel
 * the same way. buildHeads then walks each model entry's texHead beans and scales the receiver
 * avatar for ids containing "_1" and the sender avatar for "_2" to each frame size. It uses the
 * bundled default_head image when an avatar is null and returns the entities, or null when none
 * were built.
 */
package app.spine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.google.gson.Gson;
import com.cyvozo.gift.spine.api.R;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.inke.base.track.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.iklib.SpineHeadEntity;

import rx.Observable;
import java.util.concurrent.Callable;
import rx.schedulers.Schedulers;

public final class SpineHeadLoader {

    public static List<SpineHeadEntity> toList(Set<SpineHeadEntity> set) {
        // Null rather than an empty list when nothing was built.
        if (set == null || set.size() == 0) {
            return null;
        }
        return new ArrayList<>(set);
    }

    /**
     * synchronized only covers building the Observable; the decode itself runs later on an io
     * thread when subscribed.
     */
    synchronized public static Observable<Bitmap> loadBitmap(final byte[] data) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return BitmapUtils.decodeBytes(data);
            }
        }).subscribeOn(Schedulers.io());
    }

    synchronized public static Observable<Bitmap> loadBitmapFromUrl(final String url) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // URL avatars are subsampled to fit roughly 240x240 before buildHeads scales them.
                return BitmapUtils.downloadBitmap(url, true, new Pair<>(240, 240));
            }
        }).subscribeOn(Schedulers.io());
    }

    public static List<SpineHeadEntity> buildHeads(SpineHeadModel headModel,
                                                   Bitmap senderAvatar, Bitmap receiverAvatar) {
        // Collected in a HashSet, so the returned list has no defined order.
        HashSet<SpineHeadEntity> headEntities = new HashSet<>();
        if (headModel != null && !CollectionUtils.isEmpty(headModel.param)) {
            for (SpineHeadModel.SpineTextHeadModel spineTextHeadModel : headModel.param) {
                List<SpineHeadModel.TexHeadBean> texHead = spineTextHeadModel.texHead;
                if (CollectionUtils.isEmpty(texHead) || texHead.size() == 0) {
                    continue;
                }
                for (SpineHeadModel.TexHeadBean texHeadBean : texHead) {
                    // A missing bean or id ends this model's heads; the next model is still read
                    if (texHeadBean == null) break;
                    if (texHeadBean.id == null) break;
                    // "_1" and "_2" are checked independently, so an id containing both yields two
                    // entities.
                    if (texHeadBean.id.contains("_1")) {
                        if (receiverAvatar == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // The default is stored back into the parameter, so it is decoded once
                            // and reused for later beans.
                            receiverAvatar = BitmapFactory.decodeResource(GlobalContext.getAppContext().getResources(), R.drawable.default_head, options);
                        }

                        int bmpWidth = 0, bmpHeight = 0;
                        if (texHeadBean.frame != null) {
                            try {
                                // If w parses but h does not, the width is kept and only the
                                // height falls back. For example, w "80" and h "x" give 80x100.
                                bmpWidth = Integer.parseInt(texHeadBean.frame.w);
                                bmpHeight = Integer.parseInt(texHeadBean.frame.h);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Missing, unparsable or non-positive sizes fall back to 100.
                        if (bmpWidth <= 0) {
                            bmpWidth = 100;
                        }
                        if (bmpHeight <= 0) {
                            bmpHeight = 100;
                        }
                        Bitmap receiverBitmap = BitmapUtils.scaleBitmap(receiverAvatar, bmpWidth, bmpHeight);
                        SpineHeadEntity headEntity = new SpineHeadEntity();
                        headEntity.boneName = texHeadBean.boneName;
                        headEntity.spineName = texHeadBean.spineName;
                        headEntity.bitmap = receiverBitmap;
                        headEntities.add(headEntity);
                    }

                    if (texHeadBean.id.contains("_2")) {
                        // Same steps as the receiver branch, using the sender avatar.
                        if (senderAvatar == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            senderAvatar = BitmapFactory.decodeResource(GlobalContext.getAppContext().getResources(), R.drawable.default_head, options);
                        }

                        int bmpWidth = 0, bmpHeight = 0;
                        if (texHeadBean.frame != null) {
                            try {
                                bmpWidth = Integer.parseInt(texHeadBean.frame.w);
                                bmpHeight = Integer.parseInt(texHeadBean.frame.h);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bmpWidth <= 0) {
                            bmpWidth = 100;
                        }
                        if (bmpHeight <= 0) {
                            bmpHeight = 100;
                        }
                        Bitmap senderBitmap = BitmapUtils.scaleBitmap(senderAvatar, bmpWidth, bmpHeight);
                        SpineHeadEntity headEntity = new SpineHeadEntity();
                        headEntity.boneName = texHeadBean.boneName;
                        headEntity.spineName = texHeadBean.spineName;
                        headEntity.bitmap = senderBitmap;
                        headEntities.add(headEntity);
                    }
                }
            }

        }
        return toList(headEntities);
    }

    public static Observable<SpineHeadModel> loadModel(String path) {
        return Observable.fromCallable(new Callable<SpineHeadModel>() {
            @Override
            public SpineHeadModel call() {
                // The bundle is expected to hold config.json at its root. readText gives an empty
                // string if the file is missing or unreadable.
                String json = FileUtils2.readText(path + File.separator + "config.json");
                SpineHeadModel model = null;
                try {
                    // A JSON parse exception is logged and the observable emits a null model.
                    model = new Gson().fromJson(json, SpineHeadModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return model;
            }
        }).subscribeOn(Schedulers.io());
    }
}
