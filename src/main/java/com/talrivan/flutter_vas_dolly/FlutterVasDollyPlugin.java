/*
 * Answers the "flutter_vas_dolly" method channel with one of three values: the Android release,
 * the channel name that ChannelReader reads from the installed package, or the external storage
 * root path. It uses the Context given at registration.
 */
package com.talrivan.flutter_vas_dolly;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import channel.reader.util.core.ChannelReader;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;

/**
 * FlutterVasDollyPlugin
 *  读取 VasDolly 写入的渠道信息
 */
public class FlutterVasDollyPlugin implements MethodChannel.MethodCallHandler {
  public Context context = null;

  public FlutterVasDollyPlugin(Context context) {
    this.context = context;
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_vas_dolly");
    // Only the v1 registrar path exists here, and its context is the one ChannelReader later reads
    // from.
    channel.setMethodCallHandler(new FlutterVasDollyPlugin(registrar.context()));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("getChannel")) {
      // TextUtils.isEmpty is true for both null and "", so either result falls back to the fixed
      // default below.
      String channel = ChannelReader.readChannel(context);
      // default channel when the package carries none
      if (TextUtils.isEmpty(channel)) {
        channel = "TG000017151";
      }
      result.success(channel);
    } else if (call.method.equals("getExternalStorageRootDirectory")) {
      String path = getExternalStorageRootDirectory();
      result.success(path);
    }
    else {
      result.notImplemented();
    }
  }

  /**
   * 获取外存目录
   */
  public String getExternalStorageRootDirectory() {
    // Returns the primary shared external storage root from Environment as a plain path string;
    // the stored context is not used here.
    File file = Environment.getExternalStorageDirectory();
    return file.getPath();
  }
}
