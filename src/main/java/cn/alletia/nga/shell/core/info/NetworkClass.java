package cn.alletia.nga.shell.core.info;

/**
 * Class of the network the device is connected to
 */
public enum NetworkClass {
    UNKNOWN, WIFI, NET_2G, NET_3G, NET_4G
}
