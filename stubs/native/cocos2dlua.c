/*
 * Stand-in for the Cocos2d-x game engine's native library (libcocos2dlua), loaded by the
 * Cocos2dxActivity stand-in. It exports only the two calls the shell's XYDApplication relays to
 * the engine, and records them in system properties where the real engine would free caches or
 * write its crash log: engine.lowMemoryCount and engine.lastJavaException.
 */
#include <jni.h>
#include <stdio.h>

static int low_memory_count = 0;

static void set_property(JNIEnv *env, const char *key, jstring value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key), value);
}

JNIEXPORT void JNICALL
Java_com_quasavel_moemoegirlscbt_XYDApplication_nativeOnLowMemory(JNIEnv *env, jclass clazz) {
    char count[16];
    snprintf(count, sizeof count, "%d", ++low_memory_count);
    set_property(env, "engine.lowMemoryCount", (*env)->NewStringUTF(env, count));
}

JNIEXPORT void JNICALL
Java_com_quasavel_moemoegirlscbt_XYDApplication_nativeOnJavaException(JNIEnv *env, jclass clazz, jstring info) {
    set_property(env, "engine.lastJavaException", info);
}
