/*
 * Bridges the Flutter method channel "spine.texture" to native players that draw into Flutter
 * surface textures. The engine hooks store the plugin binding and register the channel, and the
 * activity hooks track the current activity binding. onMethodCall dispatches create, play, stop
 * and release. create needs both bindings, releases any existing players, allocates a surface
 * texture and returns its id, which later calls pass back as "id" to find their player. A finished
 * animation is reported back over the same channel as "animationDidComplete", carrying the path
 * and the texture id.
 */
package app.spine.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LongSparseArray;

import app.spine.player.SpinePlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class SpineTexturePlugin implements FlutterPlugin, ActivityAware, MethodCallHandler {
    /**
     * Players keyed by their surface texture id. handleCreate empties the map before adding, so
     * after each create it holds at most one entry.
     */
    public final LongSparseArray<SpinePlayer> players = new LongSparseArray<>();
    public FlutterPlugin.FlutterPluginBinding pluginBinding;
    public MethodChannel channel;
    public ActivityPluginBinding activityBinding;

    /**
     * Releases the player before dropping it from the map. An unknown id answers with an error and
     * leaves the map unchanged.
     */
    public final void handleRelease(MethodCall call, Result result) {
        SpinePlayer player = findPlayer(call);
        if (player == null) {
            result.error("handleRelease", "not found", null);
            return;
        }
        player.release();
        int id = call.argument("id");
        players.remove(id);
        result.success("");
    }

    /**
     * The id is the one handleCreate returned to the caller. Returns null when no player is
     * registered under it.
     */
    public final SpinePlayer findPlayer(MethodCall call) {
        int id = call.argument("id");
        return players.get(id);
    }

    public final void handleStop(MethodCall call, Result result) {
        SpinePlayer player = findPlayer(call);
        if (player == null) {
            result.error("handleStop", "not found", null);
            return;
        }
        player.stop();
        result.success("");
    }

    public final void handlePlay(MethodCall call, Result result) {
        SpinePlayer player = findPlayer(call);
        if (player == null) {
            result.error("handlePlay", "not found", null);
            return;
        }
        String url = call.argument("url");
        String path = call.argument("path");
        String asset = call.argument("asset");
        String sender_avatar = call.argument("sender_avatar");
        String receive_avatar = call.argument("receive_avatar");
        byte[] senderBytes = call.argument("sender_avatar_byte");
        byte[] receiverBytes = call.argument("receiver_avatar_byte");
        // Sources are tried in order: url, then path, then asset. If url and path are both set,
        // only url plays. The url and bundle paths take the raw avatar bytes, while the asset path
        // takes the avatar strings instead. When all three are empty nothing plays, but success is
        // still returned.
        if (!TextUtils.isEmpty(url)) {
            player.playUrl(url, senderBytes, receiverBytes);
        } else if (!TextUtils.isEmpty(path)) {
            player.playBundle(path, senderBytes, receiverBytes);
        } else if (!TextUtils.isEmpty(asset)) {
            player.playAsset(asset, sender_avatar, receive_avatar);
        }
        result.success("");
    }

    /**
     * Releases each player before clearing, so no player is dropped while still holding its
     * texture.
     */
    public final void releaseAll() {
        for (int i = 0; i < players.size(); i++) {
            SpinePlayer player = players.valueAt(i);
            player.release();
        }
        players.clear();
    }

    public final void handleCreate(MethodCall call, MethodChannel.Result result) {
        // Both the activity and the engine binding are needed, for the player's activity and the
        // texture registry.
        if (activityBinding == null || pluginBinding == null) {
            result.error("handleCreate", "not attached", null);
            return;
        }
        // Starting a new player first tears down every existing one.
        releaseAll();
        final Activity activity = activityBinding.getActivity();
        TextureRegistry.SurfaceTextureEntry entry = pluginBinding.getTextureRegistry().createSurfaceTexture();
        // Every texture gets the fixed 720x1080 buffer size, whatever the Dart side will display.
        entry.surfaceTexture().setDefaultBufferSize(720, 1080);
        final long id = entry.id();
        // The callback captures this texture's id. It rechecks channel because the engine may have
        // detached by the time an animation finishes.
        SpinePlayer player = new SpinePlayer(activity, entry, new Action1<String>() {
            @Override
            public void call(String path) {
                if (channel != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("path", path);
                    map.put("id", id);
                    channel.invokeMethod("animationDidComplete", map);
                }

            }
        });

        players.put(id, player);
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // The caller receives {"id": id} and must send that id with play, stop and release.
        result.success(map);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activityBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.activityBinding = binding;
    }

    /**
     * Losing the activity drops the binding and releases every player. Players are kept across
     * rotation, and the reattach hook takes the new binding.
     */
    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
        releaseAll();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.pluginBinding = binding;
        // The channel is built only when absent. onDetachedFromEngine nulls it, so a later attach
        // registers a fresh one.
        if (channel == null) {
            this.channel = new MethodChannel(binding.getBinaryMessenger(), "spine.texture");
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (channel != null) {
            // Unregisters the handler so no calls reach this instance after the engine detaches.
            channel.setMethodCallHandler(null);
            channel = null;
        }
        this.pluginBinding = null;
    }


    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "create":
                handleCreate(call, result);
                break;
            case "play":
                handlePlay(call, result);
                break;
            case "stop":
                handleStop(call, result);
                break;
            case "release":
                handleRelease(call, result);
                break;
            default:
                // Any other method name is answered as not implemented.
                result.notImplemented();
                break;
        }
    }
}
