/*
 * Stand-in for the pay SDK's native library (libugpsdk.so), the maker's binary, which can't be had here.
 * It only lets NativeLoader load a library: JNI_OnLoad answers the JNI version and nothing else is done.
 */
#define STUB_JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return STUB_JNI_VERSION_1_6;
}
