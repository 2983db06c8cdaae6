/* liboggsave: writes interleaved stereo 16-bit 22050 Hz samples to an Ogg Vorbis file with libsndfile. */
#include <jni.h>
#include <stdlib.h>
#include <sndfile.h>

static SNDFILE *oggfile = NULL;

JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggOpen(JNIEnv *env, jobject thiz, jstring path)
{
	SF_INFO info;
	const char *cpath;

	if (oggfile != NULL) {
		sf_close(oggfile);
		oggfile = NULL;
	}
	if (path == NULL)
		return;
	cpath = (*env)->GetStringUTFChars(env, path, NULL);
	if (cpath == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	info.samplerate = 22050;
	info.channels = 2;
	info.format = SF_FORMAT_OGG | SF_FORMAT_VORBIS;
	info.frames = 0;
	info.sections = 0;
	info.seekable = 0;
	oggfile = sf_open(cpath, SFM_WRITE, &info);
	(*env)->ReleaseStringUTFChars(env, path, cpath);
}

/* writes data[0..count), count rounded down to whole stereo frames */
JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggWrite(JNIEnv *env, jobject thiz, jshortArray data, jint count)
{
	jshort *s;

	if (oggfile == NULL || data == NULL)
		return;
	if (count > (*env)->GetArrayLength(env, data))
		count = (*env)->GetArrayLength(env, data);
	count &= ~1;
	if (count <= 0)
		return;
	s = malloc((size_t)count * sizeof(jshort));
	if (s == NULL)
		return;
	(*env)->GetShortArrayRegion(env, data, 0, count, s);
	sf_write_short(oggfile, s, count);
	free(s);
}

JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggClose(JNIEnv *env, jobject thiz)
{
	if (oggfile == NULL)
		return;
	sf_close(oggfile);
	oggfile = NULL;
}
