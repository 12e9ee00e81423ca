/*
 * Stand-in for the native library "extra-string" (libextra-string.so), which is not in the sources:
 * ui.purchase.ExtraString.getExtraString. It gives nothing (null): the product's string is not known here,
 * and nothing an activation code can match is made up in its place. Built by build/native-libs.sh.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zenrefen_xbcleaner_ui_purchase_ExtraString_getExtraString(JNIEnv *env, jclass cls) {
    return NULL;
}
