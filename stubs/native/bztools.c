/*
 * Stand-in for libbztools.so, the native half of the game speed tool: it implements
 * com.melrevan.AcceleTool's native method `public native int setGameFPS(int i)`.
 * This stand-in changes no game speed: it logs the speed it is given to stderr and returns it.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libbztools.so bztools.c
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL
Java_com_melrevan_AcceleTool_setGameFPS(JNIEnv *env, jobject thiz, jint speed)
{
	(void) env;
	(void) thiz;
	fprintf(stderr, "bztools: setGameFPS %d\n", (int) speed);
	fflush(stderr);
	return speed;
}
