// The PID table (SAE J1979 mode 1 PIDs, the derived values and the phone's accelerometer axes),
// decoding and encoding of PID data bytes, unit conversion, and trouble-code text.
#include "engine.h"

#include <cmath>
#include <cstdio>

namespace ds {

#define PID(id, sub, name, shortName, units, prec, min, max, scale, offset, bitOff, bitLen, conv, eUnits, ePrec, eMin, eMax) \
  {{OBD_PID, 1, id, sub}, name, shortName, units, prec, min, max, scale, offset, bitOff, bitLen, conv, eUnits, ePrec, eMin, eMax}
#define TEMP(id, name, shortName) \
  PID(id, 0, name, shortName, "C", 0, -40, 215, 1, -40, 0, 8, TEMPERATURE, "F", 0, -40, 419)
#define PERCENT(id, name, shortName) \
  PID(id, 0, name, shortName, "%", 1, 0, 100, 100.0f / 255, 0, 0, 8, NONE, "", 0, 0, 0)
#define TRIM(id, sub, bitOff, name, shortName) \
  PID(id, sub, name, shortName, "%", 1, -100, 99.2f, 100.0f / 128, -100, bitOff, 8, NONE, "", 0, 0, 0)
#define O2(id, n) \
  PID(id, 0, "O2 Sensor " #n " Voltage", "O2 S" #n, "V", 3, 0, 1.275f, 0.005f, 0, 0, 8, NONE, "", 0, 0, 0), \
  TRIM(id, 1, 8, "O2 Sensor " #n " Fuel Trim", "O2 S" #n " Trim")

static const PidInfo kPids[] = {
    PERCENT(0x04, "Calculated Engine Load", "Load"),
    TEMP(0x05, "Engine Coolant Temperature", "Coolant"),
    TRIM(0x06, 0, 0, "Short Term Fuel Trim Bank 1", "STFT B1"),
    TRIM(0x07, 0, 0, "Long Term Fuel Trim Bank 1", "LTFT B1"),
    TRIM(0x08, 0, 0, "Short Term Fuel Trim Bank 2", "STFT B2"),
    TRIM(0x09, 0, 0, "Long Term Fuel Trim Bank 2", "LTFT B2"),
    PID(0x0A, 0, "Fuel Pressure", "Fuel Press", "kPa", 0, 0, 765, 3, 0, 0, 8, KPA_PSI, "psi", 1, 0, 111),
    PID(0x0B, 0, "Intake Manifold Absolute Pressure", "MAP", "kPa", 0, 0, 255, 1, 0, 0, 8, KPA_PSI, "psi", 1, 0, 37),
    PID(0x0C, 0, "Engine RPM", "RPM", "rpm", 0, 0, 8000, 0.25f, 0, 0, 16, NONE, "", 0, 0, 0),
    PID(0x0D, 0, "Vehicle Speed", "Speed", "km/h", 0, 0, 255, 1, 0, 0, 8, SPEED, "mph", 0, 0, 158),
    PID(0x0E, 0, "Timing Advance", "Timing", "deg", 1, -64, 63.5f, 0.5f, -64, 0, 8, NONE, "", 0, 0, 0),
    TEMP(0x0F, "Intake Air Temperature", "IAT"),
    PID(0x10, 0, "Mass Air Flow Rate", "MAF", "g/s", 2, 0, 655.35f, 0.01f, 0, 0, 16, GRAMS_LBS, "lb/min", 2, 0, 86.7f),
    PERCENT(0x11, "Throttle Position", "Throttle"),
    O2(0x14, 1), O2(0x15, 2), O2(0x16, 3), O2(0x17, 4),
    O2(0x18, 5), O2(0x19, 6), O2(0x1A, 7), O2(0x1B, 8),
    PID(0x1F, 0, "Run Time Since Engine Start", "Run Time", "s", 0, 0, 65535, 1, 0, 0, 16, NONE, "", 0, 0, 0),
    PID(0x21, 0, "Distance Traveled with MIL On", "MIL Dist", "km", 0, 0, 65535, 1, 0, 0, 16, DISTANCE, "mi", 0, 0, 40722),
    PERCENT(0x2C, "Commanded EGR", "EGR"),
    PERCENT(0x2E, "Commanded Evaporative Purge", "Evap Purge"),
    PERCENT(0x2F, "Fuel Tank Level Input", "Fuel Level"),
    PID(0x31, 0, "Distance Traveled Since Codes Cleared", "Clr Dist", "km", 0, 0, 65535, 1, 0, 0, 16, DISTANCE, "mi", 0, 0, 40722),
    PID(0x33, 0, "Barometric Pressure", "Baro", "kPa", 0, 0, 255, 1, 0, 0, 8, KPA_INHG, "inHg", 2, 0, 75.3f),
    PID(0x3C, 0, "Catalyst Temperature Bank 1 Sensor 1", "Cat Temp", "C", 0, -40, 6513.5f, 0.1f, -40, 0, 16, TEMPERATURE, "F", 0, -40, 11756),
    PID(0x42, 0, "Control Module Voltage", "Voltage", "V", 2, 0, 65.535f, 0.001f, 0, 0, 16, NONE, "", 0, 0, 0),
    PID(0x43, 0, "Absolute Load Value", "Abs Load", "%", 1, 0, 25700, 100.0f / 255, 0, 0, 16, NONE, "", 0, 0, 0),
    PID(0x44, 0, "Commanded Equivalence Ratio", "Lambda", "", 3, 0, 2, 1.0f / 32768, 0, 0, 16, NONE, "", 0, 0, 0),
    PERCENT(0x45, "Relative Throttle Position", "Rel Throttle"),
    TEMP(0x46, "Ambient Air Temperature", "Ambient"),
    PERCENT(0x47, "Absolute Throttle Position B", "Throttle B"),
    PERCENT(0x49, "Accelerator Pedal Position D", "Pedal D"),
    PERCENT(0x4C, "Commanded Throttle Actuator", "Throttle Cmd"),
    TEMP(0x5C, "Engine Oil Temperature", "Oil Temp"),
    PID(0x5E, 0, "Engine Fuel Rate", "Fuel Rate", "L/h", 2, 0, 3276.75f, 0.05f, 0, 0, 16, LITERS_GALLONS, "gal/h", 2, 0, 865.6f),

    {{DERIVED_VALUE, 0, BOOST, 0}, "Boost", "Boost", "kPa", 0, -100, 250, 1, 0, 0, 0, KPA_PSI, "psi", 1, -15, 36},
    {{DERIVED_VALUE, 0, FUEL_ECONOMY, 0}, "Fuel Economy", "Economy", "L/100km", 1, 0, 30, 1, 0, 0, 0, ECONOMY, "mpg", 1, 0, 60},
    {{DERIVED_VALUE, 0, TRIP_DISTANCE, 0}, "Trip Distance", "Trip", "km", 2, 0, 1000, 1, 0, 0, 0, DISTANCE, "mi", 2, 0, 621},

    {{ACCELERATION, 0, 0, 0}, "Acceleration X", "Accel X", "m/s2", 2, -20, 20, 1, 0, 0, 0, NONE, "", 0, 0, 0},
    {{ACCELERATION, 0, 1, 0}, "Acceleration Y", "Accel Y", "m/s2", 2, -20, 20, 1, 0, 0, 0, NONE, "", 0, 0, 0},
    {{ACCELERATION, 0, 2, 0}, "Acceleration Z", "Accel Z", "m/s2", 2, -20, 20, 1, 0, 0, 0, NONE, "", 0, 0, 0},
};

const PidInfo* FindPid(const Source& source) {
  for (const PidInfo& info : kPids) {
    // The accelerometer and derived values are named by type and id alone.
    const Source& s = info.source;
    if (s.type == source.type && s.id == source.id && s.subId == source.subId &&
        (s.type != OBD_PID || s.mode == source.mode)) {
      return &info;
    }
  }
  return nullptr;
}

std::vector<const PidInfo*> PidsOf(int mode, int pid) {
  std::vector<const PidInfo*> result;
  for (const PidInfo& info : kPids) {
    if (info.source.type == OBD_PID && info.source.mode == mode && info.source.id == pid) {
      result.push_back(&info);
    }
  }
  return result;
}

float Decode(const PidInfo& info, const uint8_t* data, int len) {
  uint32_t raw = 0;
  for (int bit = info.bitOffset; bit < info.bitOffset + info.bitLength; bit++) {
    int byte = bit / 8;
    int set = byte < len ? (data[byte] >> (7 - bit % 8)) & 1 : 0;
    raw = (raw << 1) | set;
  }
  return raw * info.scale + info.offset;
}

void Encode(const PidInfo& info, float value, uint8_t* data) {
  double scaled = std::round((value - info.offset) / info.scale);
  double top = std::ldexp(1.0, info.bitLength) - 1;
  uint32_t raw = static_cast<uint32_t>(scaled < 0 ? 0 : scaled > top ? top : scaled);
  for (int i = info.bitLength - 1, bit = info.bitOffset; i >= 0; i--, bit++) {
    uint8_t mask = 0x80 >> (bit % 8);
    data[bit / 8] = ((raw >> i) & 1) ? (data[bit / 8] | mask) : (data[bit / 8] & ~mask);
  }
}

float ToEnglishValue(Conversion conversion, float v) {
  switch (conversion) {
    case TEMPERATURE: return v * 9 / 5 + 32;
    case SPEED: return v * 0.621371f;
    case KPA_PSI: return v * 0.145038f;
    case KPA_INHG: return v * 0.295300f;
    case GRAMS_LBS: return v * 0.132277f;
    case DISTANCE: return v * 0.621371f;
    case LITERS_GALLONS: return v * 0.264172f;
    case ECONOMY: return v > 0 ? 235.215f / v : 0;  // L/100km to mpg
    default: return v;
  }
}

float ToMetricValue(Conversion conversion, float v) {
  switch (conversion) {
    case TEMPERATURE: return (v - 32) * 5 / 9;
    case SPEED: return v / 0.621371f;
    case KPA_PSI: return v / 0.145038f;
    case KPA_INHG: return v / 0.295300f;
    case GRAMS_LBS: return v / 0.132277f;
    case DISTANCE: return v / 0.621371f;
    case LITERS_GALLONS: return v / 0.264172f;
    case ECONOMY: return v > 0 ? 235.215f / v : 0;
    default: return v;
  }
}

std::string Format(float value, int precision) {
  char text[32];
  snprintf(text, sizeof(text), "%.*f", precision, value);
  return text;
}

// SAE J2012: the first two bits give the letter, the next two and the rest the four digits.
std::string DecodeDtc(uint8_t a, uint8_t b) {
  char text[6];
  snprintf(text, sizeof(text), "%c%X%X%02X", "PCBU"[a >> 6], (a >> 4) & 3, a & 0xF, b);
  return text;
}

void SetSupported(bool* supported, int base, const uint8_t* bitmap) {
  for (int i = 0; i < 32; i++) {
    supported[base + i + 1] = (bitmap[i / 8] >> (7 - i % 8)) & 1;
  }
}

}  // namespace ds
