/*
 * Stand-in for the native core (libv4android, C++/Qt), which this repository lacks.
 * One plain function for each `native` method and `external fun` in src/main/java. Each records
 * its call and arguments in v4android.NativeJournal (stubs/java) and returns a plain default;
 * getActivity() hands back the current activity (QtNative.activity()), as the core does.
 * Made from the declarations in src/main/java; a new native method needs a function here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[4096]; size_t len; int args; } Call;

static void put(Call *c, const char *s) {
  size_t n = strlen(s);
  if (c->len + n >= sizeof c->text) n = sizeof c->text - c->len - 1;
  memcpy(c->text + c->len, s, n);
  c->len += n;
  c->text[c->len] = 0;
}

static void begin(Call *c, const char *name) {
  c->len = 0; c->args = 0; c->text[0] = 0;
  put(c, name);
  put(c, "(");
}

static void sep(Call *c) { if (c->args++) put(c, ", "); }

static void arg_z(JNIEnv *env, Call *c, jboolean v) { sep(c); put(c, v ? "true" : "false"); }
static void arg_i(JNIEnv *env, Call *c, jint v) { char b[32]; sep(c); snprintf(b, sizeof b, "%d", (int) v); put(c, b); }
static void arg_j(JNIEnv *env, Call *c, jlong v) { char b[32]; sep(c); snprintf(b, sizeof b, "%lld", (long long) v); put(c, b); }
static void arg_f(JNIEnv *env, Call *c, jdouble v) { char b[64]; sep(c); snprintf(b, sizeof b, "%g", v); put(c, b); }

/* Objects are written as String.valueOf(o). */
static void arg_o(JNIEnv *env, Call *c, jobject o) {
  sep(c);
  if (o == NULL) { put(c, "null"); return; }
  jclass sc = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, sc, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring s = (jstring) (*env)->CallStaticObjectMethod(env, sc, valueOf, o);
  if (s == NULL || (*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); put(c, "?"); return; }
  const char *u = (*env)->GetStringUTFChars(env, s, NULL);
  put(c, u);
  (*env)->ReleaseStringUTFChars(env, s, u);
}

static void end(JNIEnv *env, Call *c) {
  put(c, ")");
  jclass j = (*env)->FindClass(env, "v4android/NativeJournal");
  if (j == NULL) { (*env)->ExceptionClear(env); return; }
  jmethodID record = (*env)->GetStaticMethodID(env, j, "record", "(Ljava/lang/String;)V");
  (*env)->CallStaticVoidMethod(env, j, record, (*env)->NewStringUTF(env, c->text));
}

static jobject current_activity(JNIEnv *env) {
  jclass q = (*env)->FindClass(env, "org/qtproject/qt5/android/QtNative");
  if (q == NULL) { (*env)->ExceptionClear(env); return NULL; }
  jmethodID activity = (*env)->GetStaticMethodID(env, q, "activity", "()Landroid/app/Activity;");
  return (*env)->CallStaticObjectMethod(env, q, activity);
}

/* Activity? BackgroundPhotoUploadWrapper.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit BackgroundPhotoUploadWrapper.photoPrepareError(Long, String, String, Int, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_photoPrepareError(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2, jint a3, jobject a4) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.photoPrepareError");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_i(env, &c, a3);
  arg_o(env, &c, a4);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadWrapper.photoUploadError(Long, String, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_photoUploadError(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2, jobject a3) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.photoUploadError");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_o(env, &c, a3);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadWrapper.photoUploaded(Long, String, String, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_photoUploaded(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2, jobject a3, jobject a4) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.photoUploaded");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_o(env, &c, a3);
  arg_o(env, &c, a4);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadWrapper.sendBssAddPhotoSuccess(Long, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_sendBssAddPhotoSuccess(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.sendBssAddPhotoSuccess");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadWrapper.sendBssPhotoUploadError(Long, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_sendBssPhotoUploadError(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.sendBssPhotoUploadError");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadWrapper.uploadProgressChanged(Long, String, String, Int) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_BackgroundPhotoUploadWrapper_uploadProgressChanged(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2, jint a3) {
  Call c; begin(&c, "BackgroundPhotoUploadWrapper.uploadProgressChanged");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_i(env, &c, a3);
  end(env, &c);
}

/* Activity? FileKeeperUploadWrapper.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_FileKeeperUploadWrapper_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "FileKeeperUploadWrapper.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit FileKeeperUploadWrapper.uploadProgressChanged(Long, String, Int, Int) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_FileKeeperUploadWrapper_uploadProgressChanged(JNIEnv *env, jobject self, jlong a0, jobject a1, jint a2, jint a3) {
  Call c; begin(&c, "FileKeeperUploadWrapper.uploadProgressChanged");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_i(env, &c, a2);
  arg_i(env, &c, a3);
  end(env, &c);
}

/* Activity MediaPrepareWrapper.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_MediaPrepareWrapper_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "MediaPrepareWrapper.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit MediaPrepareWrapper.mediaPrepared(Long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_data_platform_MediaPrepareWrapper_mediaPrepared(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "MediaPrepareWrapper.mediaPrepared");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* Activity? BackgroundPhotoUploadStartupUseCase.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_backgroundphotoupload_domain_usecase_BackgroundPhotoUploadStartupUseCase_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "BackgroundPhotoUploadStartupUseCase.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit BackgroundPhotoUploadStartupUseCase.sendBssAddPhotoSuccess(Long, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_domain_usecase_BackgroundPhotoUploadStartupUseCase_sendBssAddPhotoSuccess(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2) {
  Call c; begin(&c, "BackgroundPhotoUploadStartupUseCase.sendBssAddPhotoSuccess");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* Unit BackgroundPhotoUploadStartupUseCase.sendBssPhotoUploadError(Long, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_backgroundphotoupload_domain_usecase_BackgroundPhotoUploadStartupUseCase_sendBssPhotoUploadError(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2) {
  Call c; begin(&c, "BackgroundPhotoUploadStartupUseCase.sendBssPhotoUploadError");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* void BleDataProvider.bleDataReceived(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_ble_BleDataProvider_bleDataReceived(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "BleDataProvider.bleDataReceived");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void CarConnectionTracker.nativeOnCarConnectionStateChanged(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_car_CarConnectionTracker_nativeOnCarConnectionStateChanged(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "CarConnectionTracker.nativeOnCarConnectionStateChanged");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void NavigationService.carAbort() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carAbort(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carAbort");
  end(env, &c);
}

/* void NavigationService.carClicked(String, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carClicked(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2) {
  Call c; begin(&c, "NavigationService.carClicked");
  arg_o(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* void NavigationService.carEnableAutoDrive() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carEnableAutoDrive(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carEnableAutoDrive");
  end(env, &c);
}

/* void NavigationService.carItemsVisible(String, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carItemsVisible(JNIEnv *env, jclass self, jobject a0, jint a1, jint a2) {
  Call c; begin(&c, "NavigationService.carItemsVisible");
  arg_o(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  end(env, &c);
}

/* int NavigationService.carMain(Service, Context) */
JNIEXPORT jint JNICALL Java_ru_selranex_car_NavigationService_carMain(JNIEnv *env, jclass self, jobject a0, jobject a1) {
  Call c; begin(&c, "NavigationService.carMain");
  arg_o(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
  return 0;
}

/* void NavigationService.carNativeCarContextChanged() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeCarContextChanged(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carNativeCarContextChanged");
  end(env, &c);
}

/* void NavigationService.carNativeConfigurationChanged() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeConfigurationChanged(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carNativeConfigurationChanged");
  end(env, &c);
}

/* void NavigationService.carNativeFling(float, float) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeFling(JNIEnv *env, jclass self, jfloat a0, jfloat a1) {
  Call c; begin(&c, "NavigationService.carNativeFling");
  arg_f(env, &c, a0);
  arg_f(env, &c, a1);
  end(env, &c);
}

/* void NavigationService.carNativePhoneNotificationButtonClicked(String) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativePhoneNotificationButtonClicked(JNIEnv *env, jclass self, jobject a0) {
  Call c; begin(&c, "NavigationService.carNativePhoneNotificationButtonClicked");
  arg_o(env, &c, a0);
  end(env, &c);
}

/* void NavigationService.carNativeScale(float, float, float) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeScale(JNIEnv *env, jclass self, jfloat a0, jfloat a1, jfloat a2) {
  Call c; begin(&c, "NavigationService.carNativeScale");
  arg_f(env, &c, a0);
  arg_f(env, &c, a1);
  arg_f(env, &c, a2);
  end(env, &c);
}

/* void NavigationService.carNativeScroll(float, float) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeScroll(JNIEnv *env, jclass self, jfloat a0, jfloat a1) {
  Call c; begin(&c, "NavigationService.carNativeScroll");
  arg_f(env, &c, a0);
  arg_f(env, &c, a1);
  end(env, &c);
}

/* void NavigationService.carNativeSetDarkMode(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeSetDarkMode(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "NavigationService.carNativeSetDarkMode");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void NavigationService.carNativeSetIntent(String) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeSetIntent(JNIEnv *env, jclass self, jobject a0) {
  Call c; begin(&c, "NavigationService.carNativeSetIntent");
  arg_o(env, &c, a0);
  end(env, &c);
}

/* void NavigationService.carNativeSetStableArea(int, int, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeSetStableArea(JNIEnv *env, jclass self, jint a0, jint a1, jint a2, jint a3) {
  Call c; begin(&c, "NavigationService.carNativeSetStableArea");
  arg_i(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  arg_i(env, &c, a3);
  end(env, &c);
}

/* void NavigationService.carNativeSetSurface(boolean, int, int, float) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeSetSurface(JNIEnv *env, jclass self, jboolean a0, jint a1, jint a2, jfloat a3) {
  Call c; begin(&c, "NavigationService.carNativeSetSurface");
  arg_z(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  arg_f(env, &c, a3);
  end(env, &c);
}

/* void NavigationService.carNativeSetVisibleArea(int, int, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeSetVisibleArea(JNIEnv *env, jclass self, jint a0, jint a1, jint a2, jint a3) {
  Call c; begin(&c, "NavigationService.carNativeSetVisibleArea");
  arg_i(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  arg_i(env, &c, a3);
  end(env, &c);
}

/* void NavigationService.carNativeStateChanged() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeStateChanged(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carNativeStateChanged");
  end(env, &c);
}

/* void NavigationService.carNativeTestFunc() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNativeTestFunc(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carNativeTestFunc");
  end(env, &c);
}

/* void NavigationService.carNavigationStoppedByOtherApp() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carNavigationStoppedByOtherApp(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carNavigationStoppedByOtherApp");
  end(env, &c);
}

/* void NavigationService.carPermissionsGranted(int, String) */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carPermissionsGranted(JNIEnv *env, jclass self, jint a0, jobject a1) {
  Call c; begin(&c, "NavigationService.carPermissionsGranted");
  arg_i(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void NavigationService.carShouldCheckNetworkState() */
JNIEXPORT void JNICALL Java_ru_selranex_car_NavigationService_carShouldCheckNetworkState(JNIEnv *env, jclass self) {
  Call c; begin(&c, "NavigationService.carShouldCheckNetworkState");
  end(env, &c);
}

/* void GrymMobileActivity.externalOpenCommandReceived(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_externalOpenCommandReceived(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.externalOpenCommandReceived");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAndroidWebViewClosed(long, int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAndroidWebViewClosed(JNIEnv *env, jclass self, jlong a0, jint a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeAndroidWebViewClosed");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAnimatedWindowInsetsChanged(int, int, int, int, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAnimatedWindowInsetsChanged(JNIEnv *env, jclass self, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) {
  Call c; begin(&c, "GrymMobileActivity.nativeAnimatedWindowInsetsChanged");
  arg_i(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  arg_i(env, &c, a3);
  arg_i(env, &c, a4);
  arg_i(env, &c, a5);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAnimatedWindowInsetsEnd() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAnimatedWindowInsetsEnd(JNIEnv *env, jclass self) {
  Call c; begin(&c, "GrymMobileActivity.nativeAnimatedWindowInsetsEnd");
  end(env, &c);
}

/* void GrymMobileActivity.nativeAnimatedWindowInsetsStart() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAnimatedWindowInsetsStart(JNIEnv *env, jclass self) {
  Call c; begin(&c, "GrymMobileActivity.nativeAnimatedWindowInsetsStart");
  end(env, &c);
}

/* void GrymMobileActivity.nativeAuthenticationCancel(int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAuthenticationCancel(JNIEnv *env, jclass self, jint a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeAuthenticationCancel");
  arg_i(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAuthenticationError(int, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAuthenticationError(JNIEnv *env, jclass self, jint a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeAuthenticationError");
  arg_i(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAuthenticationRestore(int, String, String, String, String, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAuthenticationRestore(JNIEnv *env, jclass self, jint a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {
  Call c; begin(&c, "GrymMobileActivity.nativeAuthenticationRestore");
  arg_i(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_o(env, &c, a3);
  arg_o(env, &c, a4);
  arg_o(env, &c, a5);
  arg_o(env, &c, a6);
  end(env, &c);
}

/* void GrymMobileActivity.nativeAuthenticationSuccess(int, String, String, String, String, String, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeAuthenticationSuccess(JNIEnv *env, jclass self, jint a0, jobject a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6) {
  Call c; begin(&c, "GrymMobileActivity.nativeAuthenticationSuccess");
  arg_i(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_o(env, &c, a3);
  arg_o(env, &c, a4);
  arg_o(env, &c, a5);
  arg_o(env, &c, a6);
  end(env, &c);
}

/* void GrymMobileActivity.nativeBluetoothConnectedChanged(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeBluetoothConnectedChanged(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeBluetoothConnectedChanged");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeCalendarDateSelected(long, long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeCalendarDateSelected(JNIEnv *env, jclass self, jlong a0, jlong a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeCalendarDateSelected");
  arg_j(env, &c, a0);
  arg_j(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeCheckNetworkState() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeCheckNetworkState(JNIEnv *env, jclass self) {
  Call c; begin(&c, "GrymMobileActivity.nativeCheckNetworkState");
  end(env, &c);
}

/* void GrymMobileActivity.nativeImageCaptureRecieved(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeImageCaptureRecieved(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeImageCaptureRecieved");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeImageFilesRecieved(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeImageFilesRecieved(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeImageFilesRecieved");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeNotificationButtonCallback(String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeNotificationButtonCallback(JNIEnv *env, jclass self, jobject a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeNotificationButtonCallback");
  arg_o(env, &c, a0);
  end(env, &c);
}

/* String GrymMobileActivity.nativeOnSaveInstanceState(long) */
JNIEXPORT jobject JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeOnSaveInstanceState(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeOnSaveInstanceState");
  arg_j(env, &c, a0);
  end(env, &c);
  return NULL;
}

/* void GrymMobileActivity.nativePermissionRequestCallback(int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativePermissionRequestCallback(JNIEnv *env, jclass self, jint a0) {
  Call c; begin(&c, "GrymMobileActivity.nativePermissionRequestCallback");
  arg_i(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativePictureInPictureModeChanged(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativePictureInPictureModeChanged(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "GrymMobileActivity.nativePictureInPictureModeChanged");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* boolean GrymMobileActivity.nativeProcessInAppNotification(long, String) */
JNIEXPORT jboolean JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeProcessInAppNotification(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeProcessInAppNotification");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
  return 0;
}

/* void GrymMobileActivity.nativePushTokenUpdated(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativePushTokenUpdated(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.nativePushTokenUpdated");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeRecentImageFilesRecieved(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeRecentImageFilesRecieved(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeRecentImageFilesRecieved");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeReferralChanged(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeReferralChanged(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeReferralChanged");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeScreenCaptured(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeScreenCaptured(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeScreenCaptured");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeScreenPressed(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeScreenPressed(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeScreenPressed");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeSendPictureInPictureModeCloseReason(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeSendPictureInPictureModeCloseReason(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeSendPictureInPictureModeCloseReason");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeSmsCodeRetrieveResult(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeSmsCodeRetrieveResult(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeSmsCodeRetrieveResult");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeStartAutoUpdate(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeStartAutoUpdate(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "GrymMobileActivity.nativeStartAutoUpdate");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMobileActivity.nativeStopApplication() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeStopApplication(JNIEnv *env, jclass self) {
  Call c; begin(&c, "GrymMobileActivity.nativeStopApplication");
  end(env, &c);
}

/* void GrymMobileActivity.nativeTrimMemory(long, int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeTrimMemory(JNIEnv *env, jclass self, jlong a0, jint a1) {
  Call c; begin(&c, "GrymMobileActivity.nativeTrimMemory");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  end(env, &c);
}

/* void GrymMobileActivity.nativeUserLeaveHint() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeUserLeaveHint(JNIEnv *env, jclass self) {
  Call c; begin(&c, "GrymMobileActivity.nativeUserLeaveHint");
  end(env, &c);
}

/* void GrymMobileActivity.nativeVoiceRecognitionResult(long, int, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeVoiceRecognitionResult(JNIEnv *env, jclass self, jlong a0, jint a1, jobject a2) {
  Call c; begin(&c, "GrymMobileActivity.nativeVoiceRecognitionResult");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
}

/* void GrymMobileActivity.nativeWatchConnectionUpdate(long, String, boolean, boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeWatchConnectionUpdate(JNIEnv *env, jclass self, jlong a0, jobject a1, jboolean a2, jboolean a3) {
  Call c; begin(&c, "GrymMobileActivity.nativeWatchConnectionUpdate");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_z(env, &c, a2);
  arg_z(env, &c, a3);
  end(env, &c);
}

/* void GrymMobileActivity.nativeWindowInsetsChanged(int, int, int, int, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_GrymMobileActivity_nativeWindowInsetsChanged(JNIEnv *env, jclass self, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5) {
  Call c; begin(&c, "GrymMobileActivity.nativeWindowInsetsChanged");
  arg_i(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  arg_i(env, &c, a3);
  arg_i(env, &c, a4);
  arg_i(env, &c, a5);
  end(env, &c);
}

/* void MapSurfaceView.setActive(boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_MapSurfaceView_setActive(JNIEnv *env, jclass self, jboolean a0) {
  Call c; begin(&c, "MapSurfaceView.setActive");
  arg_z(env, &c, a0);
  end(env, &c);
}

/* void MapSurfaceView.setSurface(Surface, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_MapSurfaceView_setSurface(JNIEnv *env, jclass self, jobject a0, jint a1, jint a2) {
  Call c; begin(&c, "MapSurfaceView.setSurface");
  arg_o(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  end(env, &c);
}

/* boolean ThemeManager.nativeIsDayTime(float, float) */
JNIEXPORT jboolean JNICALL Java_ru_selranex_dgismobile_ThemeManager_nativeIsDayTime(JNIEnv *env, jclass self, jfloat a0, jfloat a1) {
  Call c; begin(&c, "ThemeManager.nativeIsDayTime");
  arg_f(env, &c, a0);
  arg_f(env, &c, a1);
  end(env, &c);
  return 0;
}

/* Activity ThemeProvider.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_dgismobile_ThemeProvider_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "ThemeProvider.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void ThemeProvider.nativeDarkThemeEnabledChanged(long, boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_ThemeProvider_nativeDarkThemeEnabledChanged(JNIEnv *env, jobject self, jlong a0, jboolean a1) {
  Call c; begin(&c, "ThemeProvider.nativeDarkThemeEnabledChanged");
  arg_j(env, &c, a0);
  arg_z(env, &c, a1);
  end(env, &c);
}

/* void UpdateNotification.cancelCallback(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_UpdateNotification_cancelCallback(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "UpdateNotification.cancelCallback");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void UpdateNotification.clickCallback(long) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_UpdateNotification_clickCallback(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "UpdateNotification.clickCallback");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void UpdateService.shouldCheckNetworkState() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_UpdateService_shouldCheckNetworkState(JNIEnv *env, jclass self) {
  Call c; begin(&c, "UpdateService.shouldCheckNetworkState");
  end(env, &c);
}

/* void UpdateService.updaterAbort() */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_UpdateService_updaterAbort(JNIEnv *env, jclass self) {
  Call c; begin(&c, "UpdateService.updaterAbort");
  end(env, &c);
}

/* int UpdateService.updaterMain(Service, Context, String) */
JNIEXPORT jint JNICALL Java_ru_selranex_dgismobile_UpdateService_updaterMain(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2) {
  Call c; begin(&c, "UpdateService.updaterMain");
  arg_o(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  end(env, &c);
  return 0;
}

/* void UpdateServiceBackgroundWorkReceiver.nativeClickCallback(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_dgismobile_UpdateServiceBackgroundWorkReceiver_nativeClickCallback(JNIEnv *env, jclass self, jlong a0, jobject a1) {
  Call c; begin(&c, "UpdateServiceBackgroundWorkReceiver.nativeClickCallback");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* Activity? BssTechEventsWrapper.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_friendsonmap_data_platform_BssTechEventsWrapper_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "BssTechEventsWrapper.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit BssTechEventsWrapper.sendBssTechEvent(Long, String, String, Int, Long) */
JNIEXPORT void JNICALL Java_ru_selranex_friendsonmap_data_platform_BssTechEventsWrapper_sendBssTechEvent(JNIEnv *env, jobject self, jlong a0, jobject a1, jobject a2, jint a3, jlong a4) {
  Call c; begin(&c, "BssTechEventsWrapper.sendBssTechEvent");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_o(env, &c, a2);
  arg_i(env, &c, a3);
  arg_j(env, &c, a4);
  end(env, &c);
}

/* Unit WsLocationPushWrapper.infoRequestReceived(Long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_friendsonmap_data_platform_WsLocationPushWrapper_infoRequestReceived(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "WsLocationPushWrapper.infoRequestReceived");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* Activity WebViewFragmentManager.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_geopay_WebViewFragmentManager_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "WebViewFragmentManager.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void WebViewFragmentManager.webViewFragmentClosed(long) */
JNIEXPORT void JNICALL Java_ru_selranex_geopay_WebViewFragmentManager_webViewFragmentClosed(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "WebViewFragmentManager.webViewFragmentClosed");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void WebViewFragmentManager.webViewFragmentError(long) */
JNIEXPORT void JNICALL Java_ru_selranex_geopay_WebViewFragmentManager_webViewFragmentError(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "WebViewFragmentManager.webViewFragmentError");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void WebViewFragmentManager.webViewFragmentRetry(long) */
JNIEXPORT void JNICALL Java_ru_selranex_geopay_WebViewFragmentManager_webViewFragmentRetry(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "WebViewFragmentManager.webViewFragmentRetry");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void WebViewFragmentManager.webViewFragmentShown(long) */
JNIEXPORT void JNICALL Java_ru_selranex_geopay_WebViewFragmentManager_webViewFragmentShown(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "WebViewFragmentManager.webViewFragmentShown");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* Activity HmsLocationProvider.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_hms_HmsLocationProvider_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "HmsLocationProvider.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void HmsLocationProvider.huaweiApiClientLocation(long, Location, boolean, long) */
JNIEXPORT void JNICALL Java_ru_selranex_hms_HmsLocationProvider_huaweiApiClientLocation(JNIEnv *env, jobject self, jlong a0, jobject a1, jboolean a2, jlong a3) {
  Call c; begin(&c, "HmsLocationProvider.huaweiApiClientLocation");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_z(env, &c, a2);
  arg_j(env, &c, a3);
  end(env, &c);
}

/* void HmsLocationProvider.huaweiApiClientLocationAvailable(long, boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_hms_HmsLocationProvider_huaweiApiClientLocationAvailable(JNIEnv *env, jobject self, jlong a0, jboolean a1) {
  Call c; begin(&c, "HmsLocationProvider.huaweiApiClientLocationAvailable");
  arg_j(env, &c, a0);
  arg_z(env, &c, a1);
  end(env, &c);
}

/* void HmsLocationProvider.huaweiApiClientStatus(long, int) */
JNIEXPORT void JNICALL Java_ru_selranex_hms_HmsLocationProvider_huaweiApiClientStatus(JNIEnv *env, jobject self, jlong a0, jint a1) {
  Call c; begin(&c, "HmsLocationProvider.huaweiApiClientStatus");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  end(env, &c);
}

/* Activity? MessengerMediaUploadWrapper.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_messenger_data_platform_MessengerMediaUploadWrapper_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "MessengerMediaUploadWrapper.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* Unit MessengerMediaUploadWrapper.mediaUploadError(Long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_messenger_data_platform_MessengerMediaUploadWrapper_mediaUploadError(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "MessengerMediaUploadWrapper.mediaUploadError");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* Unit MessengerMediaUploadWrapper.mediaUploadProgressChanged(Long, String, Int) */
JNIEXPORT void JNICALL Java_ru_selranex_messenger_data_platform_MessengerMediaUploadWrapper_mediaUploadProgressChanged(JNIEnv *env, jobject self, jlong a0, jobject a1, jint a2) {
  Call c; begin(&c, "MessengerMediaUploadWrapper.mediaUploadProgressChanged");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_i(env, &c, a2);
  end(env, &c);
}

/* Unit MessengerMediaUploadWrapper.mediaUploaded(Long, String, Long) */
JNIEXPORT void JNICALL Java_ru_selranex_messenger_data_platform_MessengerMediaUploadWrapper_mediaUploaded(JNIEnv *env, jobject self, jlong a0, jobject a1, jlong a2) {
  Call c; begin(&c, "MessengerMediaUploadWrapper.mediaUploaded");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  arg_j(env, &c, a2);
  end(env, &c);
}

/* Activity OtelloSmartAppManager.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_otellosmartapp_OtelloSmartAppManager_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "OtelloSmartAppManager.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void OtelloSmartAppManager.otelloLogInRequested(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_otellosmartapp_OtelloSmartAppManager_otelloLogInRequested(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "OtelloSmartAppManager.otelloLogInRequested");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void OtelloSmartAppManager.otelloSmartAppClosed(long) */
JNIEXPORT void JNICALL Java_ru_selranex_otellosmartapp_OtelloSmartAppManager_otelloSmartAppClosed(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "OtelloSmartAppManager.otelloSmartAppClosed");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void ParkingPaymentFragmentManager.closed(long) */
JNIEXPORT void JNICALL Java_ru_selranex_parking_ParkingPaymentFragmentManager_closed(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "ParkingPaymentFragmentManager.closed");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void ParkingPaymentFragmentManager.error(long) */
JNIEXPORT void JNICALL Java_ru_selranex_parking_ParkingPaymentFragmentManager_error(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "ParkingPaymentFragmentManager.error");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* Activity ParkingPaymentFragmentManager.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_parking_ParkingPaymentFragmentManager_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "ParkingPaymentFragmentManager.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void ParkingPaymentFragmentManager.shown(long) */
JNIEXPORT void JNICALL Java_ru_selranex_parking_ParkingPaymentFragmentManager_shown(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "ParkingPaymentFragmentManager.shown");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void ParkingPaymentFragmentManager.success(long) */
JNIEXPORT void JNICALL Java_ru_selranex_parking_ParkingPaymentFragmentManager_success(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "ParkingPaymentFragmentManager.success");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* Activity GrymMediaPlayer.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "GrymMediaPlayer.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void GrymMediaPlayer.nativeOnFrameAvailable(long) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnFrameAvailable(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnFrameAvailable");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnLoadingChanged(long, boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnLoadingChanged(JNIEnv *env, jobject self, jlong a0, jboolean a1) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnLoadingChanged");
  arg_j(env, &c, a0);
  arg_z(env, &c, a1);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnPlaybackErrorChanged(long, int) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnPlaybackErrorChanged(JNIEnv *env, jobject self, jlong a0, jint a1) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnPlaybackErrorChanged");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnPlaybackStateChanged(long, int) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnPlaybackStateChanged(JNIEnv *env, jobject self, jlong a0, jint a1) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnPlaybackStateChanged");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnPlayingChanged(long, boolean) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnPlayingChanged(JNIEnv *env, jobject self, jlong a0, jboolean a1) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnPlayingChanged");
  arg_j(env, &c, a0);
  arg_z(env, &c, a1);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnTimelineChanged(long, long, long) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnTimelineChanged(JNIEnv *env, jobject self, jlong a0, jlong a1, jlong a2) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnTimelineChanged");
  arg_j(env, &c, a0);
  arg_j(env, &c, a1);
  arg_j(env, &c, a2);
  end(env, &c);
}

/* void GrymMediaPlayer.nativeOnVideoSizeChanged(long, int, int) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_GrymMediaPlayer_nativeOnVideoSizeChanged(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2) {
  Call c; begin(&c, "GrymMediaPlayer.nativeOnVideoSizeChanged");
  arg_j(env, &c, a0);
  arg_i(env, &c, a1);
  arg_i(env, &c, a2);
  end(env, &c);
}

/* void SurfaceTextureOnFrameAvailableListener.frameAvailable(long) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_SurfaceTextureOnFrameAvailableListener_frameAvailable(JNIEnv *env, jclass self, jlong a0) {
  Call c; begin(&c, "SurfaceTextureOnFrameAvailableListener.frameAvailable");
  arg_j(env, &c, a0);
  end(env, &c);
}

/* void WearableProjectionMap.nativeMapEnabledChanged() */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_WearableProjectionMap_nativeMapEnabledChanged(JNIEnv *env, jclass self) {
  Call c; begin(&c, "WearableProjectionMap.nativeMapEnabledChanged");
  end(env, &c);
}

/* void WearableProjectionMap.nativeSetWatchAzimuth(float) */
JNIEXPORT void JNICALL Java_ru_selranex_qsdk_WearableProjectionMap_nativeSetWatchAzimuth(JNIEnv *env, jclass self, jfloat a0) {
  Call c; begin(&c, "WearableProjectionMap.nativeSetWatchAzimuth");
  arg_f(env, &c, a0);
  end(env, &c);
}

/* Activity WebCanvasManager.getActivity() */
JNIEXPORT jobject JNICALL Java_ru_selranex_webcanvas_WebCanvasManager_getActivity(JNIEnv *env, jobject self) {
  Call c; begin(&c, "WebCanvasManager.getActivity");
  end(env, &c);
  return current_activity(env);
}

/* void WebCanvasManager.sendBssAction(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_webcanvas_WebCanvasManager_sendBssAction(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "WebCanvasManager.sendBssAction");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void WebCanvasManager.sendBssScreen(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_webcanvas_WebCanvasManager_sendBssScreen(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "WebCanvasManager.sendBssScreen");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void WebCanvasManager.sendBssView(long, String) */
JNIEXPORT void JNICALL Java_ru_selranex_webcanvas_WebCanvasManager_sendBssView(JNIEnv *env, jobject self, jlong a0, jobject a1) {
  Call c; begin(&c, "WebCanvasManager.sendBssView");
  arg_j(env, &c, a0);
  arg_o(env, &c, a1);
  end(env, &c);
}

/* void WebCanvasManager.webCanvasClosed(long) */
JNIEXPORT void JNICALL Java_ru_selranex_webcanvas_WebCanvasManager_webCanvasClosed(JNIEnv *env, jobject self, jlong a0) {
  Call c; begin(&c, "WebCanvasManager.webCanvasClosed");
  arg_j(env, &c, a0);
  end(env, &c);
}

