/*
 * Bridges Flutter's method and event channels to per-texture PAG players. On attach it captures
 * the application context, the asset lookup and the texture registry, and registers itself on
 * "anim/pag/method" and "anim/pag/event". A "create_texture" call builds a surface texture and a
 * player and returns its id as a string. Every other method is routed by its "texture_id" argument
 * to the matching player. The event sink is stored only when onListen runs, so a texture created
 * before any listener subscribes gets a null sink.
 */
package app.pag;

import android.content.Context;
import android.text.TextUtils;

import app.pag.player.PagTexturePlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Map;

import pag.player.PagPlayer;

public class PagPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public FlutterPlugin.FlutterAssets assets;
    public Context context;
    public EventChannel.EventSink eventSink;
    public MethodChannel channel;
    public TextureRegistry textureRegistry;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        assets = binding.getFlutterAssets();
        textureRegistry = binding.getTextureRegistry();

        BinaryMessenger messenger = binding.getBinaryMessenger();
        channel = new MethodChannel(messenger, "anim/pag/method");
        channel.setMethodCallHandler(this);

        // The event channel is not kept in a field; only the sink it passes to onListen is stored.
        EventChannel channel1 = new EventChannel(messenger, "anim/pag/event");
        channel1.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the method handler is cleared; the event stream is ended only if a listener has
        // subscribed.
        channel.setMethodCallHandler(null);
        if (eventSink != null) {
            eventSink.endOfStream();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        // Every call's arguments are cast to a map, so each call must send a map.
        Map<String, Object> map = (Map<String, Object>) call.arguments;

        if (TextUtils.equals(method, "create_texture")) {
            // 创建
            Double width = (Double) map.get("width");
            Double height = (Double) map.get("height");
            TextureRegistry.SurfaceTextureEntry entry = textureRegistry.createSurfaceTexture();
            PagPlayer pagPlayer = new PagPlayer(context, assets);
            // The texture id is the registry entry id as a string, and it becomes the key in the
            // players map that later calls use.
            final String texture_id = PagTexturePlayer.createTexture(width, height, entry, pagPlayer, eventSink);
            result.success(texture_id);
        } else {
            // Player lookup relies on this key; an unknown id is answered with error "-1" by
            // handleCall.
            String textureId = (String) map.get("texture_id");
            PagTexturePlayer.handleCall(textureId, method, map, result);
        }
    }

    @Override
    public void onCancel(Object arguments) {
    }
}
