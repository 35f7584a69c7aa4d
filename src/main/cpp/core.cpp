// The library's shared state: the clock, preferences, demo mode, and the ids that each Java
// class's nativeInit caches for the callbacks into Java.
#include "engine.h"

#include <chrono>

namespace ds {

Prefs prefs;
bool demoMode = false;
std::recursive_mutex lock;
JavaIds ids;

int64_t ClockMs() {
  using namespace std::chrono;
  return duration_cast<milliseconds>(steady_clock::now().time_since_epoch()).count();
}

jclass GlobalClass(JNIEnv* env, const char* name) {
  jclass local = env->FindClass(name);
  jclass global = static_cast<jclass>(env->NewGlobalRef(local));
  env->DeleteLocalRef(local);
  return global;
}

}  // namespace ds

using namespace ds;

#define PKG "com/braranex/dynoscan/common/"

JNIFN(jlong, OSAL, ClockInTicks)(JNIEnv*, jclass) { return ClockMs(); }

JNIFN(void, OSAL, nativeInit)(JNIEnv* env, jclass cls) {
  ids.osal = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.osalSend = env->GetStaticMethodID(cls, "Send", "([BI)I");
  ids.osalRecv = env->GetStaticMethodID(cls, "Recv", "([BII)I");
  ids.osalRecvFlush = env->GetStaticMethodID(cls, "RecvFlush", "(I)V");
}

JNIFN(void, DataSourceType, nativeInit)(JNIEnv* env, jclass cls) {
  ids.dataSourceType = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.dataSourceTypeGetCode = env->GetMethodID(cls, "getCode", "()I");
  static const char* names[] = {"OBD_PID", "ANALOG_IN", "DIGITAL_IN", "DERIVED_VALUE", "FORMULA",
                                "GPS", "GPS_POSITION", "LOCAL_DATA", "ACCELERATION"};
  for (int i = 0; i < 9; i++) {
    jfieldID f = env->GetStaticFieldID(cls, names[i], "L" PKG "DataSourceType;");
    ids.dataSourceTypes[i] = env->NewGlobalRef(env->GetStaticObjectField(cls, f));
  }
}

JNIFN(void, DataSource, nativeInit)(JNIEnv* env, jclass cls) {
  ids.dataSource = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.dataSourceInit = env->GetMethodID(cls, "<init>", "(L" PKG "DataSourceType;BII)V");
  ids.dsType = env->GetFieldID(cls, "type", "L" PKG "DataSourceType;");
  ids.dsMode = env->GetFieldID(cls, "mode", "B");
  ids.dsId = env->GetFieldID(cls, "id", "I");
  ids.dsSubId = env->GetFieldID(cls, "subId", "I");
}

static void InitLogData(JNIEnv* env) {
  jclass logData = env->FindClass(PKG "LogData");
  ids.logRecvTime = env->GetFieldID(logData, "recvTime", "J");
  ids.logDataSource = env->GetFieldID(logData, "dataSource", "L" PKG "DataSource;");
  env->DeleteLocalRef(logData);
}

JNIFN(void, LiveData, nativeInit)(JNIEnv* env, jclass cls) {
  InitLogData(env);
  ids.liveData = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.liveDataInit = env->GetMethodID(cls, "<init>", "()V");
  ids.ldValueStr = env->GetFieldID(cls, "valueStr", "Ljava/lang/String;");
  ids.ldValueFloat = env->GetFieldID(cls, "valueFloat", "F");
  ids.ldMetric = env->GetFieldID(cls, "metric", "Z");
}

JNIFN(void, DtcPid, nativeInit)(JNIEnv* env, jclass cls) {
  InitLogData(env);
  ids.dtcPid = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.dtcPidInit = env->GetMethodID(cls, "<init>", "()V");
  ids.dtcCausedMil = env->GetFieldID(cls, "dtcCausedMil", "Z");
  ids.dtcText = env->GetFieldID(cls, "dtc", "Ljava/lang/String;");
  ids.dtcEcuAddr = env->GetFieldID(cls, "ecuAddr", "I");
}

// Looking up a member initializes a class, which runs its nativeInit.
static void Initialize(JNIEnv* env, const char* name) {
  jclass cls = env->FindClass(name);
  env->GetMethodID(cls, "hashCode", "()I");
  env->DeleteLocalRef(cls);
}

// The values that SampleData hands on are made of these classes.
JNIFN(void, LiveDataManager, nativeInit)(JNIEnv* env, jclass cls) {
  for (const char* name : {PKG "DataSourceType", PKG "DataSource", PKG "LiveData", PKG "DtcPid"}) {
    Initialize(env, name);
  }
  ids.liveDataManager = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.parsedLiveData = env->GetStaticMethodID(cls, "ParsedLiveData", "(L" PKG "LiveData;)V");
}

JNIFN(void, OBDInterface, nativeInit)(JNIEnv* env, jclass cls) {
  ids.obdInterface = static_cast<jclass>(env->NewGlobalRef(cls));
  ids.parsedData = env->GetStaticMethodID(cls, "ParsedData", "(L" PKG "DtcPid;)V");
}

// SIO: demo mode replaces the adapter with the library's simulated vehicle, which starts anew
// each time demo mode is turned on.
JNIFN(void, SIO, SetDemoMode)(JNIEnv*, jclass, jboolean enable) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  if (enable && !demoMode) {
    DemoRestart();
  }
  demoMode = enable;
}

JNIFN(jboolean, SIO, GetDemoMode)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  return demoMode;
}

// Preferences: each value is kept for the parts of the library that use it.
#define PREF_SETTER(name, jtype, member)                        \
  JNIFN(void, Preferences, name)(JNIEnv*, jclass, jtype value) { \
    std::lock_guard<std::recursive_mutex> guard(lock);           \
    prefs.member = value;                                        \
  }
PREF_SETTER(SetMetric, jboolean, metric)
PREF_SETTER(SetEngineSize, jfloat, engineSize)
PREF_SETTER(SetFuelType, jint, fuelType)
PREF_SETTER(SetSpeedCorrection, jfloat, speedCorrection)
PREF_SETTER(SetDistanceCorrection, jfloat, distanceCorrection)
PREF_SETTER(SetMpgCorrection, jfloat, mpgCorrection)
PREF_SETTER(SetBoostCalibration, jfloat, boostCalibration)
PREF_SETTER(SetFastSampling, jboolean, fastSampling)
PREF_SETTER(SetCAN6x, jboolean, can6x)
