/*
 * Empty base for responses; getResponseCode is left to subclasses.
 */
package cn.alletia.nga.shell.net;

public abstract class BaseResponse implements Response {
}
