/*
 * Declares the ReshapeBeauty handler interface for effect setup, licence and model paths, resource
 * loading, composer nodes, filters, stickers and logging. It also provides a shared codec and a
 * helper that turns exceptions into error maps.
 */
package com.talrivan.reshape;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalriVanReshape {
    
    /**
     * Packs a throwable into a message/code/details map. For example, new
     * IllegalStateException("x") gives message "java.lang.IllegalStateException: x", code
     * "IllegalStateException" and details null.
     */
    public static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }
    
    /**
     * The codec used by ReshapeBeauty.
     */
    public static class ReshapeBeautyCodec extends StandardMessageCodec {
        /**
         * Adds no custom types, so it encodes only what StandardMessageCodec already handles;
         * INSTANCE is the single shared instance.
         */
        public static final ReshapeBeautyCodec INSTANCE = new ReshapeBeautyCodec();
    }
    
    /**
     * Generated interface from Pigeon that represents a handler of messages from Flutter.
     */
    public interface ReshapeBeauty {
        
        void initByteEffect();
        
        void disposeByteEffect();
        
        void enableExternalVideoFilterFactory(Boolean enable);
        
        void setLicensePath(String filePath);
        
        void startBeauty();
        
        void enableReshapeBeauty(Boolean enable);
        
        void enablePipeline(Boolean enable);
        
        void setBeautyModelPath(String path);
        
        void loadResource();
        
        void setComposeNodes(List<String> composeNodeList);
        
        void appendComposeNodes(List<String> composeNodeList);
        
        void updateComposerNodeIntensity(String path, String key, Double intensity);
        
        void updateFilterIntensity(Double intensity);
        
        void closeAsyncRender(Boolean close);
        
        void setBeautyLogEnable(boolean debug, String dir);
        
        void setSticker(String path);
        
        void setFilter(String path);
        
        void setBeautyFailedParams(String effectType, String bizTag, String errorMessage);
        
    }
}
