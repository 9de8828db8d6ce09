/*
 * Stand-in for the native "crossplt" SDK, which is not in the project and that no registry serves.
 * A small working replacement of the three natives that com.sina.crossplt.CpltUtil declares: it
 * keeps the SDK's variables ("/var/set" merges a JSON object into them, "/var/get" reads them) and
 * the directories it is given. Every other address answers 404.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <cjson/cJSON.h>
#include "com_sina_crossplt_CpltUtil.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static cJSON *vars;
static char *internal_files_dir, *external_files_dir, *crash_dump_path;

static void keep(JNIEnv *env, char **field, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    free(*field);
    *field = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_sina_crossplt_CpltUtil_native_1setupSDK(JNIEnv *env, jclass cls,
        jobject assets, jstring internal_dir, jstring external_dir)
{
    pthread_mutex_lock(&lock);
    keep(env, &internal_files_dir, internal_dir);
    keep(env, &external_files_dir, external_dir);
    pthread_mutex_unlock(&lock);
}

/* Keeps the path only: a signal handler must not be installed inside a JVM, which uses those signals. */
JNIEXPORT void JNICALL Java_com_sina_crossplt_CpltUtil_native_1crash_1handler_1install(JNIEnv *env, jclass cls,
        jstring path)
{
    pthread_mutex_lock(&lock);
    keep(env, &crash_dump_path, path);
    pthread_mutex_unlock(&lock);
}

/* Builds a CpltUtil.CCpltResult; it is a non-static inner class, so the outer instance is NULL. */
static jobject result(JNIEnv *env, int code, const char *text, int with_payload)
{
    jclass cls = (*env)->FindClass(env, "com/sina/crossplt/CpltUtil$CCpltResult");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Lcom/sina/crossplt/CpltUtil;Ljava/lang/String;[BI)V");
    jbyteArray payload = NULL;
    if (with_payload) {
        payload = (*env)->NewByteArray(env, strlen(text));
        (*env)->SetByteArrayRegion(env, payload, 0, strlen(text), (const jbyte *) text);
    }
    return (*env)->NewObject(env, cls, ctor, NULL, (*env)->NewStringUTF(env, text), payload, code);
}

JNIEXPORT jobject JNICALL Java_com_sina_crossplt_CpltUtil_native_1call(JNIEnv *env, jclass cls,
        jlong key, jstring func_addr, jstring func_data, jbyteArray data)
{
    const char *addr = (*env)->GetStringUTFChars(env, func_addr, NULL);
    const char *json = (*env)->GetStringUTFChars(env, func_data, NULL);
    int code = 404, get = strcmp(addr, "/var/get") == 0;
    char *text = NULL;

    pthread_mutex_lock(&lock);
    if (vars == NULL)
        vars = cJSON_CreateObject();
    if (strcmp(addr, "/var/set") == 0) {
        cJSON *set = cJSON_Parse(json), *item;
        code = cJSON_IsObject(set) ? 0 : 400;
        if (code == 0) {
            cJSON_ArrayForEach(item, set) {
                cJSON_DeleteItemFromObjectCaseSensitive(vars, item->string);
                cJSON_AddItemToObject(vars, item->string, cJSON_Duplicate(item, 1));
            }
        }
        cJSON_Delete(set);
    } else if (get) {
        code = 0;
    }
    if (code == 0)
        text = cJSON_PrintUnformatted(vars);
    pthread_mutex_unlock(&lock);

    (*env)->ReleaseStringUTFChars(env, func_addr, addr);
    (*env)->ReleaseStringUTFChars(env, func_data, json);
    jobject res = result(env, code, text ? text : "", get);
    free(text);
    return res;
}
