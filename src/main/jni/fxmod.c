/* libfxmod: reverse, fold-back distortion and delay effects for soundObj. */
#include <jni.h>
#include <stdlib.h>

#define CHUNK 4096
#define MAXLEN 0x3FFFFFFF

static jshort clip(float v)
{
	if (v >= 32767.0f)
		return 32767;
	if (v <= -32768.0f)
		return -32768;
	return (jshort)(v < 0.0f ? v - 0.5f : v + 0.5f);
}

/* len limited to 0..array length */
static jint checklen(JNIEnv *env, jshortArray buf, jint len)
{
	jsize n;

	if (buf == NULL || len <= 0)
		return 0;
	n = (*env)->GetArrayLength(env, buf);
	return len > n ? n : len;
}

/* Reverses buf[0..len) in place; the rest of the array is left alone. Returns buf. */
JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoReverse(JNIEnv *env, jobject thiz,
	jshortArray buf, jint len)
{
	jshort *s, t;
	jint i;

	len = checklen(env, buf, len);
	if (len < 2)
		return buf;
	s = malloc((size_t)len * sizeof(jshort));
	if (s == NULL)
		return buf;
	(*env)->GetShortArrayRegion(env, buf, 0, len, s);
	for (i = 0; i < len / 2; i++) {
		t = s[i];
		s[i] = s[len - 1 - i];
		s[len - 1 - i] = t;
	}
	(*env)->SetShortArrayRegion(env, buf, 0, len, s);
	free(s);
	return buf;
}

/*
 * Fold-back distortion of buf[0..len) in place: the sample times gain is mirrored at
 * +-threshold until it lies inside, then clipped to 16 bits. Returns buf.
 */
JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_DoFoldbackDistortion(JNIEnv *env, jobject thiz,
	jshortArray buf, jint len, jfloat threshold, jfloat gain)
{
	jshort *s;
	jint i;
	long t, u, m;
	float v;

	len = checklen(env, buf, len);
	if (len < 1)
		return buf;
	s = malloc((size_t)len * sizeof(jshort));
	if (s == NULL)
		return buf;
	(*env)->GetShortArrayRegion(env, buf, 0, len, s);

	t = threshold > 32767.0f ? 32767 : (threshold < 1.0f ? 0 : (long)threshold);
	for (i = 0; i < len; i++) {
		if (t == 0) {          /* nothing fits inside +-0 */
			s[i] = 0;
			continue;
		}
		v = s[i] * gain;
		if (v > 1.0e9f)
			v = 1.0e9f;
		if (v < -1.0e9f)
			v = -1.0e9f;
		/* shift so that -t..t becomes 0..2t, fold with period 4t */
		u = (long)(v < 0.0f ? v - 0.5f : v + 0.5f) + t;
		m = u % (4 * t);
		if (m < 0)
			m += 4 * t;
		s[i] = clip((float)(m <= 2 * t ? m - t : 3 * t - m));
	}
	(*env)->SetShortArrayRegion(env, buf, 0, len, s);
	free(s);
	return buf;
}

/*
 * Echo of buf[0..len) every delay ms, repeat k scaled by feedback^k, at most maxdelay repeats
 * and none once it falls below half a step. Without wrap the result is len plus the echo tail,
 * with wrap the echoes past len start again at 0 and the result is len long. Always returns a
 * new array of exactly the rendered length (buf itself only if that cannot be allocated).
 */
JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoDelay(JNIEnv *env, jobject thiz,
	jint samplerate, jint delay, jint maxdelay, jboolean wrap, jfloat feedback, jshortArray buf, jint len)
{
	jshort *in, out[CHUNK];
	float *gain;
	long long *off;
	jshortArray res;
	long long d, outlen, i, k, kmin, kmax;
	int j, cnt, peak = 0, nrep = 0;
	double g = 1.0;

	if (buf == NULL)
		return NULL;
	len = checklen(env, buf, len);
	in = malloc((len > 0 ? (size_t)len : 1) * sizeof(jshort));
	if (in == NULL)
		return buf;
	(*env)->GetShortArrayRegion(env, buf, 0, len, in);

	for (i = 0; i < len; i++) {
		int a = in[i] < 0 ? -in[i] : in[i];
		if (a > peak)
			peak = a;
	}

	/* delay in samples and number of audible repeats */
	d = (samplerate > 0 && delay > 0) ? (long long)delay * samplerate / 1000 : 0;
	if (d > 0 && feedback > 0.0f) {
		while (nrep < maxdelay) {
			g *= feedback;
			if (peak * g < 0.5)
				break;
			nrep++;
		}
	}
	if (d <= 0 || len <= 0)
		nrep = 0;
	if (!wrap && nrep > 0 && len + nrep * d > MAXLEN)
		nrep = (int)((MAXLEN - len) / d);
	outlen = wrap ? len : len + nrep * d;

	/* gain of each repeat, and where it lands when wrapping */
	gain = malloc((size_t)(nrep + 1) * sizeof(float));
	off = malloc((size_t)(nrep + 1) * sizeof(long long));
	if (gain == NULL || off == NULL) {
		free(gain);
		free(off);
		free(in);
		return buf;
	}
	for (k = 0; k <= nrep; k++) {
		gain[k] = k == 0 ? 1.0f : gain[k - 1] * feedback;
		off[k] = len > 0 ? (k * d) % len : 0;
	}

	res = (*env)->NewShortArray(env, (jsize)outlen);
	if (res == NULL) {
		(*env)->ExceptionClear(env);
		free(gain);
		free(off);
		free(in);
		return buf;
	}

	for (i = 0; i < outlen; i += CHUNK) {
		cnt = outlen - i < CHUNK ? (int)(outlen - i) : CHUNK;
		for (j = 0; j < cnt; j++) {
			long long p = i + j;
			float v = 0.0f;
			if (wrap) {
				for (k = 0; k <= nrep; k++) {
					long long src = p - off[k];
					if (src < 0)
						src += len;
					v += gain[k] * in[src];
				}
			} else {
				/* repeats k whose source p - k*d lies in 0..len-1 */
				kmin = p < len ? 0 : (p - len) / d + 1;
				kmax = d > 0 ? p / d : 0;
				if (kmax > nrep)
					kmax = nrep;
				for (k = kmin; k <= kmax; k++)
					v += gain[k] * in[p - k * d];
			}
			out[j] = clip(v);
		}
		(*env)->SetShortArrayRegion(env, res, (jsize)i, cnt, out);
	}
	free(gain);
	free(off);
	free(in);
	return res;
}
