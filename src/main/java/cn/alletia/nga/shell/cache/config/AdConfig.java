/*
 * Holds one cache configuration entry made of a type ID, a cache time, a permission value and a
 * retry count. It is filled either field by field through the setters or all at once from a JSON
 * object whose key names are the constants below, and being Serializable it can be written out
 * with those four fields.
 */
package cn.alletia.nga.shell.cache.config;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 缓存配置
 */
public class AdConfig implements Serializable{
    /**
     * 类型 ID
     */
    public static final String TYPE_ID_KEY = "typeId";
    /**
     * 缓存时长
     */
    public static final String CACHE_TIME_KEY = "cacheTime";
    /**
     * 权限值
     */
    public static final String PERMISSION_VALUE_KEY = "permissionValue";
    /**
     * 重试次数
     */
    public static final String RETRY_COUNT_KEY = "retryCount";

    /***
     *  cacheTime : 缓存时长
     *  typeId : 类型 ID
     */
    private int typeId;
    private long cacheTime;
    private String permissionValue;
    private int retryCount;

    public long getCacheTime() {
        return cacheTime;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Uses the org.json opt getters, so a key that is absent or not convertible yields 0 for the
     * numeric fields and an empty string for permissionValue rather than an exception; a null
     * jsonObject throws a NullPointerException on the first call.
     */
    public AdConfig(JSONObject jsonObject){
        setCacheTime(jsonObject.optLong(CACHE_TIME_KEY));
        setPermissionValue(jsonObject.optString(PERMISSION_VALUE_KEY));
        setTypeId(jsonObject.optInt(TYPE_ID_KEY));
        setRetryCount(jsonObject.optInt(RETRY_COUNT_KEY));
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getPermissionValue() {
        return permissionValue;
    }

    public void setPermissionValue(String permissionValue) {
        this.permissionValue = permissionValue;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public AdConfig(){}
}
