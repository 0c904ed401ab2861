/*
 * Defines a generic hook that turns an OkHttp response into a typed result.
 */
package com.quavatro.cyvozo.network.converter;

import okhttp3.Response;

/**
 * 数据转换器
 * 其作用就是将ResponseBody转换为我们所需要的对象，然后将转换后的对象返回给我们
 */
public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
