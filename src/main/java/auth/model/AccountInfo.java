/*
 * Holds an account's id, name, token and address, and checks whether the account is complete
 * enough to use.
 */
package auth.model;

import android.text.TextUtils;

/**
 * 账户信息
 */
public class AccountInfo {
    public String id;
    public String name;//名称
    public String token;//token
    public String url;//账号地址

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValid() {
        // Needs a non-empty id plus a non-empty url or name: id "7" with only a name passes, while
        // a url with an empty id fails.
        return (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(name)) && !TextUtils.isEmpty(id);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return id + "|" + name + "|" + url;
    }

    public String getToken() {
        return token;
    }
}
