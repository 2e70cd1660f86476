/*
 * Stands in for the native DirectX library of neat.system.wrapper.directx (the Windows
 * library that DxNative loads with System.loadLibrary under its hidden name, now "",
 * so this builds as System.mapLibraryName(""), lib.so on Linux). It is written from the
 * Java callers, not from any DirectX API: each object keeps its state behind
 * DxNative.nativePointer; a colour holds its r, g, b; a surface holds its size and a pixel
 * buffer (0xRRGGBB) that the Java side reads back; the display offers one mode, the size
 * of the game, and counts the frames shown; draws are kept in these buffers; there are no
 * input events, and the audio is silent.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "neat/system/wrapper/directx/"
#define FN(CLASS, NAME) JNIEXPORT JNICALL Java_neat_system_wrapper_directx_##CLASS##_##NAME
#define GAME_WIDTH 640 /* the shipped pack's backdrop, and the desktop start's window */
#define GAME_HEIGHT 480

typedef struct { int r, g, b; } Color;
/* each operator's state starts with the target its surface operations go to (NULL: itself) */
typedef struct { jobject target; int width, height; jint *pixels; int keyed; jint key; int blended; float sourceValue, destValue; } Surface;
typedef struct { jobject target; jobject surface; float x, y, width, height, u0, v0, u1, v1; } Sprite;
typedef struct { jobject target; Surface display; jlong handle; int applied, windowed, sound, music, frames; int clip[4]; } Control;
typedef struct { int looping, playing; float volume; } Audio;

static jfieldID pointer(JNIEnv *env)
{
	static jfieldID field;
	if (field == NULL) field = (*env)->GetFieldID(env, (*env)->FindClass(env, PKG "DxNative"), "nativePointer", "J");
	return field;
}

static void *get(JNIEnv *env, jobject object)
{
	return object == NULL ? NULL : (void *) (intptr_t) (*env)->GetLongField(env, object, pointer(env));
}

static void put(JNIEnv *env, jobject object, void *state)
{
	(*env)->SetLongField(env, object, pointer(env), (jlong) (intptr_t) state);
}

static int is(JNIEnv *env, jobject object, const char *name)
{
	return (*env)->IsInstanceOf(env, object, (*env)->FindClass(env, name));
}

/* the surface that an operator (DxControl, DxSurface or DxSprite) paints on by itself */
static Surface *own(JNIEnv *env, jobject operator)
{
	void *state = get(env, operator);
	if (state == NULL) return NULL;
	if (is(env, operator, PKG "DxControl")) return &((Control *) state)->display;
	if (is(env, operator, PKG "DxSprite")) return get(env, ((Sprite *) state)->surface);
	return state;
}

static void setRef(JNIEnv *env, jobject *ref, jobject object)
{
	if (*ref != NULL) (*env)->DeleteGlobalRef(env, *ref);
	*ref = object == NULL ? NULL : (*env)->NewGlobalRef(env, object);
}

static Surface *target(JNIEnv *env, jobject self)
{
	jobject *state = get(env, self);
	if (state == NULL) return NULL;
	return own(env, *state != NULL ? *state : self);
}

static Surface *newSurface(int width, int height)
{
	Surface *surface = calloc(1, sizeof(Surface));
	surface->width = width > 0 ? width : 0;
	surface->height = height > 0 ? height : 0;
	surface->pixels = calloc((size_t) surface->width * surface->height + 1, sizeof(jint));
	return surface;
}

static void fill(Surface *s, int left, int top, int width, int height, jint rgb)
{
	if (s == NULL) return;
	for (int y = top < 0 ? 0 : top; y < top + height && y < s->height; y++)
		for (int x = left < 0 ? 0 : left; x < left + width && x < s->width; x++)
			s->pixels[y * s->width + x] = rgb;
}

/* scales the part (u0, v0)-(u1, v1) of src, as fractions of its size, onto a rectangle of dst */
static void copy(Surface *dst, int left, int top, int width, int height, Surface *src, float u0, float v0, float u1, float v1)
{
	if (dst == NULL || src == NULL || src->width == 0 || src->height == 0) return;
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++)
		{
			int dx = left + x, dy = top + y;
			int sx = (int) ((u0 + (u1 - u0) * (x + 0.5f) / width) * src->width);
			int sy = (int) ((v0 + (v1 - v0) * (y + 0.5f) / height) * src->height);
			if (dx < 0 || dy < 0 || dx >= dst->width || dy >= dst->height || sx < 0 || sy < 0 || sx >= src->width || sy >= src->height) continue;
			jint pixel = src->pixels[sy * src->width + sx];
			if (src->keyed && (pixel & 0xFFFFFF) == src->key) continue;
			dst->pixels[dy * dst->width + dx] = pixel;
		}
}

static jint rgbOf(JNIEnv *env, jobject color)
{
	Color *c = get(env, color);
	return c == NULL ? 0 : (c->r << 16) | (c->g << 8) | c->b;
}

static void setTarget(JNIEnv *env, jobject self, jobject target)
{
	jobject *state = get(env, self);
	if (state != NULL) setRef(env, state, target);
}

static void setPixel(JNIEnv *env, jobject self, jint x, jint y, jobject color)
{
	fill(target(env, self), x, y, 1, 1, rgbOf(env, color));
}

static void getPixel(JNIEnv *env, jobject self, jint x, jint y, jobject color)
{
	Surface *s = target(env, self);
	Color *c = get(env, color);
	if (s == NULL || c == NULL || x < 0 || y < 0 || x >= s->width || y >= s->height) return;
	jint pixel = s->pixels[y * s->width + x];
	c->r = (pixel >> 16) & 0xFF;
	c->g = (pixel >> 8) & 0xFF;
	c->b = pixel & 0xFF;
}

/* the callers pass a rectangle as left, top, width, height */
#define OPERATOR(CLASS) \
	void FN(CLASS, surfaceSetTarget)(JNIEnv *env, jobject self, jobject target) { setTarget(env, self, target); } \
	void FN(CLASS, surfaceSetPixel)(JNIEnv *env, jobject self, jint x, jint y, jobject color) { setPixel(env, self, x, y, color); } \
	void FN(CLASS, surfaceGetPixel)(JNIEnv *env, jobject self, jint x, jint y, jobject color) { getPixel(env, self, x, y, color); } \
	void FN(CLASS, surfaceFill)(JNIEnv *env, jobject self, jfloat left, jfloat top, jfloat width, jfloat height, jobject color) \
	{ fill(target(env, self), (int) left, (int) top, (int) width, (int) height, rgbOf(env, color)); } \
	void FN(CLASS, surfaceCopy)(JNIEnv *env, jobject self, jfloat left, jfloat top, jfloat width, jfloat height, jobject src, jfloat u0, jfloat v0, jfloat u1, jfloat v1) \
	{ copy(target(env, self), (int) left, (int) top, (int) width, (int) height, own(env, src), u0, v0, u1, v1); }

OPERATOR(DxControl)
OPERATOR(DxSurface)
OPERATOR(DxSprite)

/* DxColor */

void FN(DxColor, constructNative)(JNIEnv *env, jobject self)
{
	if (get(env, self) == NULL) put(env, self, calloc(1, sizeof(Color)));
}

void FN(DxColor, set)(JNIEnv *env, jobject self, jint r, jint g, jint b)
{
	Color *c = get(env, self);
	if (c != NULL) { c->r = r & 0xFF; c->g = g & 0xFF; c->b = b & 0xFF; }
}

jint FN(DxColor, getR)(JNIEnv *env, jobject self) { Color *c = get(env, self); return c == NULL ? 0 : c->r; }
jint FN(DxColor, getG)(JNIEnv *env, jobject self) { Color *c = get(env, self); return c == NULL ? 0 : c->g; }
jint FN(DxColor, getB)(JNIEnv *env, jobject self) { Color *c = get(env, self); return c == NULL ? 0 : c->b; }

/* DxSurface */

jint FN(DxSurface, getWidth)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s == NULL ? 0 : s->width; }
jint FN(DxSurface, getHeight)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s == NULL ? 0 : s->height; }

void FN(DxSurface, setTransparentColor)(JNIEnv *env, jobject self, jobject color)
{
	Surface *s = get(env, self);
	if (s == NULL) return;
	s->keyed = color != NULL;
	s->key = rgbOf(env, color);
}

void FN(DxSurface, setTransparency)(JNIEnv *env, jobject self, jfloat sourceValue, jfloat destValue)
{
	Surface *s = get(env, self);
	if (s == NULL) return;
	s->blended = 1;
	s->sourceValue = sourceValue;
	s->destValue = destValue;
}

void FN(DxSurface, clearTransparency)(JNIEnv *env, jobject self) { Surface *s = get(env, self); if (s != NULL) s->blended = 0; }
jboolean FN(DxSurface, isTransparency)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s != NULL && s->blended; }
jboolean FN(DxSurface, isTransparentColor)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s != NULL && s->keyed; }
jfloat FN(DxSurface, getTransparentSourceValue)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s == NULL ? 0 : s->sourceValue; }
jfloat FN(DxSurface, getTransparentDestValue)(JNIEnv *env, jobject self) { Surface *s = get(env, self); return s == NULL ? 0 : s->destValue; }

/* DxSprite: paints a part of its surface onto the display */

void FN(DxSprite, setTopLeft)(JNIEnv *env, jobject self, jfloat x, jfloat y) { Sprite *s = get(env, self); if (s != NULL) { s->x = x; s->y = y; } }
void FN(DxSprite, setSize)(JNIEnv *env, jobject self, jfloat width, jfloat height) { Sprite *s = get(env, self); if (s != NULL) { s->width = width; s->height = height; } }
void FN(DxSprite, setSurface)(JNIEnv *env, jobject self, jobject surface) { Sprite *s = get(env, self); if (s != NULL) setRef(env, &s->surface, surface); }

void FN(DxSprite, setSurfaceUV)(JNIEnv *env, jobject self, jfloat u0, jfloat v0, jfloat u1, jfloat v1)
{
	Sprite *s = get(env, self);
	if (s != NULL) { s->u0 = u0; s->v0 = v0; s->u1 = u1; s->v1 = v1; }
}

void FN(DxSprite, paint)(JNIEnv *env, jobject self, jobject control)
{
	Sprite *s = get(env, self);
	Control *c = get(env, control);
	if (s != NULL && c != NULL)
		copy(&c->display, (int) s->x, (int) s->y, (int) s->width, (int) s->height, get(env, s->surface), s->u0, s->v0, s->u1, s->v1);
}

/* DxSet: the display has one mode, the size of the game */

static void fillMode(JNIEnv *env, jobject desc)
{
	jclass type = (*env)->GetObjectClass(env, desc);
	const char *names[] = { "width", "height", "refreshRate", "modeID", "dxVersion", "bitCount", "rBitCount", "gBitCount", "bBitCount", "aBitCount" };
	const jint values[] = { GAME_WIDTH, GAME_HEIGHT, 60, 0, 2, 32, 8, 8, 8, 8 };
	for (int i = 0; i < 10; i++) (*env)->SetIntField(env, desc, (*env)->GetFieldID(env, type, names[i], "I"), values[i]);
}

jboolean FN(DxSet, getActualModeDesc)(JNIEnv *env, jobject self, jobject desc) { fillMode(env, desc); return JNI_TRUE; }

jboolean FN(DxSet, getModeDesc)(JNIEnv *env, jobject self, jint index, jobject desc)
{
	if (index != 0) return JNI_FALSE;
	fillMode(env, desc);
	return JNI_TRUE;
}

static jboolean flag(JNIEnv *env, jobject set, const char *name)
{
	return (*env)->GetBooleanField(env, set, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, set), name, "Z"));
}

static void setFlag(JNIEnv *env, jobject set, const char *name, int value)
{
	(*env)->SetBooleanField(env, set, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, set), name, "Z"), value ? JNI_TRUE : JNI_FALSE);
}

static void setInt(JNIEnv *env, jobject set, const char *name, int value)
{
	(*env)->SetIntField(env, set, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, set), name, "I"), value);
}

/* fills a set with the control's settings; optimal: the one mode with sound and music */
static void fillSet(JNIEnv *env, Control *c, jobject set, int optimal)
{
	setFlag(env, set, "isDirectDraw", c->applied && !optimal);
	setFlag(env, set, "isWindowed", optimal || c->windowed);
	setFlag(env, set, "isDirectSound", optimal || c->sound);
	setFlag(env, set, "isDirectMusic", optimal || c->music);
	setInt(env, set, "mode", 0);
	setInt(env, set, "viewportWidth", GAME_WIDTH);
	setInt(env, set, "viewportHeight", GAME_HEIGHT);
}

/* DxControl */

void FN(DxControl, constructNative)(JNIEnv *env, jobject self)
{
	Control *c = calloc(1, sizeof(Control));
	c->display.width = GAME_WIDTH;
	c->display.height = GAME_HEIGHT;
	c->display.pixels = calloc(GAME_WIDTH * GAME_HEIGHT, sizeof(jint));
	put(env, self, c);
}

void FN(DxControl, setNativeID)(JNIEnv *env, jobject self, jlong handle) { Control *c = get(env, self); if (c != NULL) c->handle = handle; }

void FN(DxControl, destructNative)(JNIEnv *env, jobject self)
{
	Control *c = get(env, self);
	if (c == NULL) return;
	setRef(env, &c->target, NULL);
	free(c->display.pixels);
	free(c);
	put(env, self, NULL);
}

void FN(DxControl, getSetNative)(JNIEnv *env, jobject self, jobject set) { put(env, set, get(env, self)); fillSet(env, get(env, self), set, 0); }
void FN(DxControl, deleteNativeSet)(JNIEnv *env, jobject self, jobject set) { put(env, set, NULL); }
void FN(DxControl, getSet)(JNIEnv *env, jobject self, jobject set) { fillSet(env, get(env, self), set, 0); }
void FN(DxControl, getOptimalSet)(JNIEnv *env, jobject self, jobject set) { fillSet(env, get(env, self), set, 1); }
void FN(DxControl, getMinimumSet)(JNIEnv *env, jobject self, jobject set) { fillSet(env, get(env, self), set, 1); }

/* takes a set that is windowed or asks for the one mode */
jboolean FN(DxControl, update)(JNIEnv *env, jobject self, jobject set)
{
	Control *c = get(env, self);
	jint mode = (*env)->GetIntField(env, set, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, set), "mode", "I"));
	if (c == NULL || (!flag(env, set, "isWindowed") && mode != 0)) return JNI_FALSE;
	c->applied = 1;
	c->windowed = flag(env, set, "isWindowed");
	c->sound = flag(env, set, "isDirectSound");
	c->music = flag(env, set, "isDirectMusic");
	return JNI_TRUE;
}

void FN(DxControl, shutDown)(JNIEnv *env, jobject self) { Control *c = get(env, self); if (c != NULL) c->applied = 0; }

/* an image file gives its size in its header (BMP, PNG or GIF); its pixels are left black */
void FN(DxControl, getSurfaceNative1)(JNIEnv *env, jobject self, jobject surface, jstring file)
{
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	FILE *in = fopen(path, "rb");
	unsigned char h[26] = { 0 };
	int width = -1, height = -1;
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (in == NULL) return;
	if (fread(h, 1, sizeof h, in) == sizeof h)
	{
		if (memcmp(h, "BM", 2) == 0) { width = h[18] | h[19] << 8 | h[20] << 16 | h[21] << 24; height = abs(h[22] | h[23] << 8 | h[24] << 16 | h[25] << 24); }
		else if (memcmp(h, "\x89PNG", 4) == 0) { width = h[16] << 24 | h[17] << 16 | h[18] << 8 | h[19]; height = h[20] << 24 | h[21] << 16 | h[22] << 8 | h[23]; }
		else if (memcmp(h, "GIF", 3) == 0) { width = h[6] | h[7] << 8; height = h[8] | h[9] << 8; }
	}
	fclose(in);
	if (width >= 0 && height >= 0) put(env, surface, newSurface(width, height));
}

void FN(DxControl, getSurfaceNative2)(JNIEnv *env, jobject self, jobject surface, jint width, jint height)
{
	put(env, surface, newSurface(width, height));
}

void FN(DxControl, getSurfaceNative3)(JNIEnv *env, jobject self, jobject surface, jint width, jint height, jintArray pixels)
{
	Surface *s = newSurface(width, height);
	jsize length = pixels == NULL ? 0 : (*env)->GetArrayLength(env, pixels);
	if (length > s->width * s->height) length = s->width * s->height;
	if (length > 0) (*env)->GetIntArrayRegion(env, pixels, 0, length, s->pixels);
	put(env, surface, s);
}

void FN(DxControl, deleteSurfaceNative)(JNIEnv *env, jobject self, jobject surface)
{
	Surface *s = get(env, surface);
	if (s == NULL) return;
	setRef(env, &s->target, NULL);
	free(s->pixels);
	free(s);
	put(env, surface, NULL);
}

void FN(DxControl, getSpriteNative)(JNIEnv *env, jobject self, jobject sprite)
{
	Sprite *s = calloc(1, sizeof(Sprite));
	s->u1 = s->v1 = 1;
	put(env, sprite, s);
}

void FN(DxControl, deleteSpriteNative)(JNIEnv *env, jobject self, jobject sprite)
{
	Sprite *s = get(env, sprite);
	if (s == NULL) return;
	setRef(env, &s->target, NULL);
	setRef(env, &s->surface, NULL);
	free(s);
	put(env, sprite, NULL);
}

jboolean FN(DxControl, getGraphicsLost)(JNIEnv *env, jobject self) { return JNI_FALSE; }

void FN(DxControl, setTransparentRect)(JNIEnv *env, jobject self, jint left, jint top, jint right, jint bottom)
{
	Control *c = get(env, self);
	if (c != NULL) { c->clip[0] = left; c->clip[1] = top; c->clip[2] = right; c->clip[3] = bottom; }
}

void FN(DxControl, clearDisplay)(JNIEnv *env, jobject self)
{
	Control *c = get(env, self);
	if (c != NULL) fill(&c->display, 0, 0, c->display.width, c->display.height, 0);
}

void FN(DxControl, beginPainting)(JNIEnv *env, jobject self) { }
void FN(DxControl, endPainting)(JNIEnv *env, jobject self) { }
void FN(DxControl, showDisplay)(JNIEnv *env, jobject self) { Control *c = get(env, self); if (c != NULL) c->frames++; }

/* no input events */
jboolean FN(DxControl, getNextInputEvent)(JNIEnv *env, jobject self, jobject event) { return JNI_FALSE; }

/* silent audio: a sound or a music only keeps its settings */
void FN(DxControl, getSoundNative1)(JNIEnv *env, jobject self, jobject sound, jstring file, jbyteArray name, jint size) { put(env, sound, calloc(1, sizeof(Audio))); }
void FN(DxControl, getSoundNative2)(JNIEnv *env, jobject self, jobject sound, jbyteArray name, jint size) { put(env, sound, calloc(1, sizeof(Audio))); }
void FN(DxControl, deleteSoundNative)(JNIEnv *env, jobject self, jobject sound) { free(get(env, sound)); put(env, sound, NULL); }
void FN(DxControl, getMusicNative1)(JNIEnv *env, jobject self, jobject music, jstring file, jbyteArray name, jint size) { put(env, music, calloc(1, sizeof(Audio))); }
void FN(DxControl, getMusicNative2)(JNIEnv *env, jobject self, jobject music, jbyteArray name, jint size) { put(env, music, calloc(1, sizeof(Audio))); }
void FN(DxControl, deleteMusicNative)(JNIEnv *env, jobject self, jobject music) { free(get(env, music)); put(env, music, NULL); }

/* the host has no window to close and no browser to open */
void FN(DxControl, exitNative)(JNIEnv *env, jobject self, jstring file, jbyteArray name, jint size) { }
void FN(DxControl, openDocumentNative)(JNIEnv *env, jobject self, jstring file, jbyteArray name, jint size) { }

/* DxAudio (DxSound, DxMusic): a looped one goes on silently until stopped, another ends at once */

void FN(DxAudio, setLooping)(JNIEnv *env, jobject self, jboolean looping) { Audio *a = get(env, self); if (a != NULL) a->looping = looping; }
void FN(DxAudio, play)(JNIEnv *env, jobject self) { Audio *a = get(env, self); if (a != NULL) a->playing = 1; }
jboolean FN(DxAudio, isPlaying)(JNIEnv *env, jobject self) { Audio *a = get(env, self); return a != NULL && a->playing && a->looping; }
void FN(DxAudio, stop)(JNIEnv *env, jobject self) { Audio *a = get(env, self); if (a != NULL) a->playing = 0; }
void FN(DxAudio, setVolume)(JNIEnv *env, jobject self, jfloat volume) { Audio *a = get(env, self); if (a != NULL) a->volume = volume; }
