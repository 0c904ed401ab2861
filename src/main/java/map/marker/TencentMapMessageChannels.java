package map.marker;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanvitor.tencent_map.Pigeon;

/**
 * Binds each TencentMapApi method to its own BasicMessageChannel named
 * "dev.flutter.pigeon.TencentMapApi.<method>", with positional arguments and replies as MarkerApiSetup's
 * (a null argument reaches the API, which fails with an error reply).
 */
public final class TencentMapMessageChannels {
    /** The codec used by TencentMapApi. */
    public static MessageCodec<Object> getCodec() {
        return Pigeon.TencentMapApiCodec.INSTANCE;
    }

    /** Sets up an instance of `TencentMapApi` to handle messages through the `binaryMessenger`. */
    public static void setUpTencentMapApi(BinaryMessenger binaryMessenger, Pigeon.TencentMapApi api) {
        {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapApi.setIsCluster", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        Boolean enableArg = (Boolean) args.get(0);
                        Boolean output = api.setIsCluster(enableArg);
                        wrapped.put("result", output);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapApi.addMarker", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        Pigeon.MarkerOptions optionsArg = (Pigeon.MarkerOptions) args.get(0);
                        api.addMarker(optionsArg);
                        wrapped.put("result", null);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapApi.addClusterMarker", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        Pigeon.MarkerOptions optionsArg = (Pigeon.MarkerOptions) args.get(0);
                        api.addClusterMarker(optionsArg);
                        wrapped.put("result", null);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapApi.addClusterMarkers", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        List<Pigeon.MarkerOptions> optionsArg = (List<Pigeon.MarkerOptions>) args.get(0);
                        api.addClusterMarkers(optionsArg);
                        wrapped.put("result", null);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
        {
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.TencentMapApi.moveCamera", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        Pigeon.CameraPosition positionArg = (Pigeon.CameraPosition) args.get(0);
                        api.moveCamera(positionArg);
                        wrapped.put("result", null);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
