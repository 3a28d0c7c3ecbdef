/*
 * Stand-in for the app's native library "encrypt-key" (libencrypt-key.so), which the first
 * commit does not hold. It implements LibEncrypt.getEncryptKey: each key is derived from its
 * type and account alone (two FNV-1a 64-bit passes over "type:account", as 32 hex digits), so it
 * is the same on every run and every client. The stand-in server derives the sign and DES keys
 * by calling this same library.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static unsigned long long fnv1a(const char *s, unsigned long long h) {
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL
Java_com_dorratia_encrypt_LibEncrypt_getEncryptKey(JNIEnv *env, jclass cls, jobject context,
                                                   jstring account, jint type) {
    const char *acc = account ? (*env)->GetStringUTFChars(env, account, NULL) : NULL;
    char input[512];
    char out[33];
    snprintf(input, sizeof(input), "%d:%s", (int) type, acc ? acc : "");
    if (acc) {
        (*env)->ReleaseStringUTFChars(env, account, acc);
    }
    unsigned long long a = fnv1a(input, 14695981039346656037ULL);
    unsigned long long b = fnv1a(input, a ^ 0x9e3779b97f4a7c15ULL);
    snprintf(out, sizeof(out), "%016llx%016llx", a, b);
    return (*env)->NewStringUTF(env, out);
}
