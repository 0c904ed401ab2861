package app.push.core;

import com.hihonor.push.framework.aidl.IMessageEntity;
import com.hihonor.push.framework.aidl.entity.RequestHeader;
import com.hihonor.push.sdk.common.data.ApiException;

/**
 * Base task class.
 */
public abstract class PushTask<TResult> {
    public final String uri;
    public final IMessageEntity entity;
    public final RequestKey requestKey;

    public TaskCallback<TResult> callback;
    public RequestHeader requestHeader;

    /**
     * Creates a task for a request.
     *
     * @param uri    request uri
     * @param entity request parameters
     */
    public PushTask(String uri, IMessageEntity entity) {
        this.uri = uri;
        this.entity = entity;
        // The key depends only on uri, so tasks sharing a uri have equal RequestKeys.
        this.requestKey = RequestKey.of(uri);
    }

    /**
     * Processes the result.
     *
     * @param target result
     */
    public abstract void handleResult(ApiException te, Object target);

    public final void deliverResult(ApiException te, Object target) {
        // A null callback marks the task as canceled; the result is dropped and handleResult never
        // runs.
        if (callback != null) {
            handleResult(te, target);
        } else {
            String warning = "This Task has been canceled, uri:" + uri;
        }
    }
}
