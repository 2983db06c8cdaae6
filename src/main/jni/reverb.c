/* libreverb: small Schroeder/Freeverb-style mono reverb (4 combs, 2 allpasses) at 22050 Hz for soundObj. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define NCOMB 4
#define NALLP 2
#define COMBMAX 700
#define ALLPMAX 300
#define MAXLEN 0x3FFFFFFF

/* delay lengths in samples at 22050 Hz (25 to 31 ms combs) */
static const int comblen[NCOMB] = { 557, 601, 641, 683 };
static const int allplen[NALLP] = { 277, 173 };

static jshort clip(float v)
{
	if (v >= 32767.0f)
		return 32767;
	if (v <= -32768.0f)
		return -32768;
	return (jshort)(v < 0.0f ? v - 0.5f : v + 0.5f);
}

static float clamp01(float v)
{
	if (!(v > 0.0f))
		return 0.0f;
	return v > 1.0f ? 1.0f : v;
}

/*
 * Reverb of buf[0..len). roomsize sets the comb feedback, drywetmix the share of reverb in the
 * output (0 dry only, 1 reverb only), damp the high-frequency loss in the combs. The result
 * holds the signal plus the reverb tail up to its last non-zero sample, at least len samples;
 * it is a new array (buf itself only if memory runs out).
 */
JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoReverb(JNIEnv *env, jobject thiz,
	jshortArray buf, jint len, jfloat roomsize, jfloat drywetmix, jfloat damp)
{
	float comb[NCOMB][COMBMAX], combstore[NCOMB], allp[NALLP][ALLPMAX];
	int combpos[NCOMB], allppos[NALLP];
	float fb, d1, d2, wet, dry, x, y, c;
	double g;
	jshort *in, *out;
	jshortArray res;
	long tail, total, outlen, i;
	int n, loops;

	if (buf == NULL)
		return NULL;
	if (len < 0)
		len = 0;
	if (len > (*env)->GetArrayLength(env, buf))
		len = (*env)->GetArrayLength(env, buf);

	fb = 0.7f + 0.28f * clamp01(roomsize);
	d1 = 0.4f * clamp01(damp);
	d2 = 1.0f - d1;
	wet = 3.0f * clamp01(drywetmix);
	dry = 1.0f - clamp01(drywetmix);

	/* longest tail: the combs have decayed by 120 dB */
	for (g = 1.0, loops = 0; g > 1.0e-6; loops++)
		g *= fb;
	tail = (long)loops * comblen[NCOMB - 1] + allplen[0] + allplen[1];
	if (wet == 0.0f)
		tail = 0;
	if (tail > MAXLEN - len)
		tail = MAXLEN - len;
	total = len + tail;

	in = malloc((len > 0 ? (size_t)len : 1) * sizeof(jshort));
	out = malloc((total > 0 ? (size_t)total : 1) * sizeof(jshort));
	if (in == NULL || out == NULL) {
		free(in);
		free(out);
		return buf;
	}
	(*env)->GetShortArrayRegion(env, buf, 0, len, in);

	memset(comb, 0, sizeof(comb));
	memset(combstore, 0, sizeof(combstore));
	memset(allp, 0, sizeof(allp));
	memset(combpos, 0, sizeof(combpos));
	memset(allppos, 0, sizeof(allppos));

	outlen = len;
	for (i = 0; i < total; i++) {
		x = i < len ? in[i] : 0.0f;
		/* parallel lowpass-feedback combs */
		y = 0.0f;
		for (n = 0; n < NCOMB; n++) {
			c = comb[n][combpos[n]];
			combstore[n] = c * d2 + combstore[n] * d1;
			comb[n][combpos[n]] = x * 0.06f + combstore[n] * fb;
			if (++combpos[n] >= comblen[n])
				combpos[n] = 0;
			y += c;
		}
		/* allpasses in series */
		for (n = 0; n < NALLP; n++) {
			c = allp[n][allppos[n]];
			allp[n][allppos[n]] = y + c * 0.5f;
			if (++allppos[n] >= allplen[n])
				allppos[n] = 0;
			y = c - y;
		}
		out[i] = clip(x * dry + y * wet);
		if (out[i] != 0 && i >= outlen)
			outlen = i + 1;
	}

	res = (*env)->NewShortArray(env, (jsize)outlen);
	if (res == NULL) {
		(*env)->ExceptionClear(env);
		free(in);
		free(out);
		return buf;
	}
	(*env)->SetShortArrayRegion(env, res, 0, (jsize)outlen, out);
	free(in);
	free(out);
	return res;
}
