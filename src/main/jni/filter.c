/* libfilter: varispeed resampling (pitch change) for soundObj.staticfilter. */
#include <jni.h>
#include <stdlib.h>

#define CHUNK 4096

/*
 * Reads src[0..length) at pitchadj/100 samples per output sample (linear interpolation)
 * and writes the result to the start of dest. The number of samples written is the one
 * soundObj.DoPitch computes afterwards: (int)((dest.length / 2) * (100f / pitchadj)),
 * never more than dest.length. src is not changed.
 */
JNIEXPORT void JNICALL Java_electrum2_drums_soundObj_staticfilter(JNIEnv *env, jobject thiz,
	jshortArray src, jshortArray dest, jint length, jfloat pitchadj)
{
	jshort out[CHUNK];
	jshort *in;
	jsize srclen, destlen;
	double step, pos;
	float q;
	int n, i, j, k;

	if (src == NULL || dest == NULL || !(pitchadj > 0.0f))
		return;
	srclen = (*env)->GetArrayLength(env, src);
	destlen = (*env)->GetArrayLength(env, dest);
	if (length > srclen)
		length = srclen;
	if (length <= 0)
		return;

	/* same float arithmetic as DoPitch, so both agree on the length */
	q = 100.0f / pitchadj;
	n = (int)((float)(destlen / 2) * q);
	if (n > destlen)
		n = destlen;
	if (n <= 0)
		return;

	in = malloc((size_t)length * sizeof(jshort));
	if (in == NULL)
		return;
	(*env)->GetShortArrayRegion(env, src, 0, length, in);

	step = pitchadj / 100.0;
	for (i = 0; i < n; i += CHUNK) {
		int cnt = n - i < CHUNK ? n - i : CHUNK;
		for (j = 0; j < cnt; j++) {
			double s0, s1, frac;
			pos = (double)(i + j) * step;
			k = (int)pos;
			frac = pos - k;
			s0 = k < length ? in[k] : 0.0;
			s1 = k + 1 < length ? in[k + 1] : 0.0;
			out[j] = (jshort)(s0 + (s1 - s0) * frac);
		}
		(*env)->SetShortArrayRegion(env, dest, i, cnt, out);
	}
	free(in);
}
