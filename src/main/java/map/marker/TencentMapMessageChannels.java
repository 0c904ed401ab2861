package map.marker;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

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
        bind(binaryMessenger, "setIsCluster", api, arg -> api.setIsCluster((Boolean) arg));
        bind(binaryMessenger, "addMarker", api, arg -> {
            api.addMarker((Pigeon.MarkerOptions) arg);
            return null;
        });
        bind(binaryMessenger, "addClusterMarker", api, arg -> {
            api.addClusterMarker((Pigeon.MarkerOptions) arg);
            return null;
        });
        bind(binaryMessenger, "addClusterMarkers", api, arg -> {
            api.addClusterMarkers((List<Pigeon.MarkerOptions>) arg);
            return null;
        });
        bind(binaryMessenger, "moveCamera", api, arg -> {
            api.moveCamera((Pigeon.CameraPosition) arg);
            return null;
        });
    }

    /** Calls `method` with the message's first argument; replies {result} or {error}. A null api clears the handler. */
    private static void bind(BinaryMessenger binaryMessenger, String name, Pigeon.TencentMapApi api,
                             Function<Object, Object> method) {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.TencentMapApi." + name, getCodec());
        if (api == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
                wrapped.put("result", method.apply(((ArrayList<Object>) message).get(0)));
            }
            catch (Error | RuntimeException exception) {
                wrapped.put("error", Pigeon.wrapError(exception));
            }
            reply.reply(wrapped);
        });
    }
}
