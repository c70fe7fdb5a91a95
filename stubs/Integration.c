/*
 * Stand-in for the IM server and its native API (Integration.dll, built on gloox), which
 * can't be had here. It keeps the server's side in memory (the login, the roster's jids and
 * the config items) and prints a line, tagged [IM server], for each thing it receives.
 * Built by the Maven build into WEB-INF/classes/Integration.dll, a Linux shared object.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "[IM server]"

static jint live = 0; /* the live handle, 0 when none */
static jint lastHandle = 0;
static char **roster = NULL;
static int rosterSize = 0;
static char *cfgItems = NULL;

static int isLive(jint handle) {
	return handle != 0 && handle == live;
}

static void dropState(void) {
	for (int i = 0; i < rosterSize; i++)
		free(roster[i]);
	free(roster);
	roster = NULL;
	rosterSize = 0;
	free(cfgItems);
	cfgItems = NULL;
}

static int findJid(const char *jid) {
	for (int i = 0; i < rosterSize; i++)
		if (strcmp(roster[i], jid) == 0)
			return i;
	return -1;
}

/* A copy of s ("" for null), to be freed. */
static char *copyString(JNIEnv *env, jstring s) {
	if (s == NULL)
		return strdup("");
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* Calls obj.name(), a String getter; NULL with the exception pending if obj lacks it. */
static char *getString(JNIEnv *env, jobject obj, const char *name) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()Ljava/lang/String;");
	if (m == NULL)
		return NULL;
	return copyString(env, (jstring) (*env)->CallObjectMethod(env, obj, m));
}

static jint listSize(JNIEnv *env, jobject list, jmethodID *get) {
	jclass cls = (*env)->FindClass(env, "java/util/List");
	*get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
	return (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, cls, "size", "()I"));
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_initBot(JNIEnv *env, jobject self) {
	dropState();
	live = ++lastHandle;
	return live;
}

JNIEXPORT void JNICALL Java_integration_IntegrationBot_uninitBot(JNIEnv *env, jobject self, jint handle) {
	if (isLive(handle)) {
		dropState();
		live = 0;
	}
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_connectToIMServer(JNIEnv *env, jobject self,
		jint handle, jstring jid, jstring password, jstring ip) {
	if (!isLive(handle))
		return -1;
	char *j = copyString(env, jid), *p = copyString(env, password), *i = copyString(env, ip);
	int ok = *j && *p && *i;
	printf("%s login %s at %s: %s\n", TAG, j, i, ok ? "accepted" : "refused");
	fflush(stdout);
	free(j);
	free(p);
	free(i);
	return ok ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_setSubscriptions(JNIEnv *env, jobject self,
		jint handle, jobject list) {
	if (!isLive(handle))
		return -1;
	jmethodID get;
	jint n = listSize(env, list, &get);
	for (jint k = 0; k < n; k++) {
		jobject s = (*env)->CallObjectMethod(env, list, get, k);
		jmethodID getType = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getType", "()I");
		if (getType == NULL)
			return -1;
		jint type = (*env)->CallIntMethod(env, s, getType);
		char *jid = getString(env, s, "getJid");
		char *sid = jid == NULL ? NULL : getString(env, s, "getSid");
		if (sid == NULL) {
			free(jid);
			return -1;
		}
		int at = findJid(jid);
		if (type == 1 && at < 0) {
			roster = realloc(roster, (rosterSize + 1) * sizeof(char *));
			roster[rosterSize++] = strdup(jid);
		} else if (type == 0 && at >= 0) {
			free(roster[at]);
			roster[at] = roster[--rosterSize];
		}
		printf("%s subscription type %d jid %s sid %s\n", TAG, type, jid, sid);
		free(jid);
		free(sid);
		(*env)->DeleteLocalRef(env, s);
	}
	fflush(stdout);
	return 0;
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_sendNotify(JNIEnv *env, jobject self,
		jint handle, jobject receivers, jobject entry) {
	if (!isLive(handle))
		return -1;
	char *title = getString(env, entry, "getTitle");
	char *content = title == NULL ? NULL : getString(env, entry, "getContent");
	char *url = content == NULL ? NULL : getString(env, entry, "getUrl");
	if (url == NULL) {
		free(title);
		free(content);
		return -1;
	}
	jmethodID get;
	jint n = listSize(env, receivers, &get);
	for (jint k = 0; k < n; k++) {
		char *receiver = copyString(env, (jstring) (*env)->CallObjectMethod(env, receivers, get, k));
		printf("%s notice to %s: title %s, content %s, url %s\n", TAG, receiver, title, content, url);
		free(receiver);
	}
	fflush(stdout);
	free(title);
	free(content);
	free(url);
	return 0;
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_setIntegrationCfgItems(JNIEnv *env, jobject self,
		jint handle, jobject entry) {
	if (!isLive(handle))
		return -1;
	char *xml = getString(env, entry, "toString");
	if (xml == NULL)
		return -1;
	free(cfgItems);
	cfgItems = xml;
	printf("%s config items %s\n", TAG, cfgItems);
	fflush(stdout);
	return 0;
}

JNIEXPORT jstring JNICALL Java_integration_IntegrationBot_getIntegrationCfgItems(JNIEnv *env, jobject self,
		jint handle) {
	if (!isLive(handle) || cfgItems == NULL)
		return (*env)->NewStringUTF(env, "");
	return (*env)->NewStringUTF(env, cfgItems);
}

JNIEXPORT jint JNICALL Java_integration_IntegrationBot_getRosterState(JNIEnv *env, jobject self,
		jint handle, jstring jid) {
	if (!isLive(handle))
		return -1;
	char *j = copyString(env, jid);
	int in = findJid(j) >= 0;
	free(j);
	return in;
}
