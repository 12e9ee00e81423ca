/*
 * Stand-in for the native library "extra-string" (libextra-string.so), which is not in the sources:
 * ui.purchase.ExtraString.getExtraString. Its value is its own, not the product's: "stand-in-" and 32
 * hex digits drawn from /dev/urandom when the process first asks, so no code, key or test can know it
 * beforehand and nothing it gives can match an activation code. Built by build/native-libs.sh.
 */
#include <jni.h>
#include <stdio.h>

static char value[64];

JNIEXPORT jstring JNICALL Java_com_zenrefen_xbcleaner_ui_purchase_ExtraString_getExtraString(JNIEnv *env, jclass cls) {
    if (!value[0]) {
        unsigned char bytes[16] = {0};
        FILE *random = fopen("/dev/urandom", "rb");
        if (random) {
            fread(bytes, 1, sizeof bytes, random);
            fclose(random);
        }
        int n = snprintf(value, sizeof value, "stand-in-");
        for (int i = 0; i < 16; i++)
            n += snprintf(value + n, sizeof value - n, "%02x", bytes[i]);
    }
    return (*env)->NewStringUTF(env, value);
}
