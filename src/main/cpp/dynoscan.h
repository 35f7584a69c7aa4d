// DynoScanCommon: the native side of com.braranex.dynoscan.common.
// Shared declarations: the JNI class and member ids that each class's nativeInit caches, the
// preferences that the Java side pushes, the clock, and the lock that guards state shared by the
// main thread (SampleData) and the service's worker thread (UnlockAdapter, AutoDetectVehicleBegin).
#pragma once

#include <jni.h>

#include <cstdint>
#include <mutex>
#include <string>

#define JNIFN(ret, cls, name) \
  extern "C" JNIEXPORT ret JNICALL Java_com_braranex_dynoscan_common_##cls##_##name

namespace ds {

struct Prefs {
  bool metric = false;
  bool fastSampling = false;
  bool can6x = false;
  float engineSize = 3.0f;        // liters
  float speedCorrection = 0.0f;   // percent
  float distanceCorrection = 0.0f;
  float mpgCorrection = 0.0f;
  float boostCalibration = 14.7f; // psi, atmospheric pressure
  int fuelType = 0;
};

extern Prefs prefs;
extern bool demoMode;
extern std::recursive_mutex lock;

// Milliseconds from a monotonic clock (1000 ticks a second).
int64_t ClockMs();

// The ids cached by the nativeInit of each Java class.
struct JavaIds {
  jclass dataSource, dataSourceType, liveData, dtcPid, liveDataManager, obdInterface, osal,
      autoDetect;
  jmethodID dataSourceInit, dataSourceTypeGetCode, liveDataInit, dtcPidInit;
  jfieldID dsType, dsMode, dsId, dsSubId;
  jfieldID logRecvTime, logDataSource;
  jfieldID ldValueStr, ldValueFloat, ldMetric;
  jfieldID dtcCausedMil, dtcText, dtcEcuAddr;
  jmethodID parsedLiveData, parsedData, osalSend, osalRecv, osalRecvFlush, successCb,
      lostCommunicationCb;
  jobject dataSourceTypes[16];  // DataSourceType constants by code
};
extern JavaIds ids;

jclass GlobalClass(JNIEnv* env, const char* name);

}  // namespace ds
