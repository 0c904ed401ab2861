package bridge.channel.beauty;

import com.talrivan.reshape.TalriVanReshape;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each ReshapeBeauty method to its own BasicMessageChannel named
 * "dev.flutter.pigeon.ReshapeBeauty.<method>". Arguments are positional; the reply is a map
 * holding "result" (always null: no method returns a value) or "error" (TalriVanReshape.wrapError).
 */
public final class ReshapeBeautyChannels {
    private static final String[] METHODS = {"initByteEffect", "disposeByteEffect", "enableExternalVideoFilterFactory",
            "setLicensePath", "startBeauty", "enableReshapeBeauty", "enablePipeline", "setBeautyModelPath", "loadResource",
            "setComposeNodes", "appendComposeNodes", "updateComposerNodeIntensity", "updateFilterIntensity",
            "closeAsyncRender", "setBeautyLogEnable", "setSticker", "setFilter", "setBeautyFailedParams"};

    /** Sets up an instance of `ReshapeBeauty` to handle messages through the `binaryMessenger`. */
    public static void setUp(BinaryMessenger binaryMessenger, TalriVanReshape.ReshapeBeauty api) {
        for (String method : METHODS) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger,
                    "dev.flutter.pigeon.ReshapeBeauty." + method, TalriVanReshape.ReshapeBeautyCodec.INSTANCE);
            if (api == null) {
                channel.setMessageHandler(null);
                continue;
            }
            channel.setMessageHandler((message, reply) -> {
                Map<String, Object> wrapped = new HashMap<>();
                try {
                    call(api, method, (ArrayList<Object>) message);
                    wrapped.put("result", null);
                } catch (Error | RuntimeException exception) {
                    wrapped.put("error", TalriVanReshape.wrapError(exception));
                }
                reply.reply(wrapped);
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static void call(TalriVanReshape.ReshapeBeauty api, String method, ArrayList<Object> args) {
        switch (method) {
            case "initByteEffect": api.initByteEffect(); break;
            case "disposeByteEffect": api.disposeByteEffect(); break;
            case "enableExternalVideoFilterFactory": api.enableExternalVideoFilterFactory((Boolean) args.get(0)); break;
            case "setLicensePath": api.setLicensePath((String) args.get(0)); break;
            case "startBeauty": api.startBeauty(); break;
            case "enableReshapeBeauty": api.enableReshapeBeauty((Boolean) args.get(0)); break;
            case "enablePipeline": api.enablePipeline((Boolean) args.get(0)); break;
            case "setBeautyModelPath": api.setBeautyModelPath((String) args.get(0)); break;
            case "loadResource": api.loadResource(); break;
            case "setComposeNodes": api.setComposeNodes((List<String>) args.get(0)); break;
            case "appendComposeNodes": api.appendComposeNodes((List<String>) args.get(0)); break;
            case "updateComposerNodeIntensity":
                api.updateComposerNodeIntensity((String) args.get(0), (String) args.get(1), (Double) args.get(2));
                break;
            case "updateFilterIntensity": api.updateFilterIntensity((Double) args.get(0)); break;
            case "closeAsyncRender": api.closeAsyncRender((Boolean) args.get(0)); break;
            case "setBeautyLogEnable": api.setBeautyLogEnable((Boolean) args.get(0), (String) args.get(1)); break;
            case "setSticker": api.setSticker((String) args.get(0)); break;
            case "setFilter": api.setFilter((String) args.get(0)); break;
            default: api.setBeautyFailedParams((String) args.get(0), (String) args.get(1), (String) args.get(2));
        }
    }
}
