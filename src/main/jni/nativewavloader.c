/* libnativewavloader: reads a PCM WAV file into mono 16-bit samples at 22050 Hz. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int wavsize = 0;          /* bytes in the array last returned */
static char errmsg[256] = "";

static unsigned int le16(const unsigned char *p)
{
	return p[0] | (p[1] << 8);
}

static unsigned int le32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int)p[3] << 24);
}

/* one channel value of a frame as 16-bit */
static int getsample(const unsigned char *p, int bytes)
{
	if (bytes == 1)
		return ((int)p[0] - 128) * 256;
	if (bytes == 2)
		return (short)(p[0] | (p[1] << 8));
	return (short)(p[1] | (p[2] << 8)); /* 24-bit: keep the top 16 bits */
}

/* all channels of frame f averaged to one value */
static int getmono(const unsigned char *data, long f, int channels, int bytes)
{
	const unsigned char *p = data + f * channels * bytes;
	int c, sum = 0;

	for (c = 0; c < channels; c++)
		sum += getsample(p + c * bytes, bytes);
	return sum / channels;
}

/* Returns the samples in a malloc'd buffer and their count in *count, or NULL with errmsg set. */
static short *loadwav(const char *path, long *count)
{
	FILE *f;
	unsigned char hdr[12], fmt[40];
	unsigned char *data = NULL;
	short *out = NULL;
	long filesize, pos, datapos = -1, datasize = 0, frames, n, i;
	int havefmt = 0, format = 0, channels = 0, rate = 0, bits = 0, bytes;

	f = fopen(path, "rb");
	if (f == NULL) {
		snprintf(errmsg, sizeof(errmsg), "Cannot open the WAV file");
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	filesize = ftell(f);
	fseek(f, 0, SEEK_SET);

	if (fread(hdr, 1, 12, f) != 12 || memcmp(hdr, "RIFF", 4) != 0 || memcmp(hdr + 8, "WAVE", 4) != 0) {
		snprintf(errmsg, sizeof(errmsg), "File is not a RIFF WAVE file");
		goto fail;
	}

	/* walk the chunks, remembering fmt values and where the data is */
	pos = 12;
	while (pos + 8 <= filesize && (!havefmt || datapos < 0)) {
		unsigned long size;

		fseek(f, pos, SEEK_SET);
		if (fread(hdr, 1, 8, f) != 8)
			break;
		size = le32(hdr + 4);
		if (memcmp(hdr, "fmt ", 4) == 0) {
			size_t got = fread(fmt, 1, size < sizeof(fmt) ? size : sizeof(fmt), f);
			if (got < 16) {
				snprintf(errmsg, sizeof(errmsg), "WAV fmt chunk is too short");
				goto fail;
			}
			format = le16(fmt);
			channels = le16(fmt + 2);
			rate = (int)le32(fmt + 4);
			bits = le16(fmt + 14);
			/* WAVE_FORMAT_EXTENSIBLE: the sub-format's first two bytes give the real format */
			if (format == 0xFFFE && got >= 26)
				format = le16(fmt + 24);
			havefmt = 1;
		} else if (memcmp(hdr, "data", 4) == 0) {
			datapos = pos + 8;
			datasize = size > (unsigned long)(filesize - datapos) ? filesize - datapos : (long)size;
		}
		if (size > (unsigned long)(filesize - pos - 8))
			break;  /* chunk runs to (or past) the end of the file */
		pos += 8 + (long)size + (size & 1);
	}

	if (!havefmt) {
		snprintf(errmsg, sizeof(errmsg), "WAV file has no fmt chunk");
		goto fail;
	}
	if (datapos < 0) {
		snprintf(errmsg, sizeof(errmsg), "WAV file has no data chunk");
		goto fail;
	}
	if (format != 1) {
		snprintf(errmsg, sizeof(errmsg), "WAV format %d is not PCM", format);
		goto fail;
	}
	if (bits != 8 && bits != 16 && bits != 24) {
		snprintf(errmsg, sizeof(errmsg), "%d-bit WAV files are not supported (8, 16 or 24 bit only)", bits);
		goto fail;
	}
	if (rate != 22050 && rate != 44100) {
		snprintf(errmsg, sizeof(errmsg), "Sample rate %d Hz is not supported (22050 or 44100 only)", rate);
		goto fail;
	}
	if (channels < 1 || channels > 8) {
		snprintf(errmsg, sizeof(errmsg), "WAV files with %d channels are not supported", channels);
		goto fail;
	}

	bytes = bits / 8;
	frames = datasize / (channels * bytes);
	n = rate == 44100 ? frames / 2 : frames;
	if (n <= 0) {
		snprintf(errmsg, sizeof(errmsg), "WAV file contains no samples");
		goto fail;
	}

	data = malloc((size_t)(frames * channels * bytes));
	out = malloc((size_t)n * sizeof(short));
	if (data == NULL || out == NULL) {
		snprintf(errmsg, sizeof(errmsg), "Not enough memory to load the WAV file");
		goto fail;
	}
	fseek(f, datapos, SEEK_SET);
	if (fread(data, 1, (size_t)(frames * channels * bytes), f) != (size_t)(frames * channels * bytes)) {
		snprintf(errmsg, sizeof(errmsg), "Error reading WAV sample data");
		goto fail;
	}
	fclose(f);

	for (i = 0; i < n; i++) {
		if (rate == 44100)
			out[i] = (short)((getmono(data, 2 * i, channels, bytes) + getmono(data, 2 * i + 1, channels, bytes)) / 2);
		else
			out[i] = (short)getmono(data, i, channels, bytes);
	}
	free(data);
	*count = n;
	return out;

fail:	/* errmsg is set */
	free(data);
	free(out);
	fclose(f);
	return NULL;
}

JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_NativeWavLoad(JNIEnv *env, jobject thiz, jstring path)
{
	const char *cpath;
	short *samples;
	long count = 0;
	jshortArray arr;

	wavsize = 0;
	errmsg[0] = 0;
	if (path == NULL) {
		snprintf(errmsg, sizeof(errmsg), "No file name given");
		return NULL;
	}
	cpath = (*env)->GetStringUTFChars(env, path, NULL);
	if (cpath == NULL) {
		(*env)->ExceptionClear(env);
		snprintf(errmsg, sizeof(errmsg), "Not enough memory to load the WAV file");
		return NULL;
	}
	samples = loadwav(cpath, &count);
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	if (samples == NULL)
		return NULL;
	if (count > 0x3FFFFFFF) {
		free(samples);
		snprintf(errmsg, sizeof(errmsg), "WAV file is too large");
		return NULL;
	}

	arr = (*env)->NewShortArray(env, (jsize)count);
	if (arr == NULL) {
		(*env)->ExceptionClear(env);
		free(samples);
		snprintf(errmsg, sizeof(errmsg), "Not enough memory to load the WAV file");
		return NULL;
	}
	(*env)->SetShortArrayRegion(env, arr, 0, (jsize)count, samples);
	free(samples);
	wavsize = (int)(count * 2);
	return arr;
}

JNIEXPORT jint JNICALL Java_electrum2_drums_soundObj_getWavSize(JNIEnv *env, jobject thiz)
{
	return wavsize;
}

JNIEXPORT jstring JNICALL Java_electrum2_drums_soundObj_getWavLoaderErrorMessage(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, errmsg);
}
