/*
 * Answers the "talrivan_faceverify" Flutter method channel by routing each call by method name:
 * some get a direct reply, some go to FaceVerifyManager, and the rest get notImplemented. The
 * channel is created either in registerWith for the v1 embedding or in onAttachedToEngine for v2,
 * and this instance is set as its handler in both cases. mActivity is filled from the registrar or
 * the activity binding and handed to the face-service call, so that call uses whichever activity
 * was attached last. All replies go through a ResultGuard that wraps the channel result.
 */
package com.talrivan.faceverify.talrivan_faceverify;

import android.app.Activity;
import android.os.Build;

import else_.const_.do_.else_.ResultGuard;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Serves the "talrivan_faceverify" channel under both the v1 registrar and the v2 embedding.
 */
public class TalrivanFaceverifyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  /**
   * Set only by onAttachedToEngine; the v1 registerWith path leaves it null.
   */
  public MethodChannel mMethodChannel;
  public Activity mActivity;

  // Registration for projects using the old (v1) Android embedding.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    MethodChannel channel = new MethodChannel(registrar.messenger(), "talrivan_faceverify");
    TalrivanFaceverifyPlugin instance = new TalrivanFaceverifyPlugin();
    instance.mActivity = registrar.activity();
    channel.setMethodCallHandler(instance);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
  }

  /**
   * The detach callbacks leave mActivity unchanged, so it keeps the previous activity until a
   * reattach replaces it.
   */
  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {

  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "talrivan_faceverify");
    mMethodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    ResultGuard methodResultCallWrapper = new ResultGuard(result);
    if (call.method.equals("getPlatformVersion")) {
      methodResultCallWrapper.success("Android " + android.os.Build.VERSION.RELEASE);
    }else if(call.method.equals("verifyId")){
      String id = call.<String>argument("id");
      // The return value of vericyId is sent straight back; id is null if the call carries no "id"
      // argument.
      methodResultCallWrapper.success(FaceVerifyManager.vericyId(id));
    } else if(call.method.equals("openCloudFaceService")){
      String faceId = call.<String>argument("faceId");
      String userName = call.<String>argument("userName");
      String idType = call.<String>argument("idType");
      String idNo = call.<String>argument("idNo");
      String orderNo = call.<String>argument("orderNo");
      String appId = call.<String>argument("appId");
      String version = call.<String>argument("version");
      String nonce = call.<String>argument("nonce");
      String userId = call.<String>argument("userId");
      String sign = call.<String>argument("sign");
      // The value is unboxed to int, so a missing or null "mode" argument throws
      // NullPointerException before any reply is sent.
      int mode = call.<Integer>argument("mode");
      String keyLicence = call.<String>argument("keyLicence");
      String compareType = call.<String>argument("compareType");
      // This branch sends no reply itself; it passes the wrapper on and leaves the answer to
      // FaceVerifyManager.
      FaceVerifyManager.openCloudFaceService(mActivity,faceId,userName,idType,idNo,orderNo,appId,version,nonce,userId,sign,mode,keyLicence,compareType,methodResultCallWrapper);
    }else {
      methodResultCallWrapper.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Clears the handler so the channel no longer dispatches calls to this instance.
    mMethodChannel.setMethodCallHandler(null);
  }


}
