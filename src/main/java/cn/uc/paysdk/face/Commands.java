/*
 * Names the commands that a core module can be asked to run.
 */
package cn.uc.paysdk.face;

/**
 * 内核模块可执行的命令
 */
public enum Commands {
    InitSdk, Pay, JsPay, ExitSdk, CheckAndDownload
}
