/* Placeholder until the engine stand-in lands: it starts and recognizes nothing. */
#include <jni.h>

JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRInitEngine(
        JNIEnv *env, jobject self, jbyteArray rom, jlong romSize, jobject fd, jlong offset,
        jlong length) { return 1; }
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRMapAdpTpl(
        JNIEnv *env, jobject self, jbyteArray magic, jlong len) { return 1; }
JNIEXPORT jlong JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRSetMode(
        JNIEnv *env, jobject self, jlong mode) { return 0; }
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRProcessInks(
        JNIEnv *env, jobject self, jshortArray ink, jshort until) { return 0; }
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRRecognize(
        JNIEnv *env, jobject self, jshortArray num, jcharArray cands) { return 0; }
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRUpdateAdpTpl(
        JNIEnv *env, jobject self, jchar c) { return 0; }
JNIEXPORT void JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRSetPuncRect(
        JNIEnv *env, jobject self, jobject rect) { }
