/*
 * Holds an optional boolean flag and a token; a null flag means the flag was never set.
 */
package app.ouid.cache;

import android.text.TextUtils;

public class FlagHolder {

    public Boolean flag;

    public String token;

    public void setFlag(boolean flag){
        this.flag = flag;
    }

    public boolean matchesToken(String token){
        // Null or empty input never matches, even when the stored token is empty too.
        if(TextUtils.isEmpty(token)){
            return false;
        }
        return TextUtils.equals(this.token, token);
    }

    public boolean hasFlag(){
        return this.flag != null;
    }

    public void setToken(String token){
        this.token = token;
    }

    public boolean getFlag(){
        // An unset flag reads as false; use hasFlag to tell unset from false.
        return this.flag != null ? this.flag : false;
    }
}
