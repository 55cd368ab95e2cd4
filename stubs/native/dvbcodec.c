/* Stand-in for the native video decoder (DVBCodec): a pipe between the tuner stand-in and the
 * renderer stand-in (stubs/java/.../VideoGLSurfaceView.java). The tuner writes two ints per
 * picture: its width and height. */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jintArray JNICALL
Java_com_geniatech_dvbcodec_ui_VideoGLSurfaceView_nativeOpen(JNIEnv *env, jclass cls)
{
	int fds[2] = { -1, -1 };
	jintArray out = (*env)->NewIntArray(env, 2);
	if (pipe(fds) == 0)
		(*env)->SetIntArrayRegion(env, out, 0, 2, fds);
	return out;
}

JNIEXPORT jintArray JNICALL
Java_com_geniatech_dvbcodec_ui_VideoGLSurfaceView_nativeRead(JNIEnv *env, jclass cls, jint fd)
{
	int picture[2];
	size_t got = 0;
	while (got < sizeof picture) {
		ssize_t n = read(fd, (char *)picture + got, sizeof picture - got);
		if (n <= 0)
			return NULL;
		got += n;
	}
	jintArray out = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, out, 0, 2, picture);
	return out;
}

JNIEXPORT void JNICALL
Java_com_geniatech_dvbcodec_ui_VideoGLSurfaceView_nativeClose(JNIEnv *env, jclass cls, jint fd)
{
	if (fd >= 0)
		close(fd);
}
