/*
 * Stand-in for the native library "secret" (libsecret.so), which is not in the sources: the JNI getters
 * that ui.login.RegisterActivity, ui.activities.login.RegisterActivity (getRegSecret) and
 * utils.XBCipher (getSecret) declare. The number is this stand-in's own, not the product's.
 * Built by build/native-libs.sh; loaded through java.library.path.
 */
#include <jni.h>

#define STAND_IN_SECRET 0x2B

JNIEXPORT jint JNICALL Java_com_zenrefen_xbcleaner_ui_login_RegisterActivity_getRegSecret(JNIEnv *env, jclass cls) {
    return STAND_IN_SECRET;
}

JNIEXPORT jint JNICALL Java_com_zenrefen_xbcleaner_ui_activities_login_RegisterActivity_getRegSecret(JNIEnv *env, jclass cls) {
    return STAND_IN_SECRET;
}

JNIEXPORT jint JNICALL Java_com_zenrefen_xbcleaner_utils_XBCipher_getSecret(JNIEnv *env, jclass cls) {
    return STAND_IN_SECRET;
}
