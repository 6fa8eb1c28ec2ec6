/*
 * Stand-in for IceBrowser.dll / IceBrowser64.dll, the Windows library that hosts the browser control.
 * It renders nothing: it hands out window handles and prints, through System.out, a line for each
 * thing it is asked. loopBrowser blocks, as the library's message loop does, until cleanup() is called.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static int lastHandle = 0;
static volatile char closed[4096];

static void say(JNIEnv *env, const char *format, jint handle, jstring text) {
	char line[4096];
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "";
	snprintf(line, sizeof line, format, handle, chars);
	if(text) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL Java_net_dalmedex_icebrowser_IceBrowser_getHWND(JNIEnv *env, jobject self, jobject component, jstring path) {
	return __sync_add_and_fetch(&lastHandle, 1);
}

JNIEXPORT jint JNICALL Java_net_dalmedex_icebrowser_IceBrowser_initWebBrowser(JNIEnv *env, jobject self, jint parent, jstring name) {
	jint handle = __sync_add_and_fetch(&lastHandle, 1);
	say(env, "window %d opened as %s", handle, name);
	return handle;
}

JNIEXPORT void JNICALL Java_net_dalmedex_icebrowser_IceBrowser_loadHTML(JNIEnv *env, jobject self, jstring address, jint handle) {
	say(env, "window %d loads %s", handle, address);
}

JNIEXPORT void JNICALL Java_net_dalmedex_icebrowser_IceBrowser_print(JNIEnv *env, jobject self, jint handle) {
	say(env, "window %d print preview", handle, NULL);
}

JNIEXPORT void JNICALL Java_net_dalmedex_icebrowser_IceBrowser_loopBrowser(JNIEnv *env, jobject self, jint handle, jint parent) {
	while(!closed[(unsigned) handle % sizeof closed]) {
		usleep(10000);
	}
	say(env, "window %d message loop ended", handle, NULL);
}

// Closes this IceBrowser's window, which ends its loopBrowser.
JNIEXPORT void JNICALL Java_net_dalmedex_icebrowser_IceBrowser_cleanup(JNIEnv *env, jobject self) {
	jint handle = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "browserHWND", "I"));
	closed[(unsigned) handle % sizeof closed] = 1;
}
