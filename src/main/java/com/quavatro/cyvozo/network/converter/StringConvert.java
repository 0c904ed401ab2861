/*
 * Turns an OkHttp response into its body text, and hands out one shared instance through a nested
 * holder class.
 */
package com.quavatro.cyvozo.network.converter;

import okhttp3.Response;

public class StringConvert implements Converter<String> {

    public static StringConvert create() {
        return ConvertHolder.convert;
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        // The body can be read only once, so the response can't be converted again.
        return response.body().string();
    }

    public static class ConvertHolder {
        public static StringConvert convert = new StringConvert();
    }
}
