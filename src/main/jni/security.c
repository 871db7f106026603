/* The app's native library "security", loaded by security.Encryption. */
#include <jni.h>
#include "keys.h"

JNIEXPORT jstring JNICALL Java_security_Encryption_pk(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, PK);
}

JNIEXPORT jstring JNICALL Java_security_Encryption_sk(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, SK);
}
