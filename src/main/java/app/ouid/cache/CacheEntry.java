/*
 * Mutable cache record holding a key, a code, a label and an absolute expiry in epoch
 * milliseconds.
 */
package app.ouid.cache;

public class CacheEntry {

    public String key;

    public int code;

    public String label;

    public long expiresAt;

    public CacheEntry(String key){
        this.key = key;
    }

    public void setCode(int code){
        this.code = code;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setExpiresAt(long expiresAt){
        this.expiresAt = expiresAt;
    }

    public boolean isValid(){
        // Valid only strictly before expiresAt; equal times count as expired.
        return this.expiresAt > System.currentTimeMillis();
    }

    public void expire(){
        // Zero lies in the past for any real clock, so isValid then returns false.
        this.expiresAt = 0;
    }

}
