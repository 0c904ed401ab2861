/*
 * Issues requests to the URL given at construction: post forwards its parameters, handler and
 * flags to the inherited operator together with f.POST.
 */
package app.net.http;

import android.content.Context;

import com.chuanglan.shanyan_sdk.d.f;

import java.util.Map;

public class PostHandler extends HttpRequest {
    public PostHandler(String url, Context context) {
        super(url, context);
    }
    public void post(Map<String, Object> params, HttpResponseHandler responseHandler, Boolean isHttps, String method) {
        operator(f.POST, params, responseHandler, isHttps, method);
    }
}
