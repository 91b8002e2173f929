/*
 * Native feature extraction behind com.torvivel.id2.api.Extraction. For every stride of audio
 * that extr is given it keeps one loudness value: the stride's root mean square on a 0..127
 * scale. getFeatureData returns the values kept so far as bytes, in order.
 *
 * Java holds the state as an int, which cannot carry a 64-bit pointer, so the handle is an index
 * into a small table of states. Handle 0 is never given out.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define MAX_STATES 16

typedef struct {
	int sample_rate;
	jbyte *values;
	jsize count;
	jsize capacity;
} ExLoop;

static ExLoop *states[MAX_STATES + 1];

static ExLoop *state(jint handle) {
	return handle > 0 && handle <= MAX_STATES ? states[handle] : NULL;
}

JNIEXPORT jint JNICALL Java_com_torvivel_id2_api_Extraction_CExLoopInit(JNIEnv *env, jobject obj,
		jint sample_rate) {
	for (jint handle = 1; handle <= MAX_STATES; handle++) {
		if (states[handle] == NULL) {
			ExLoop *s = calloc(1, sizeof(ExLoop));
			if (s == NULL)
				return 0;
			s->sample_rate = sample_rate;
			states[handle] = s;
			return handle;
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_torvivel_id2_api_Extraction_extr(JNIEnv *env, jobject obj,
		jint size_audio, jfloatArray audio, jint handle) {
	ExLoop *s = state(handle);
	if (s == NULL || size_audio <= 0 || (*env)->GetArrayLength(env, audio) < size_audio)
		return 1;
	if (s->count == s->capacity) {
		jsize capacity = s->capacity ? s->capacity * 2 : 1024;
		jbyte *values = realloc(s->values, capacity);
		if (values == NULL)
			return 1;
		s->values = values;
		s->capacity = capacity;
	}
	jfloat *samples = (*env)->GetFloatArrayElements(env, audio, NULL);
	double sum = 0;
	for (jint i = 0; i < size_audio; i++)
		sum += (double) samples[i] * samples[i];
	(*env)->ReleaseFloatArrayElements(env, audio, samples, JNI_ABORT);
	double loudness = sqrt(sum / size_audio) * 127.0 + 0.5;
	s->values[s->count++] = (jbyte) (loudness > 127.0 ? 127 : loudness);
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_torvivel_id2_api_Extraction_getFeatureData(JNIEnv *env,
		jobject obj, jint handle) {
	ExLoop *s = state(handle);
	jsize count = s == NULL ? 0 : s->count;
	jbyteArray data = (*env)->NewByteArray(env, count);
	if (data != NULL && count > 0)
		(*env)->SetByteArrayRegion(env, data, 0, count, s->values);
	return data;
}

JNIEXPORT void JNICALL Java_com_torvivel_id2_api_Extraction_DeleteCExLoop(JNIEnv *env, jobject obj,
		jint handle) {
	ExLoop *s = state(handle);
	if (s != NULL) {
		free(s->values);
		free(s);
		states[handle] = NULL;
	}
}
