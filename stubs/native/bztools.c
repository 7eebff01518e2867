/*
 * Stand-in for libbztools.so, the native half of the game speed tool: it implements
 * com.melrevan.AcceleTool's native method `public native int setGameFPS(int speed)`.
 * This stand-in changes no game speed: it records the speed it is given (a line on stderr and the
 * system property "bztools.setGameFPS", which tests read) and returns it.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libbztools.so bztools.c
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL
Java_com_melrevan_AcceleTool_setGameFPS(JNIEnv *env, jobject thiz, jint speed)
{
	char text[16];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");

	(void) thiz;
	fprintf(stderr, "bztools: setGameFPS %d\n", (int) speed);
	fflush(stderr);
	snprintf(text, sizeof text, "%d", (int) speed);
	(*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, "bztools.setGameFPS"),
			(*env)->NewStringUTF(env, text));
	return speed;
}
