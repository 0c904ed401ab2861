/*
 * Parses a response body string with Jsons into an instance of the entity class given at
 * construction, keeping it in resultEntity.
 */
package com.wellara.core.network.model;

import com.quavatro.cyvozo.json.Jsons;

import org.json.JSONObject;

/**
 * 将响应体解析为 mEntityClass 类型的 resultEntity
 */
public class BaseResponse<E> {
    public Class<E> mEntityClass;
    public E resultEntity;

    public BaseResponse(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    public Class<E> getType() {
        return mEntityClass;
    }


    /**
     * @deprecated 使用 {@link #parserBody(String)}
     */
    @Deprecated
    public boolean parserBody(String body, JSONObject jsonObject) {
        return parserBody(body);

    }


    public boolean parserBody(String body) {

        resultEntity = Jsons.parseJson(body, mEntityClass);

        // Success means only that parsing produced a non-null entity; a failed parse leaves
        // resultEntity null.
        return resultEntity != null;
    }


}
