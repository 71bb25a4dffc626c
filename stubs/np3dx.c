/*
 * Stand-in for the native renderer library NP3DX, which can't be had here. It draws nothing and
 * does no real 3D: each native of soltara.Glue prints one line through System.out with its name
 * and arguments, keeps plain state (camera, object size, scale and flags, file, objects,
 * properties, document base) so that what is read back is what was set or moved, and queues the
 * event strings that TDXPlayer.parseEvent reads. Settings (environment variables):
 *   NP3DX_VERSION  the version GetVersion answers, default 2.0.0.2
 *   NP3DX_EVENTS   a file whose lines stand in for what a user does in the renderer's window
 *                  (ON_CLICK/name, ON_KEYDOWN/a,b, ON_KEYUP/a,b, ON_LINK/url,target), handed out
 *                  after the scene has loaded
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name, ...) JNIEXPORT ret JNICALL Java_soltara_Glue_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define QUEUE 64

static float cam[6];		/* position x,y,z, rotation x,y,z */
static float size[3] = {1, 1, 1}, scale[3] = {1, 1, 1};
static jboolean collision, locked;
static char file[256], docBase[256], props[16][2][256];
static int objects;
static char queue[QUEUE][256];
static int head, count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[512] = "NP3DX ";
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line + 6, sizeof line - 6, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static const char *utf(JNIEnv *env, jstring s, char *buf)
{
	if(!s) return strcpy(buf, "");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, 256, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

static void post(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	pthread_mutex_lock(&lock);
	if(count < QUEUE){
		vsnprintf(queue[(head + count++) % QUEUE], 256, fmt, ap);
	}
	pthread_mutex_unlock(&lock);
	va_end(ap);
}

static void cameraMoved(void)
{
	post("ON_CAMERAMOVE/%g,%g,%g,%g,%g,%g", cam[0], cam[1], cam[2], cam[3], cam[4], cam[5]);
}

static jstring text(JNIEnv *env, float v[3])
{
	char buf[96];
	snprintf(buf, sizeof buf, "%g,%g,%g", v[0], v[1], v[2]);
	return (*env)->NewStringUTF(env, buf);
}

/* Natives that the stand-in only reports. */
#define LOG(name) FN(void, name) { say(env, #name); }
#define LOG_I(name) FN(void, name, jint a) { say(env, #name " %d", a); }
#define LOG_II(name) FN(void, name, jint a, jint b) { say(env, #name " %d %d", a, b); }
#define LOG_III(name) FN(void, name, jint x, jint y, jint z) { say(env, #name " %d %d %d", x, y, z); }
#define LOG_F(name) FN(void, name, jfloat a) { say(env, #name " %g", a); }
#define LOG_Z(name) FN(void, name, jboolean a) { say(env, #name " %s", a ? "true" : "false"); }
#define LOG_SS(name) FN(void, name, jstring a, jstring b) { char s[256], t[256]; say(env, #name " %s %s", utf(env, a, s), utf(env, b, t)); }
#define LOG_SIII(name) FN(void, name, jstring a, jint r, jint g, jint b) { char s[256]; say(env, #name " %s %d %d %d", utf(env, a, s), r, g, b); }
/* Camera readers and setters of three values; then is done after the values are set. */
#define CAMERA(name, i) FN(jfloat, name) { say(env, #name); return cam[i]; }
#define SET3(name, v, then) FN(void, name, jfloat x, jfloat y, jfloat z) { say(env, #name " %g %g %g", x, y, z); (v)[0] = x; (v)[1] = y; (v)[2] = z; then }
#define FLAG(get, set, v) FN(jboolean, get) { say(env, #get); return v; } FN(void, set, jboolean a) { say(env, #set " %s", a ? "true" : "false"); v = a; }

LOG(Print) LOG(Play) LOG(Stop) LOG(Pause) LOG(ZoomIn) LOG(ZoomOut) LOG(ZoomDefault)
LOG(Redraw) LOG(DrawScene) LOG(DeselectObject) LOG(Capture)
LOG_I(SetEnvMapping) LOG_I(WalkThroughMode) LOG_I(TranslationMode) LOG_I(NavigationMode)
LOG_I(SetCameraMode) LOG_I(SetTopView) LOG_I(SetAntiAliasing)
LOG_II(DrawBox) LOG_II(PlayAnimationFrame)
LOG_III(SetMoveAxis) LOG_III(SetRotationAxis)
LOG_F(ProjectionAngle) LOG_F(ProjectionDistance) LOG_F(SetRotationIncrement) LOG_F(Speed)
LOG_Z(SetBoundingBox)
LOG_SS(SetObjectTexture) LOG_SS(SetAttributeTexture)
LOG_SIII(SetObjectColor) LOG_SIII(SetAttributeColor)
CAMERA(CameraPositionX, 0) CAMERA(CameraPositionY, 1) CAMERA(CameraPositionZ, 2)
CAMERA(CameraRotationX, 3) CAMERA(CameraRotationY, 4) CAMERA(CameraRotationZ, 5)
SET3(SetObjectSize, size, ) SET3(SetObjectScale, scale, )
SET3(SetCameraPosition, cam, cameraMoved();) SET3(SetCameraRotation, cam + 3, cameraMoved();)
FLAG(GetObjectCollision, SetObjectCollision, collision) FLAG(GetObjectLock, SetObjectLock, locked)

FN(void, TurnObject, jfloat x, jfloat y, jfloat z) { say(env, "TurnObject %g %g %g", x, y, z); }

FN(void, MoveCamera, jfloat x, jfloat y, jfloat z)
{
	say(env, "MoveCamera %g %g %g", x, y, z);
	cam[0] += x; cam[1] += y; cam[2] += z;
	cameraMoved();
}

/* Moves along the heading, which is the rotation about y in degrees. */
FN(void, GoForward, jfloat dist)
{
	say(env, "GoForward %g", dist);
	cam[0] += dist * sin(cam[4] * M_PI / 180);
	cam[2] += dist * cos(cam[4] * M_PI / 180);
	cameraMoved();
}

FN(void, TurnLeftRight, jfloat ang)
{
	say(env, "TurnLeftRight %g", ang);
	cam[4] += ang;
	cameraMoved();
}

FN(void, RotateCameraView, jfloat ang)
{
	say(env, "RotateCameraView %g", ang);
	cam[5] += ang;
	cameraMoved();
}

FN(void, SetCameraHeight, jfloat height)
{
	say(env, "SetCameraHeight %g", height);
	cam[1] = height;
	cameraMoved();
}

FN(void, Straighten)
{
	say(env, "Straighten");
	cam[3] = cam[5] = 0;
	cameraMoved();
}

FN(void, Home)
{
	say(env, "Home");
	memset(cam, 0, sizeof cam);
	cameraMoved();
}

FN(void, load, jstring name, jint x, jint y)
{
	char line[256];
	say(env, "load %s %d %d", utf(env, name, file), x, y);
	objects = 1;
	post("ON_LOAD/");
	const char *events = getenv("NP3DX_EVENTS");
	FILE *f = events ? fopen(events, "r") : NULL;
	while(f && fgets(line, sizeof line, f)){
		line[strcspn(line, "\r\n")] = 0;
		post("%s", line);
	}
	if(f) fclose(f);
}

FN(void, unload)
{
	say(env, "unload");
	file[0] = 0;
	objects = 0;
	pthread_mutex_lock(&lock);
	count = 0;
	pthread_mutex_unlock(&lock);
}

FN(void, Add3DX, jstring name, jint x, jint y)
{
	char s[256];
	say(env, "Add3DX %s %d %d", utf(env, name, s), x, y);
	objects++;
}

FN(void, AddObject, jstring name)
{
	char s[256];
	say(env, "AddObject %s", utf(env, name, s));
	objects++;
}

FN(void, DeleteObject)
{
	say(env, "DeleteObject");
	if(objects > 0) objects--;
}

FN(void, PlayAnimationGroup, jint ag)
{
	say(env, "PlayAnimationGroup %d", ag);
	post("ON_ANIMATIONGROUPEND/%d", ag);
}

FN(void, SetDocumentBase, jstring base)
{
	say(env, "SetDocumentBase %s", utf(env, base, docBase));
}

FN(void, SetProperty, jstring name, jstring value)
{
	char n[256], v[256];
	int i = 0;
	say(env, "SetProperty %s %s", utf(env, name, n), utf(env, value, v));
	while(i < 15 && props[i][0][0] && strcmp(props[i][0], n)) i++;
	snprintf(props[i][0], 256, "%s", n);
	snprintf(props[i][1], 256, "%s", v);
}

FN(jstring, GetSceneInfo)
{
	char info[10240];
	int n = snprintf(info, sizeof info, "file=%s objects=%d camera=%g,%g,%g,%g,%g,%g base=%s properties=",
		file, objects, cam[0], cam[1], cam[2], cam[3], cam[4], cam[5], docBase);
	for(int i = 0; i < 16 && props[i][0][0]; i++){
		n += snprintf(info + n, sizeof info - n, "%s%s:%s", i ? "," : "", props[i][0], props[i][1]);
	}
	say(env, "GetSceneInfo");
	return (*env)->NewStringUTF(env, info);
}

FN(jstring, GetVersion)
{
	const char *version = getenv("NP3DX_VERSION");
	say(env, "GetVersion");
	return (*env)->NewStringUTF(env, version ? version : "2.0.0.2");
}

FN(jstring, GetObjectSize) { say(env, "GetObjectSize"); return text(env, size); }

FN(jstring, GetObjectScale) { say(env, "GetObjectScale"); return text(env, scale); }

/* Polled every 30 ms, so only a call that hands out an event is printed. */
FN(jstring, GetEvent)
{
	char evt[256];
	pthread_mutex_lock(&lock);
	int has = count > 0;
	if(has){
		strcpy(evt, queue[head]);
		head = (head + 1) % QUEUE;
		count--;
	}
	pthread_mutex_unlock(&lock);
	if(!has) return NULL;
	say(env, "GetEvent %s", evt);
	return (*env)->NewStringUTF(env, evt);
}
