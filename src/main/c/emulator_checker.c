/*
 * libemulator_checker: the native half of utility.emulatorchecker.EmulatorChecker.
 * Android emulators run x86 system images while phones run ARM, so the CPU the library was
 * built for tells the two apart.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_bravalio_platform_android_utility_emulatorchecker_EmulatorChecker_isEmulator(JNIEnv *env, jclass clazz) {
#if defined(__i386__) || defined(__x86_64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
