/*
 * Registers the ReshapeBeauty handlers when the plugin attaches. They are backed by a
 * TalriVanBeauty built from the application context and a separate MethodChannel that is handed to
 * it.
 */
package com.talrivan.reshape;

import com.talrivan.reshape.videofilter.TalriVanBeauty;

import bridge.channel.beauty.ReshapeBeautyChannels;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

public class TalriVanReshapePlugin implements FlutterPlugin {
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // This channel is handed to TalriVanBeauty. Its name follows the Pigeon naming scheme for
        // the ReshapeBeauty API.
        channel = new MethodChannel(
                binding.getBinaryMessenger(),
                "dev.flutter.pigeon.ReshapeBeauty.onEffectInitFinish"
        );
        ReshapeBeautyChannels.setUp(binding.getBinaryMessenger(),
                new TalriVanBeauty(binding.getApplicationContext(), channel));
    }

    /**
     * Nothing is unregistered on detach, so the channel and handlers set up in onAttachedToEngine
     * stay in place.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }


}
