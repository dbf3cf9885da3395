/*
 * A plain stand-in for the native game engine native-activity. It draws nothing and keeps no
 * game: it reports each call it receives, with its values, through android.util.Log under the
 * tag "native-activity" (the loop only every 60th frame), asks for frames through
 * JNexusInterface.SwapBuffers() as the engine does, and ends the game once the back key has come
 * in. Key, character and touch input are never consumed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

#define KEYCODE_BACK 4

static jobject game;
static volatile int backPressed;
static int frames;

static void report(JNIEnv *env, const char *format, ...)
{
	char text[256];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "native-activity");
	jstring message = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, message);
	(*env)->DeleteLocalRef(env, message);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void swapBuffers(JNIEnv *env)
{
	jclass cls = (*env)->GetObjectClass(env, game);
	(*env)->CallVoidMethod(env, game, (*env)->GetMethodID(env, cls, "SwapBuffers", "()V"));
	(*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass cls,
		jobject activity, jint width, jint height)
{
	report(env, "androidinit %dx%d", width, height);
	if (game)
		(*env)->DeleteGlobalRef(env, game);
	game = (*env)->NewGlobalRef(env, activity);
	backPressed = 0;
	frames = 0;
	swapBuffers(env);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetpath(JNIEnv *env, jclass cls,
		jstring path)
{
	const char *text = (*env)->GetStringUTFChars(env, path, NULL);
	report(env, "androidsetpath %s", text);
	(*env)->ReleaseStringUTFChars(env, path, text);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env,
		jclass cls, jint type)
{
	report(env, "androidsetscreentype %d", type);
}

JNIEXPORT jboolean JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env,
		jclass cls)
{
	struct timespec frame = { 0, 16000000 };
	nanosleep(&frame, NULL);
	if (++frames % 60 == 1)
		report(env, "androidnativeloop frame %d", frames);
	if (backPressed) {
		report(env, "androidnativeloop false: game ended");
		return JNI_FALSE;
	}
	swapBuffers(env);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_onsurfacedestroyed(JNIEnv *env, jclass cls)
{
	report(env, "onsurfacedestroyed");
	if (game)
		(*env)->DeleteGlobalRef(env, game);
	game = NULL;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass cls,
		jint key, jint code)
{
	report(env, "androidkeyinput %d %d", key, code);
	if (key == KEYCODE_BACK)
		backPressed = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidcharinput(JNIEnv *env, jclass cls,
		jint key, jint code)
{
	report(env, "androidcharinput %d %d", key, code);
	return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setassetmanager(JNIEnv *env, jclass cls,
		jobject manager)
{
	report(env, "setassetmanager %s", manager ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androiddialogresult(JNIEnv *env,
		jclass cls, jint result)
{
	report(env, "androiddialogresult %d", result);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusSurfaceView_androidmouseinput(JNIEnv *env,
		jclass cls, jfloat x, jfloat y, jint action, jint fingerId)
{
	report(env, "androidmouseinput %.1f %.1f %d %d", x, y, action, fingerId);
	return 0;
}
