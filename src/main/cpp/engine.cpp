// The live-data engine: the natives of LiveDataManager, LiveData, LiveDataInfo, SupportedPids,
// MessageHandler, DerivedValueManager, AutoDetect and SIO.UnlockAdapter. SampleData, called from
// the main thread every few ms, sends one request at a time to the demo vehicle or the adapter,
// collects its reply without waiting, and hands the values and trouble codes to Java.
#include "engine.h"

#include <algorithm>
#include <cmath>
#include <deque>

using namespace ds;

namespace {

const int kDemoLatencyMs = 5;
const int kLostAfterFailures = 5;

enum Detect { IDLE, DEMO_PENDING, SCANNING };

struct Engine {
  std::vector<Source> started;
  std::deque<int> troubleCodeModes;
  size_t next = 0;
  bool busy = false;
  bool busyDemo = false;
  Bytes request;
  int64_t sentAt = 0;
  int generation = 0, requestGeneration = 0;
  bool connected = false;
  bool fastSampling = true;
  bool isCan = true;
  bool supported[256] = {};
  Detect detect = IDLE;
  int scanBase = 0;
  int failures = 0;
  // The latest inputs of the derived values, metric.
  float map = -1, rpm = -1, iat = -1, maf = -1, speed = -1;
  int64_t speedTime = 0;
  double tripKm = 0;
} e;

struct InfoIds {
  jfieldID name, nameShort, english, metric;
  jfieldID mLen, mBitOffset, mBitLength, mPrecision, mScale, mOffset, mUnits, mStrMin, mStrMax,
      mFloatMin, mFloatMax, mMsg;
  jfieldID ePrecision, eUnits, eStrMin, eStrMax, eFloatMin, eFloatMax, eValid;
} info;

Source ReadSource(JNIEnv* env, jobject dataSource) {
  jobject type = env->GetObjectField(dataSource, ids.dsType);
  Source s{env->CallIntMethod(type, ids.dataSourceTypeGetCode), env->GetByteField(dataSource, ids.dsMode),
           env->GetIntField(dataSource, ids.dsId), env->GetIntField(dataSource, ids.dsSubId)};
  env->DeleteLocalRef(type);
  return s;
}

bool PidSupported(int mode, int pid) {
  if (mode != 1 || pid < 0 || pid > 255) {
    return false;
  }
  return demoMode ? DemoSupports(pid) : e.connected && e.supported[pid];
}

bool SourceSupported(const Source& s) {
  switch (s.type) {
    case OBD_PID:
      return FindPid(s) != nullptr && PidSupported(s.mode, s.id);
    case DERIVED_VALUE:
      switch (s.id) {
        case BOOST: return PidSupported(1, 0x0B);
        case FUEL_ECONOMY:
          return PidSupported(1, 0x0D) && (PidSupported(1, 0x10) ||
              (PidSupported(1, 0x0B) && PidSupported(1, 0x0C) && PidSupported(1, 0x0F)));
        case TRIP_DISTANCE: return PidSupported(1, 0x0D);
      }
      return false;
    case ACCELERATION:
      return FindPid(s) != nullptr;
  }
  return false;
}

bool IsStarted(const Source& s) {
  for (const Source& started : e.started) {
    if (started == s) return true;
  }
  return false;
}

// The mode 1 PIDs to request: those of the started sources and the inputs of started derived
// values, each once, supported ones only.
std::vector<int> WantedPids() {
  std::vector<int> pids;
  auto want = [&](int pid) {
    if (PidSupported(1, pid) && std::find(pids.begin(), pids.end(), pid) == pids.end()) pids.push_back(pid);
  };
  for (const Source& s : e.started) {
    if (s.type == OBD_PID && s.mode == 1) {
      want(s.id);
    } else if (s.type == DERIVED_VALUE) {
      if (s.id == BOOST) want(0x0B);
      if (s.id == FUEL_ECONOMY || s.id == TRIP_DISTANCE) want(0x0D);
      if (s.id == FUEL_ECONOMY) {
        if (PidSupported(1, 0x10)) {
          want(0x10);
        } else {
          want(0x0B), want(0x0C), want(0x0F);
        }
      }
    }
  }
  return pids;
}

// Hands one value to LiveDataManager.ParsedLiveData, in the units the preferences chose.
void Deliver(JNIEnv* env, const PidInfo& pid, const Source& s, float metricValue) {
  bool english = !prefs.metric && pid.conversion != NONE;
  float value = english ? ToEnglishValue(pid.conversion, metricValue) : metricValue;
  jobject data = env->NewObject(ids.liveData, ids.liveDataInit);
  jobject source = env->NewObject(ids.dataSource, ids.dataSourceInit, ids.dataSourceTypes[s.type],
                                  (jbyte)s.mode, s.id, s.subId);
  jstring text = env->NewStringUTF(Format(value, english ? pid.englishPrecision : pid.precision).c_str());
  env->SetObjectField(data, ids.logDataSource, source);
  env->SetLongField(data, ids.logRecvTime, ClockMs());
  env->SetFloatField(data, ids.ldValueFloat, value);
  env->SetObjectField(data, ids.ldValueStr, text);
  env->SetBooleanField(data, ids.ldMetric, !english);
  env->CallStaticVoidMethod(ids.liveDataManager, ids.parsedLiveData, data);
  env->DeleteLocalRef(text);
  env->DeleteLocalRef(source);
  env->DeleteLocalRef(data);
}

void DeliverDtc(JNIEnv* env, int mode, const std::string& code) {
  jobject dtc = env->NewObject(ids.dtcPid, ids.dtcPidInit);
  jobject source = env->NewObject(ids.dataSource, ids.dataSourceInit, ids.dataSourceTypes[OBD_PID],
                                  (jbyte)mode, 0, 0);
  jstring text = env->NewStringUTF(code.c_str());
  env->SetObjectField(dtc, ids.logDataSource, source);
  env->SetLongField(dtc, ids.logRecvTime, ClockMs());
  env->SetObjectField(dtc, ids.dtcText, text);
  env->SetIntField(dtc, ids.dtcEcuAddr, e.isCan ? 0x7E8 : 0x10);
  // Stored codes are the confirmed ones, which turn the MIL on.
  env->SetBooleanField(dtc, ids.dtcCausedMil, mode == 3);
  env->CallStaticVoidMethod(ids.obdInterface, ids.parsedData, dtc);
  env->DeleteLocalRef(text);
  env->DeleteLocalRef(source);
  env->DeleteLocalRef(dtc);
}

void Lost(JNIEnv* env) {
  e.connected = false;
  e.detect = IDLE;
  e.failures = 0;
  env->CallStaticVoidMethod(ids.autoDetect, ids.lostCommunicationCb);
}

void Succeed(JNIEnv* env) {
  e.detect = IDLE;
  env->CallStaticVoidMethod(ids.autoDetect, ids.successCb);
}

void Handle(JNIEnv* env, const std::vector<Bytes>& messages) {
  int mode = e.request[0];
  bool answered = false;
  for (const Bytes& m : messages) {
    if (m.empty() || m[0] != mode + 0x40) {
      continue;
    }
    answered = true;
    if (mode == 1 && m.size() >= 2 && m[1] == e.request[1]) {
      int pid = m[1];
      if (e.detect == SCANNING) {
        if (m.size() >= 6) SetSupported(e.supported, pid, &m[2]);
        continue;
      }
      for (const PidInfo* p : PidsOf(1, pid)) {
        float value = Decode(*p, &m[2], m.size() - 2);
        if (pid == 0x0D) {
          value *= 1 + prefs.speedCorrection / 100;
        }
        Deliver(env, *p, p->source, value);
        if (env->ExceptionCheck()) return;
      }
    } else if (mode == 3 || mode == 7) {
      // CAN replies give the count of codes first; the others three codes a message, 0000 unused.
      size_t first = e.isCan ? 2 : 1;
      for (size_t i = first; i + 1 < m.size(); i += 2) {
        if (m[i] != 0 || m[i + 1] != 0) {
          DeliverDtc(env, mode, DecodeDtc(m[i], m[i + 1]));
          if (env->ExceptionCheck()) return;
        }
      }
    }
  }
  if (demoMode) {
    return;
  }
  // Trouble-code requests may rightly answer NO DATA; a PID that stops answering does not.
  e.failures = answered || mode != 1 ? 0 : e.failures + 1;
  if (e.detect == SCANNING && answered) {
    e.scanBase += 0x20;
  } else if (e.failures >= kLostAfterFailures || (e.detect == SCANNING && e.failures >= 3)) {
    Lost(env);
  }
}

void SendNext(JNIEnv* env) {
  Bytes request;
  if (e.detect == SCANNING) {
    if (!e.supported[e.scanBase]) {
      Succeed(env);
      return;
    }
    request = {1, static_cast<uint8_t>(e.scanBase)};
  } else if (!e.troubleCodeModes.empty()) {
    request = {static_cast<uint8_t>(e.troubleCodeModes.front())};
    e.troubleCodeModes.pop_front();
  } else {
    std::vector<int> pids = WantedPids();
    if (pids.empty()) {
      return;
    }
    request = {1, static_cast<uint8_t>(pids[e.next++ % pids.size()])};
  }
  e.request = request;
  e.busy = true;
  e.busyDemo = demoMode;
  e.sentAt = ClockMs();
  e.requestGeneration = e.generation;
  if (!demoMode) {
    bool fast = prefs.fastSampling && e.fastSampling && request[0] == 1 && e.detect != SCANNING;
    ElmStart(env, request, fast ? 1 : 0);
  }
}

}  // namespace

JNIFN(void, LiveDataManager, SampleData)(JNIEnv* env, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  if (e.detect == DEMO_PENDING) {
    Succeed(env);
    return;
  }
  if (e.busy) {
    std::vector<Bytes> messages;
    if (e.busyDemo) {
      if (ClockMs() - e.sentAt < kDemoLatencyMs) return;
      Bytes answer = DemoAnswer(e.request);
      if (!answer.empty()) messages.push_back(answer);
    } else {
      ElmReply reply = ElmPoll(env);
      if (!reply.done) return;
      messages = reply.messages;
    }
    e.busy = false;
    if (e.requestGeneration == e.generation || e.detect == SCANNING) {
      Handle(env, messages);
      if (env->ExceptionCheck()) return;
    }
  }
  if (demoMode || e.connected) {
    SendNext(env);
  }
}

JNIFN(void, LiveDataManager, Start__Lcom_braranex_dynoscan_common_DataSource_2)(JNIEnv* env, jclass, jobject dataSource) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  Source s = ReadSource(env, dataSource);
  if (!IsStarted(s)) {
    e.started.push_back(s);
    if (s.type == DERIVED_VALUE && s.id == TRIP_DISTANCE) {
      e.tripKm = 0;
      e.speedTime = 0;
    }
  }
}

JNIFN(jboolean, LiveDataManager, IsDataSourceSupported)(JNIEnv* env, jclass, jobject dataSource) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  return SourceSupported(ReadSource(env, dataSource));
}

JNIFN(jint, LiveDataManager, GetDerivedValueMaxId)(JNIEnv*, jclass) { return DERIVED_MAX; }

// A pull in one gear when the run samples RPM alone, else a launch from standstill.
JNIFN(void, LiveDataManager, DemoModeReset)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  if (!demoMode) return;
  bool rpm = IsStarted({OBD_PID, 1, 0x0C, 0}), speed = IsStarted({OBD_PID, 1, 0x0D, 0});
  DemoReset(rpm && !speed);
}

JNIFN(jboolean, SupportedPids, IsPidSupported)(JNIEnv*, jclass, jbyte mode, jint pid) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  return PidSupported(mode, pid);
}

JNIFN(void, MessageHandler, DeleteAllMessages)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  e.started.clear();
  e.troubleCodeModes.clear();
  e.generation++;
}

JNIFN(void, MessageHandler, RequestStoredTroubleCodes)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  e.troubleCodeModes.push_back(3);
}

JNIFN(void, MessageHandler, RequestPendingTroubleCodes)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  e.troubleCodeModes.push_back(7);
}

JNIFN(void, MessageHandler, RequestClearTroubleCodes)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  e.troubleCodeModes.push_back(4);
}

JNIFN(void, DerivedValueManager, nativeInit)(JNIEnv*, jclass) {}

// Derived values from the parsed ones: boost from MAP, fuel economy from the fuel flow (MAF, or
// an estimate from MAP, intake temperature and RPM) and speed, trip distance from speed.
JNIFN(void, DerivedValueManager, ProcessDerivedValue)(JNIEnv* env, jclass, jobject data) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  jobject dataSource = env->GetObjectField(data, ids.logDataSource);
  Source s = ReadSource(env, dataSource);
  env->DeleteLocalRef(dataSource);
  const PidInfo* pid = FindPid(s);
  if (s.type != OBD_PID || pid == nullptr) {
    return;
  }
  float value = env->GetFloatField(data, ids.ldValueFloat);
  if (!env->GetBooleanField(data, ids.ldMetric)) {
    value = ToMetricValue(pid->conversion, value);
  }
  int64_t now = env->GetLongField(data, ids.logRecvTime);
  switch (s.id) {
    case 0x0B: e.map = value; break;
    case 0x0C: e.rpm = value; break;
    case 0x0F: e.iat = value; break;
    case 0x10: e.maf = value; break;
    case 0x0D:
      // Gaps of more than 5 s (sampling stopped) add nothing.
      if (e.speedTime != 0 && now - e.speedTime < 5000) {
        e.tripKm += (e.speed + value) / 2 * (now - e.speedTime) / 3600000.0;
      }
      e.speed = value;
      e.speedTime = now;
      break;
    default: return;
  }
  const Source boost{DERIVED_VALUE, 0, BOOST, 0}, economy{DERIVED_VALUE, 0, FUEL_ECONOMY, 0},
      trip{DERIVED_VALUE, 0, TRIP_DISTANCE, 0};
  if (s.id == 0x0B && IsStarted(boost)) {
    Deliver(env, *FindPid(boost), boost, e.map - prefs.boostCalibration / 0.145038f);
  }
  if (s.id == 0x0D && IsStarted(trip)) {
    Deliver(env, *FindPid(trip), trip, e.tripKm * (1 + prefs.distanceCorrection / 100));
  }
  if (s.id == 0x0D && IsStarted(economy) && e.speed >= 1) {
    // The air flow from MAF, or where MAF is unsupported by speed density: 85% volumetric
    // efficiency, air 28.97 g/mol.
    bool maf = PidSupported(1, 0x10);
    float airGramsPerSecond = maf ? e.maf
        : e.map * prefs.engineSize * e.rpm / 120 * 0.85f * 28.97f / (8.314f * (e.iat + 273.15f));
    if (maf ? e.maf >= 0 : (e.map >= 0 && e.rpm >= 0 && e.iat > -273)) {
      // Stoichiometric gasoline: 14.7 g of air a gram, 745 g a liter.
      float litersPerHour = airGramsPerSecond / 14.7f * 3600 / 745;
      float per100km = litersPerHour / e.speed * 100 / (1 + prefs.mpgCorrection / 100);
      Deliver(env, *FindPid(economy), economy, per100km);
    }
  }
}

// Converts a value to the other unit system, if it has another unit and is not in it already.
static void Convert(JNIEnv* env, jobject self, bool toMetric) {
  jobject dataSource = env->GetObjectField(self, ids.logDataSource);
  const PidInfo* pid = FindPid(ReadSource(env, dataSource));
  env->DeleteLocalRef(dataSource);
  if (pid == nullptr || pid->conversion == NONE || env->GetBooleanField(self, ids.ldMetric) == toMetric) {
    return;
  }
  float value = env->GetFloatField(self, ids.ldValueFloat);
  value = toMetric ? ToMetricValue(pid->conversion, value) : ToEnglishValue(pid->conversion, value);
  // Rounded to 1e-4 so that a value converted there and back keeps its whole units.
  value = std::round(value * 1e4) / 1e4;
  jstring text = env->NewStringUTF(Format(value, toMetric ? pid->precision : pid->englishPrecision).c_str());
  env->SetFloatField(self, ids.ldValueFloat, value);
  env->SetObjectField(self, ids.ldValueStr, text);
  env->SetBooleanField(self, ids.ldMetric, toMetric);
  env->DeleteLocalRef(text);
}

JNIFN(void, LiveData, ToMetric)(JNIEnv* env, jobject self) { Convert(env, self, true); }

JNIFN(void, LiveData, ToEnglish)(JNIEnv* env, jobject self) { Convert(env, self, false); }

JNIFN(void, LiveDataInfo, nativeInit)(JNIEnv* env, jclass cls) {
  const char* str = "Ljava/lang/String;";
  info.name = env->GetFieldID(cls, "name", str);
  info.nameShort = env->GetFieldID(cls, "nameShort", str);
  info.english = env->GetFieldID(cls, "english", "Lcom/braranex/dynoscan/common/LiveDataInfo$English;");
  info.metric = env->GetFieldID(cls, "metric", "Lcom/braranex/dynoscan/common/LiveDataInfo$Metric;");
  jclass m = env->FindClass("com/braranex/dynoscan/common/LiveDataInfo$Metric");
  info.mLen = env->GetFieldID(m, "obdSendMsgLen", "I");
  info.mBitOffset = env->GetFieldID(m, "bitOffset", "I");
  info.mBitLength = env->GetFieldID(m, "bitLength", "I");
  info.mPrecision = env->GetFieldID(m, "precision", "I");
  info.mScale = env->GetFieldID(m, "scale", "F");
  info.mOffset = env->GetFieldID(m, "offset", "F");
  info.mUnits = env->GetFieldID(m, "units", str);
  info.mStrMin = env->GetFieldID(m, "strMin", str);
  info.mStrMax = env->GetFieldID(m, "strMax", str);
  info.mFloatMin = env->GetFieldID(m, "floatMin", "F");
  info.mFloatMax = env->GetFieldID(m, "floatMax", "F");
  info.mMsg = env->GetFieldID(m, "obdSendMsg", "[B");
  jclass en = env->FindClass("com/braranex/dynoscan/common/LiveDataInfo$English");
  info.ePrecision = env->GetFieldID(en, "precision", "I");
  info.eUnits = env->GetFieldID(en, "units", str);
  info.eStrMin = env->GetFieldID(en, "strMin", str);
  info.eStrMax = env->GetFieldID(en, "strMax", str);
  info.eFloatMin = env->GetFieldID(en, "floatMin", "F");
  info.eFloatMax = env->GetFieldID(en, "floatMax", "F");
  info.eValid = env->GetFieldID(en, "valid", "Z");
}

static void SetString(JNIEnv* env, jobject obj, jfieldID field, const std::string& value) {
  jstring text = env->NewStringUTF(value.c_str());
  env->SetObjectField(obj, field, text);
  env->DeleteLocalRef(text);
}

JNIFN(jboolean, LiveDataInfo, Create)(JNIEnv* env, jobject self, jobject dataSource) {
  const PidInfo* pid = FindPid(ReadSource(env, dataSource));
  if (pid == nullptr) {
    return false;
  }
  SetString(env, self, info.name, pid->name);
  SetString(env, self, info.nameShort, pid->nameShort);
  jobject m = env->GetObjectField(self, info.metric);
  bool obd = pid->source.type == OBD_PID;
  env->SetIntField(m, info.mLen, obd ? 2 : 0);
  jbyte msg[2] = {static_cast<jbyte>(pid->source.mode), static_cast<jbyte>(pid->source.id)};
  jbyteArray msgArray = static_cast<jbyteArray>(env->GetObjectField(m, info.mMsg));
  if (obd && msgArray != nullptr) env->SetByteArrayRegion(msgArray, 0, 2, msg);
  env->SetIntField(m, info.mBitOffset, pid->bitOffset);
  env->SetIntField(m, info.mBitLength, pid->bitLength);
  env->SetIntField(m, info.mPrecision, pid->precision);
  env->SetFloatField(m, info.mScale, pid->scale);
  env->SetFloatField(m, info.mOffset, pid->offset);
  SetString(env, m, info.mUnits, pid->units);
  SetString(env, m, info.mStrMin, Format(pid->min, pid->precision));
  SetString(env, m, info.mStrMax, Format(pid->max, pid->precision));
  env->SetFloatField(m, info.mFloatMin, pid->min);
  env->SetFloatField(m, info.mFloatMax, pid->max);
  jobject en = env->GetObjectField(self, info.english);
  bool valid = pid->conversion != NONE;
  env->SetBooleanField(en, info.eValid, valid);
  env->SetIntField(en, info.ePrecision, valid ? pid->englishPrecision : pid->precision);
  SetString(env, en, info.eUnits, valid ? pid->englishUnits : pid->units);
  SetString(env, en, info.eStrMin, Format(valid ? pid->englishMin : pid->min, pid->englishPrecision));
  SetString(env, en, info.eStrMax, Format(valid ? pid->englishMax : pid->max, pid->englishPrecision));
  env->SetFloatField(en, info.eFloatMin, valid ? pid->englishMin : pid->min);
  env->SetFloatField(en, info.eFloatMax, valid ? pid->englishMax : pid->max);
  return true;
}

// AutoDetect: its class is the one that Register is called on.
JNIFN(void, AutoDetect, Register)(JNIEnv* env, jclass cls, jobject) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  if (ids.autoDetect == nullptr) {
    ids.autoDetect = static_cast<jclass>(env->NewGlobalRef(cls));
    ids.successCb = env->GetStaticMethodID(cls, "SuccessCb", "()V");
    ids.lostCommunicationCb = env->GetStaticMethodID(cls, "LostCommunicationCb", "()V");
  }
}

JNIFN(void, SIO, UnlockAdapter)(JNIEnv* env, jclass) {
  {
    std::lock_guard<std::recursive_mutex> guard(lock);
    if (demoMode) return;
    e.connected = false;
    e.busy = false;
    e.detect = IDLE;
  }
  ElmUnlock(env);
}

// Runs on the service's worker thread: in demo mode success is reported from SampleData; with
// the adapter, the protocol is found here, and SampleData reads the rest of the supported PIDs
// before reporting success. No lock is held while waiting on the adapter.
JNIFN(jboolean, AutoDetect, AutoDetectVehicleBegin)(JNIEnv* env, jclass, jboolean fastSampling) {
  bool can6x;
  {
    std::lock_guard<std::recursive_mutex> guard(lock);
    e.fastSampling = fastSampling;
    if (demoMode) {
      e.detect = DEMO_PENDING;
      return true;
    }
    can6x = prefs.can6x;
  }
  uint8_t bitmap[4];
  int protocol = ElmDetect(env, can6x, bitmap);
  if (protocol == 0) {
    return false;
  }
  std::lock_guard<std::recursive_mutex> guard(lock);
  std::fill(e.supported, e.supported + 256, false);
  SetSupported(e.supported, 0, bitmap);
  e.isCan = protocol >= 6;
  e.failures = 0;
  e.busy = false;
  e.scanBase = 0x20;
  e.detect = SCANNING;
  e.connected = true;
  return true;
}

JNIFN(void, AutoDetect, AutoDetectVehicleEnd)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  e.detect = IDLE;
}
