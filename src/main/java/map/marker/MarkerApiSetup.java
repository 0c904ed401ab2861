/*
 * Registers one Flutter message handler per marker operation, each on its own BasicMessageChannel
 * named dev.flutter.pigeon.MarkerApi plus the method name, and forwards decoded arguments to a
 * Pigeon.MarkerApi implementation. Every handler follows the same path: it casts the message to a
 * positional argument list and reads and null-checks each argument in order. Only when all
 * arguments are present does it call the api. It always answers with a map holding a result key or
 * an error key. Calling setUp with a null api unregisters all handlers instead.
 */
package map.marker;

import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lanvitor.tencent_map.Pigeon;

/**
 * Holds only static members; nothing here keeps a reference to the channels, so after setUp
 * returns the registered handlers live on in the messenger.
 */
public final class MarkerApiSetup {
    /**
     * The codec used by MarkerApi.
     */
    public static MessageCodec<Object> getCodec() {
        // Both ends of every channel must encode with this same codec; the casts to Pigeon.LatLng
        // and Pigeon.Bitmap below succeed only if it decodes those custom values back into those
        // classes.
        return Pigeon.MarkerApiCodec.INSTANCE;
    }
    /** Sets up an instance of `MarkerApi` to handle messages through the `binaryMessenger`. */
    public static void setUp(BinaryMessenger binaryMessenger, Pigeon.MarkerApi api) {
        {
            // The Dart side must send on exactly this name, dev.flutter.pigeon.MarkerApi plus the
            // method, or the message never reaches this handler.
            BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.remove", getCodec());
            // A null api means tear-down: the else branch removes the handler, so messages sent
            // later on this name find no handler.
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    // The reply map gets a result key or an error key, and every path below
                    // replies exactly once.
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        // The message is the positional argument list; a message that is not a
                        // list, or is too short, throws ClassCastException or
                        // IndexOutOfBoundsException, which the catch turns into an error reply.
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        // A null name is not passed on: the handler logs and replies with a null
                        // result, which looks the same as success to the sender, and returns
                        // before touching the api.
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ remove 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // Any RuntimeException or Error thrown by the api is caught below and sent
                        // back as an error reply instead of escaping the handler.
                        api.remove(channelNameArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setRotation", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setRotation 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // Arguments are checked in order, so if both are null only the first check
                        // logs; the digit in each log text is the argument's position counted from
                        // one.
                        Double rotationArg = (Double) args.get(1);
                        if (rotationArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setRotation 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // The boxed Double is handed over unchanged; no range check happens on
                        // this side.
                        api.setRotation(channelNameArg, rotationArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setPosition", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setPosition 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // A position of some other type fails this cast and comes back as an error
                        // reply, not as the null case.
                        Pigeon.LatLng positionArg = (Pigeon.LatLng) args.get(1);
                        if (positionArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setPosition 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        api.setPosition(channelNameArg, positionArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setAnchor", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setAnchor 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // setAnchor takes three arguments: name at index 0, dx at 1 and dy at 2; a
                        // two-element list makes get(2) throw and yields an error reply.
                        Double dxArg = (Double) args.get(1);
                        if (dxArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setAnchor 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        Double dyArg = (Double) args.get(2);
                        if (dyArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setAnchor 3 null");
                            reply.reply(wrapped);
                            return;
                        }
                        api.setAnchor(channelNameArg, dxArg, dyArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setZIndex", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setZIndex 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // Reading as Number accepts whichever boxed integer type the codec
                        // produced, such as Integer or Long; longValue widens either, so 5 arrives
                        // as 5L.
                        Number zIndexArg = (Number) args.get(1);
                        if (zIndexArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setZIndex 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // zIndexArg is non-null by this point, so the conditional takes the
                        // longValue branch.
                        api.setZIndex(channelNameArg, zIndexArg == null ? null : zIndexArg.longValue());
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setAlpha", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setAlpha 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // Alpha is forwarded without clamping; any limit on its range is up to the
                        // api implementation.
                        Double alphaArg = (Double) args.get(1);
                        if (alphaArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setAlpha 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        api.setAlpha(channelNameArg, alphaArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setIcon", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setIcon 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // Like LatLng, the icon is a custom type the codec decodes; its contents
                        // go to the api unchanged.
                        Pigeon.Bitmap iconArg = (Pigeon.Bitmap) args.get(1);
                        if (iconArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setIcon 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        api.setIcon(channelNameArg, iconArg);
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
                    binaryMessenger, "dev.flutter.pigeon.MarkerApi.setDraggable", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    Map<String, Object> wrapped = new HashMap<>();
                    try {
                        ArrayList<Object> args = (ArrayList<Object>) message;
                        String channelNameArg = (String) args.get(0);
                        if (channelNameArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setDraggable 1 null");
                            reply.reply(wrapped);
                            return;
                        }
                        // This is a Boolean cast, so an integer 0 or 1 sent in its place fails and
                        // produces an error reply.
                        Boolean draggableArg = (Boolean) args.get(1);
                        if (draggableArg == null) {
                            wrapped.put("result", null);
                            IKLog.i("地图_原生","❌❌ setDraggable 2 null");
                            reply.reply(wrapped);
                            return;
                        }
                        api.setDraggable(channelNameArg, draggableArg);
                        wrapped.put("result", null);
                    }
                    catch (Error | RuntimeException exception) {
                        wrapped.put("error", Pigeon.wrapError(exception));
                    }
                    reply.reply(wrapped);
                });
            } else {
                // With a null api, setUp clears all eight method names, one per block, and a later
                // setUp with a new api registers fresh handlers on the same names.
                channel.setMessageHandler(null);
            }
        }
    }
}
