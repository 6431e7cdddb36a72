/*
 * Stand-in for the app's native library libwrbutils, which can't be had: the five natives of
 * tallera.com.soutils.CertUtil. Each reads the fields that CertUtil sets before the call and fills
 * the byte[] field that it reads after. The imported certificate is kept as the file svr_cert under
 * cert_dir; its id is the FNV-1a 64-bit hash of its text, and a signature the same hash of the
 * certificate and the text to sign, in hex. None of it is the original's cryptography.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The String field as a C string that the caller frees, or NULL. */
static char *get_str(JNIEnv *env, jobject obj, const char *name) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    jstring js = (jstring) (*env)->GetObjectField(env, obj, fid);
    if (js == NULL) {
        return NULL;
    }
    const char *utf = (*env)->GetStringUTFChars(env, js, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, js, utf);
    return copy;
}

static void set_bytes(JNIEnv *env, jobject obj, const char *name, const char *value) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[B");
    jsize len = (jsize) strlen(value);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) value);
    (*env)->SetObjectField(env, obj, fid, arr);
}

static uint64_t fnv1a(uint64_t hash, const char *text) {
    for (; *text; text++) {
        hash = (hash ^ (unsigned char) *text) * 1099511628211ULL;
    }
    return hash;
}

static char *cert_path(JNIEnv *env, jobject obj) {
    char *dir = get_str(env, obj, "cert_dir");
    if (dir == NULL) {
        return NULL;
    }
    char *path = malloc(strlen(dir) + sizeof("/svr_cert"));
    sprintf(path, "%s/svr_cert", dir);
    free(dir);
    return path;
}

/* The stored certificate's text, or NULL where none is stored. */
static char *read_cert(JNIEnv *env, jobject obj) {
    char *path = cert_path(env, obj);
    FILE *f = path ? fopen(path, "rb") : NULL;
    free(path);
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *text = malloc(len + 1);
    text[fread(text, 1, len, f)] = '\0';
    fclose(f);
    return text;
}

/* The stored certificate's id into out (17 bytes); 0 where none is stored. */
static int cert_id_of_store(JNIEnv *env, jobject obj, char *out) {
    char *cert = read_cert(env, obj);
    if (cert == NULL) {
        return 0;
    }
    sprintf(out, "%016llx", (unsigned long long) fnv1a(14695981039346656037ULL, cert));
    free(cert);
    return 1;
}

/* Whether the stored certificate's id is the cert_id field. */
static int stored_id_matches(JNIEnv *env, jobject obj) {
    char id[17];
    char *wanted = get_str(env, obj, "cert_id");
    int match = wanted != NULL && cert_id_of_store(env, obj, id) && strcmp(id, wanted) == 0;
    free(wanted);
    return match;
}

JNIEXPORT jboolean JNICALL Java_tallera_com_soutils_CertUtil_import_1cert(JNIEnv *env, jobject obj) {
    char *cert = get_str(env, obj, "svr_cert");
    char *path = cert_path(env, obj);
    FILE *f = (cert && path) ? fopen(path, "wb") : NULL;
    int ok = f != NULL && fputs(cert, f) >= 0;
    if (f != NULL && fclose(f) != 0) {
        ok = 0;
    }
    free(cert);
    free(path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_tallera_com_soutils_CertUtil_get_1certid(JNIEnv *env, jobject obj) {
    char id[17];
    if (!cert_id_of_store(env, obj, id)) {
        return JNI_FALSE;
    }
    set_bytes(env, obj, "certid_buf", id);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tallera_com_soutils_CertUtil_is_1cert_1exist(JNIEnv *env, jobject obj) {
    return stored_id_matches(env, obj) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_tallera_com_soutils_CertUtil_gen_1cert_1apply_1csr(JNIEnv *env, jobject obj) {
    static const char *names[] = { "cft_id", "cft_name", "qq_id", "login_ip", "imei", "imsi",
                                   "iccid", "mac", "softid", "client_id" };
    size_t count = sizeof(names) / sizeof(names[0]);
    char *values[sizeof(names) / sizeof(names[0])];
    size_t len = 1;
    for (size_t i = 0; i < count; i++) {
        values[i] = get_str(env, obj, names[i]);
        len += strlen(names[i]) + 2 + (values[i] ? strlen(values[i]) : 0);
    }
    char *csr = malloc(len);
    csr[0] = '\0';
    for (size_t i = 0; i < count; i++) {
        sprintf(csr + strlen(csr), "%s%s=%s", i ? "&" : "", names[i], values[i] ? values[i] : "");
        free(values[i]);
    }
    set_bytes(env, obj, "csr_buf", csr);
    free(csr);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tallera_com_soutils_CertUtil_usr_1sig(JNIEnv *env, jobject obj) {
    if (!stored_id_matches(env, obj)) {
        return JNI_FALSE;
    }
    char *cert = read_cert(env, obj);
    char *raw = get_str(env, obj, "sig_raw_buf");
    char sig[17];
    uint64_t hash = fnv1a(fnv1a(14695981039346656037ULL, cert), "\n");
    sprintf(sig, "%016llx", (unsigned long long) fnv1a(hash, raw ? raw : ""));
    free(cert);
    free(raw);
    set_bytes(env, obj, "sig_buf", sig);
    return JNI_TRUE;
}
