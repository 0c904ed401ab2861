package bridge.channel.beauty;

import com.talrivan.reshape.TalriVanReshape;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Binds each ReshapeBeauty method to its own BasicMessageChannel named
 * "dev.flutter.pigeon.ReshapeBeauty.<method>". Arguments are positional; the reply is a map
 * holding "result" (always null: no method returns a value) or "error" (TalriVanReshape.wrapError).
 */
public final class ReshapeBeautyChannels {

    /** Sets up an instance of `ReshapeBeauty` to handle messages through the messenger `m`. */
    @SuppressWarnings("unchecked")
    public static void setUp(BinaryMessenger m, TalriVanReshape.ReshapeBeauty api) {
        bind(m, "initByteEffect", api, args -> api.initByteEffect());
        bind(m, "disposeByteEffect", api, args -> api.disposeByteEffect());
        bind(m, "enableExternalVideoFilterFactory", api,
                args -> api.enableExternalVideoFilterFactory((Boolean) args.get(0)));
        bind(m, "setLicensePath", api, args -> api.setLicensePath((String) args.get(0)));
        bind(m, "startBeauty", api, args -> api.startBeauty());
        bind(m, "enableReshapeBeauty", api, args -> api.enableReshapeBeauty((Boolean) args.get(0)));
        bind(m, "enablePipeline", api, args -> api.enablePipeline((Boolean) args.get(0)));
        bind(m, "setBeautyModelPath", api, args -> api.setBeautyModelPath((String) args.get(0)));
        bind(m, "loadResource", api, args -> api.loadResource());
        bind(m, "setComposeNodes", api, args -> api.setComposeNodes((List<String>) args.get(0)));
        bind(m, "appendComposeNodes", api, args -> api.appendComposeNodes((List<String>) args.get(0)));
        bind(m, "updateComposerNodeIntensity", api,
                args -> api.updateComposerNodeIntensity((String) args.get(0), (String) args.get(1),
                        (Double) args.get(2)));
        bind(m, "updateFilterIntensity", api, args -> api.updateFilterIntensity((Double) args.get(0)));
        bind(m, "closeAsyncRender", api, args -> api.closeAsyncRender((Boolean) args.get(0)));
        bind(m, "setBeautyLogEnable", api,
                args -> api.setBeautyLogEnable((Boolean) args.get(0), (String) args.get(1)));
        bind(m, "setSticker", api, args -> api.setSticker((String) args.get(0)));
        bind(m, "setFilter", api, args -> api.setFilter((String) args.get(0)));
        bind(m, "setBeautyFailedParams", api,
                args -> api.setBeautyFailedParams((String) args.get(0), (String) args.get(1), (String) args.get(2)));
    }

    /** Calls `method` with the message's arguments; replies {result: null} or {error}. No api: no handler. */
    private static void bind(BinaryMessenger binaryMessenger, String name, TalriVanReshape.ReshapeBeauty api,
                             Consumer<ArrayList<Object>> method) {
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
                "dev.flutter.pigeon.ReshapeBeauty." + name, TalriVanReshape.ReshapeBeautyCodec.INSTANCE);
        if (api == null) {
            channel.setMessageHandler(null);
            return;
        }
        channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
                method.accept((ArrayList<Object>) message);
                wrapped.put("result", null);
            } catch (Error | RuntimeException exception) {
                wrapped.put("error", TalriVanReshape.wrapError(exception));
            }
            reply.reply(wrapped);
        });
    }
}
