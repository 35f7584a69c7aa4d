// The live-data engine's parts, shared by the PID table, the demo vehicle, the adapter link and
// the scheduler in SampleData.
#pragma once

#include "dynoscan.h"

#include <string>
#include <vector>

namespace ds {

typedef std::vector<uint8_t> Bytes;

// DataSourceType codes.
enum SourceType { OBD_PID = 0, DERIVED_VALUE = 3, ACCELERATION = 8 };

struct Source {
  int type;
  int mode;
  int id;
  int subId;
  bool operator==(const Source& o) const {
    return type == o.type && mode == o.mode && id == o.id && subId == o.subId;
  }
};

// How a metric value converts to English units.
enum Conversion { NONE, TEMPERATURE, SPEED, KPA_PSI, KPA_INHG, GRAMS_LBS, DISTANCE, LITERS_GALLONS, ECONOMY };

struct PidInfo {
  Source source;
  const char* name;
  const char* nameShort;
  const char* units;
  int precision;
  float min, max;
  float scale, offset;
  int bitOffset, bitLength;  // within the data bytes that follow the PID, most significant first
  Conversion conversion;
  const char* englishUnits;
  int englishPrecision;
  float englishMin, englishMax;
};

// Derived value ids.
enum Derived { BOOST = 0, FUEL_ECONOMY = 1, TRIP_DISTANCE = 2, DERIVED_MAX = 2 };

// pids.cpp
const PidInfo* FindPid(const Source& source);
std::vector<const PidInfo*> PidsOf(int mode, int pid);
float Decode(const PidInfo& info, const uint8_t* data, int len);
void Encode(const PidInfo& info, float value, uint8_t* data);
float ToEnglishValue(Conversion conversion, float metric);
float ToMetricValue(Conversion conversion, float english);
std::string Format(float value, int precision);
std::string DecodeDtc(uint8_t a, uint8_t b);
// Mode 1 supported-PID bitmaps: bit for PID p (1..32 past the base) of a 4-byte reply.
void SetSupported(bool* supported, int base, const uint8_t* bitmap);

// demo.cpp: the simulated vehicle answers OBD requests as its engine controller would.
Bytes DemoAnswer(const Bytes& request);
bool DemoSupports(int pid);
void DemoReset(bool pull);
void DemoRestart();

// link.cpp: the ELM327 adapter reached through OSAL.
struct ElmReply {
  bool done;    // the prompt arrived or the request timed out
  std::vector<Bytes> messages;
};
void ElmUnlock(JNIEnv* env);
int ElmDetect(JNIEnv* env, bool can6x, uint8_t* bitmap);  // protocol number, 0 for none
void ElmStart(JNIEnv* env, const Bytes& request, int replies);
ElmReply ElmPoll(JNIEnv* env);
std::vector<Bytes> ParseElmText(const std::string& text);

}  // namespace ds
