// The road dyno's math: PowerTorque turns a pull's RPM trace in one gear into power and torque
// curves, and Acceleration turns a run's speed trace from standstill into a speed curve, times
// and distances. Both classes keep their analysis per Java object (Create, then ComputeCurve and
// ComputeStats on the same object).
//
// Curves go to PowerTorqueScreen's and AccelerationScreen's Graph, which draws the last point
// added at its left edge (DirectionX.RIGHT): the arrays are filled from the end of the pull (top
// RPM, top speed) back to its start, so the screen reads from low RPM or standstill on the left.
#include "dynoscan.h"

#include <algorithm>
#include <cmath>
#include <memory>
#include <utility>
#include <vector>

namespace {

constexpr double kPi = 3.14159265358979323846;
constexpr double kKgPerLb = 0.45359237;
constexpr double kMPerInch = 0.0254;
constexpr double kMPerFt = 0.3048;
constexpr double kPaPerInHg = 3386.389;
constexpr double kWPerBhp = 745.69987;
constexpr double kNmPerLbFt = 1.3558179483;
constexpr double kKmhPerMph = 1.609344;
constexpr double kEighthMileM = 201.168;
constexpr double kQuarterMileM = 402.336;

// Fewer samples than this in the pull (or the run) give no curve.
constexpr int kMinSamples = 10;
// A pull must climb at least this many RPM.
constexpr double kMinRpmRise = 500.0;
// Points of the analysis grid across a pull.
constexpr int kPullGrid = 200;
// Time step (s) of the analysis grid across an acceleration run.
constexpr double kRunStep = 0.01;
// Curve spacing handed to the screens: one point per 100 RPM, one per 0.2 s, and at least 20.
constexpr double kCurveRpmStep = 100.0;
constexpr double kCurveTimeStep = 0.2;
constexpr int kMinCurvePoints = 20;

// Seconds between two receive times; the difference is taken in 32 bits because DynoRunScreen
// stores receive times cast to int, which may wrap.
double Seconds(jlong t, jlong t0, double ticksPerSecond) {
  return static_cast<int32_t>(static_cast<uint32_t>(t - t0)) / ticksPerSecond;
}

// Weighted least squares of a polynomial of the given degree (1 or 2) over the k samples nearest
// to t0, with tricube weights: the smoothed value and slope at t0. t is sorted.
void LocalFit(const std::vector<double>& t, const std::vector<double>& y, double t0, int k,
              int degree, double* value, double* slope) {
  const int n = static_cast<int>(t.size());
  k = std::min(k, n);
  int lo = static_cast<int>(std::lower_bound(t.begin(), t.end(), t0) - t.begin());
  int hi = lo;  // the window is [lo, hi)
  while (hi - lo < k) {
    if (lo == 0) {
      hi++;
    } else if (hi == n || t0 - t[lo - 1] <= t[hi] - t0) {
      lo--;
    } else {
      hi++;
    }
  }
  double h = std::max(t0 - t[lo], t[hi - 1] - t0) * 1.0001 + 1e-9;
  // Normal equations in u = (t - t0) / h.
  double s[5] = {0, 0, 0, 0, 0}, r[3] = {0, 0, 0};
  for (int i = lo; i < hi; i++) {
    double u = (t[i] - t0) / h;
    double a = 1.0 - std::fabs(u * u * u);
    double w = a * a * a;
    double p = w;
    for (int j = 0; j < 5; j++) {
      s[j] += p;
      if (j < 3) r[j] += p * y[i];
      p *= u;
    }
  }
  for (int d = std::min(degree, 2); d >= 0; d--) {
    int m = d + 1;
    double a[3][4];
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < m; j++) a[i][j] = s[i + j];
      a[i][m] = r[i];
    }
    bool singular = false;
    for (int c = 0; c < m && !singular; c++) {
      int piv = c;
      for (int i = c + 1; i < m; i++) {
        if (std::fabs(a[i][c]) > std::fabs(a[piv][c])) piv = i;
      }
      if (std::fabs(a[piv][c]) < 1e-12 * (s[0] + 1e-300)) {
        singular = true;
        break;
      }
      for (int j = 0; j <= m; j++) std::swap(a[c][j], a[piv][j]);
      for (int i = 0; i < m; i++) {
        if (i == c) continue;
        double f = a[i][c] / a[c][c];
        for (int j = c; j <= m; j++) a[i][j] -= f * a[c][j];
      }
    }
    if (singular) continue;
    *value = a[0][m] / a[0][0];
    *slope = m > 1 ? a[1][m] / a[1][1] / h : 0.0;
    return;
  }
  *value = s[0] > 0 ? r[0] / s[0] : 0.0;
  *slope = 0.0;
}

// Linear interpolation of ys over rising xs at x.
double Interpolate(const std::vector<double>& xs, const std::vector<double>& ys, double x) {
  if (x <= xs.front()) return ys.front();
  if (x >= xs.back()) return ys.back();
  size_t i = std::upper_bound(xs.begin(), xs.end(), x) - xs.begin();
  double f = (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
  return ys[i - 1] + f * (ys[i] - ys[i - 1]);
}

// How many curve points for a span, with spacing step, within vectSize.
int CurvePoints(double span, double step, int vectSize) {
  int n = static_cast<int>(span / step) + 1;
  n = std::max(n, kMinCurvePoints);
  return std::min(n, vectSize);
}

// Moist air density (kg/m^3) from temperature (F), barometric pressure corrected to sea level
// (in. Hg, as weather reports give it), relative humidity (%) and elevation (ft).
double AirDensity(double tempF, double pressureInHg, double humidity, double elevationFt) {
  double tempC = (tempF - 32.0) / 1.8;
  double tempK = tempC + 273.15;
  double station = pressureInHg * kPaPerInHg *
                   std::pow(1.0 - 2.25577e-5 * elevationFt * kMPerFt, 5.25588);
  double saturation = 610.78 * std::pow(10.0, 7.5 * tempC / (tempC + 237.3));
  double vapor = std::clamp(humidity, 0.0, 100.0) / 100.0 * saturation;
  return (station - vapor) / (287.058 * tempK) + vapor / (461.495 * tempK);
}

// A pull: power (W) and torque (Nm) against rising RPM on the analysis grid.
struct Pull {
  bool valid = false;
  bool metric = false;
  std::vector<double> rpm, power, torque;
};

struct DynoParams {
  double cd, frontalArea, humidity, pressure, mass, temp, tireDia, gearRatio, elevation;
  int ticksPerSecond;
};

// The pull is the climb to the highest RPM, from the last lowest RPM before it (so a run recorded
// past lift-off, or begun before the throttle, still gives the pull alone).
Pull AnalyzePull(std::vector<std::pair<jlong, int>> recs, const DynoParams& p) {
  Pull pull;
  pull.metric = ds::prefs.metric;
  if (p.gearRatio <= 0 || p.tireDia <= 0 || p.mass <= 0) return pull;
  recs.erase(std::remove_if(recs.begin(), recs.end(), [](auto& r) { return r.second <= 0; }),
             recs.end());
  if (static_cast<int>(recs.size()) < kMinSamples) return pull;
  double tps = p.ticksPerSecond > 0 ? p.ticksPerSecond : 1000.0;
  std::vector<double> t, rpm;
  for (auto& r : recs) {
    t.push_back(Seconds(r.first, recs[0].first, tps));
    rpm.push_back(r.second);
  }
  std::vector<int> order(t.size());
  for (size_t i = 0; i < order.size(); i++) order[i] = static_cast<int>(i);
  std::stable_sort(order.begin(), order.end(), [&](int a, int b) { return t[a] < t[b]; });
  std::vector<double> ts, rs;
  for (int i : order) {
    ts.push_back(t[i]);
    rs.push_back(rpm[i]);
  }
  // A five-sample running median finds the top and the start without being fooled by a spike.
  const int n = static_cast<int>(ts.size());
  std::vector<double> med(n);
  for (int i = 0; i < n; i++) {
    std::vector<double> w;
    for (int j = std::max(0, i - 2); j <= std::min(n - 1, i + 2); j++) w.push_back(rs[j]);
    std::nth_element(w.begin(), w.begin() + w.size() / 2, w.end());
    med[i] = w[w.size() / 2];
  }
  // The top is where the climb first comes within 1% of the highest RPM (a rev limiter holds it
  // there), at the highest sample nearby.
  double highest = *std::max_element(med.begin(), med.end());
  double lowest = *std::min_element(med.begin(), med.end());
  int top = 0;
  while (med[top] < highest - 0.01 * (highest - lowest)) top++;
  for (int i = std::max(0, top - 2); i <= std::min(n - 1, top + 2); i++) {
    if (rs[i] > rs[top]) top = i;
  }
  int start = 0;
  for (int i = 0; i <= top; i++) {
    if (med[i] <= med[start]) start = i;
  }
  if (top - start + 1 < kMinSamples || med[top] - med[start] < kMinRpmRise) return pull;
  std::vector<double> pt(ts.begin() + start, ts.begin() + top + 1);
  std::vector<double> pr(rs.begin() + start, rs.begin() + top + 1);
  double duration = pt.back() - pt.front();
  if (duration <= 0) return pull;

  double radius = p.tireDia * kMPerInch / 2.0;
  double massKg = p.mass * kKgPerLb;
  double drag = 0.5 * AirDensity(p.temp, p.pressure, p.humidity, p.elevation) * p.cd *
                p.frontalArea * kMPerFt * kMPerFt;
  int k = std::max(9, static_cast<int>(pt.size()) / 3);
  for (int g = 0; g < kPullGrid; g++) {
    double tg = pt.front() + duration * g / (kPullGrid - 1);
    double r, dr;
    LocalFit(pt, pr, tg, k, 2, &r, &dr);
    if (r <= 0 || (!pull.rpm.empty() && r <= pull.rpm.back())) continue;
    double engine = r * 2.0 * kPi / 60.0;  // rad/s
    double speed = engine / p.gearRatio * radius;
    double accel = dr * 2.0 * kPi / 60.0 / p.gearRatio * radius;
    double power = std::max(0.0, (massKg * accel + drag * speed * speed) * speed);
    pull.rpm.push_back(r);
    pull.power.push_back(power);
    pull.torque.push_back(power / engine);
  }
  pull.valid = pull.rpm.size() >= 2 && pull.rpm.back() - pull.rpm.front() >= kMinRpmRise / 2;
  return pull;
}

// An acceleration run: smoothed speed (km/h) and distance (m) every kRunStep seconds from the
// launch to the top speed.
struct Run {
  bool valid = false;
  bool metric = false;
  double topKmh = 0;
  std::vector<double> time, speed, distance;
};

// The run starts at the last standstill (or lowest speed) before the top speed; the launch moment
// is found by carrying the first moving samples' acceleration back to zero speed.
Run AnalyzeRun(std::vector<std::pair<jlong, int>> recs, int ticksPerSecond) {
  Run run;
  run.metric = ds::prefs.metric;
  if (recs.empty()) return run;
  double tps = ticksPerSecond > 0 ? ticksPerSecond : 1000.0;
  jlong base = recs[0].first;
  std::stable_sort(recs.begin(), recs.end(), [&](auto& a, auto& b) {
    return Seconds(a.first, base, tps) < Seconds(b.first, base, tps);
  });
  const int n = static_cast<int>(recs.size());
  int top = 0;
  for (int i = 0; i < n; i++) {
    if (recs[i].second > recs[top].second) top = i;
  }
  if (recs[top].second <= 0) return run;
  int low = 0;
  for (int i = 0; i <= top; i++) {
    if (recs[i].second <= recs[low].second) low = i;
  }
  int first = recs[low].second <= 0 ? low + 1 : low;
  if (top - first + 1 < kMinSamples) return run;
  std::vector<double> t, v;
  for (int i = first; i <= top; i++) {
    t.push_back(Seconds(recs[i].first, base, tps));
    v.push_back(recs[i].second);
  }
  if (t.back() - t.front() <= 0) return run;
  int k = std::max(5, static_cast<int>(t.size()) / 20);
  double v0, a0;
  LocalFit(t, v, t.front(), k, 1, &v0, &a0);
  double launch = t.front();
  if (a0 > 0) launch -= std::max(0.0, v[0]) / a0;
  double earliest = recs[low].second <= 0 ? Seconds(recs[low].first, base, tps) : t.front() - 2.0;
  launch = std::clamp(launch, earliest, t.front());
  t.insert(t.begin(), launch);
  v.insert(v.begin(), 0.0);

  double duration = t.back() - launch;
  int steps = static_cast<int>(duration / kRunStep) + 1;
  double distance = 0;
  for (int i = 0; i <= steps; i++) {
    double tg = std::min(launch + i * kRunStep, t.back());
    double s = 0, slope;
    if (i > 0) LocalFit(t, v, tg, k, 1, &s, &slope);
    s = std::max(0.0, s);
    if (i > 0) {
      distance += (s + run.speed.back()) / 2.0 / 3.6 * (tg - launch - run.time.back());
    }
    run.time.push_back(tg - launch);
    run.speed.push_back(s);
    run.distance.push_back(distance);
    if (tg >= t.back()) break;
  }
  run.topKmh = recs[top].second;
  run.valid = true;
  return run;
}

// The first time (s) at which values reach level, or -1.
double TimeToReach(const std::vector<double>& time, const std::vector<double>& values,
                   double level) {
  for (size_t i = 1; i < values.size(); i++) {
    if (values[i] >= level) {
      double f = (level - values[i - 1]) / (values[i] - values[i - 1]);
      return time[i - 1] + std::clamp(f, 0.0, 1.0) * (time[i] - time[i - 1]);
    }
  }
  return -1;
}

// The analysis of each live Java object, found by weak reference.
template <typename T>
class Registry {
 public:
  std::shared_ptr<T> Get(JNIEnv* env, jobject obj) {
    std::lock_guard<std::mutex> guard(mutex_);
    for (auto& e : entries_) {
      if (env->IsSameObject(e.first, obj)) return e.second;
    }
    return nullptr;
  }

  void Put(JNIEnv* env, jobject obj, std::shared_ptr<T> value) {
    std::lock_guard<std::mutex> guard(mutex_);
    for (auto it = entries_.begin(); it != entries_.end();) {
      if (env->IsSameObject(it->first, nullptr) || env->IsSameObject(it->first, obj) ||
          entries_.size() > kMaxEntries) {
        env->DeleteWeakGlobalRef(it->first);
        it = entries_.erase(it);
      } else {
        ++it;
      }
    }
    entries_.emplace_back(env->NewWeakGlobalRef(obj), std::move(value));
  }

 private:
  static constexpr size_t kMaxEntries = 16;
  std::mutex mutex_;
  std::vector<std::pair<jweak, std::shared_ptr<T>>> entries_;
};

Registry<Pull> pulls;
Registry<Run> runs;

struct DynoIds {
  jfieldID ptRecRpm, ptRecTime, acRecSpeed, acRecTime;
  jfieldID cd, frontalArea, humidity, pressure, mass, temp, tireDia, gearRatio, elevation,
      ticksPerSecond;
  jfieldID peakTorqueRpm, peakTorque, peakPowerRpm, peakPower;
  jfieldID eighthMileSpeed, eighthMileTime, quarterMileHp, quarterMileSpeed, quarterMileTime,
      topSpeed, zeroToHundredTime, zeroToSixtyTime;
} dyno;

#define PKG "com/braranex/dynoscan/common/"

std::vector<std::pair<jlong, int>> ReadRecs(JNIEnv* env, jobjectArray array, jfieldID time,
                                            jfieldID value) {
  std::vector<std::pair<jlong, int>> recs;
  jsize n = array ? env->GetArrayLength(array) : 0;
  for (jsize i = 0; i < n; i++) {
    jobject rec = env->GetObjectArrayElement(array, i);
    if (rec) {
      recs.emplace_back(env->GetLongField(rec, time), env->GetIntField(rec, value));
      env->DeleteLocalRef(rec);
    }
  }
  return recs;
}

// Fills ints (times 1000) into a Java array, which holds at most its own length.
int PutCurve(JNIEnv* env, jintArray array, const std::vector<jint>& values) {
  if (!array) return 0;
  jsize n = std::min<jsize>(env->GetArrayLength(array), static_cast<jsize>(values.size()));
  env->SetIntArrayRegion(array, 0, n, values.data());
  return n;
}

}  // namespace

JNIFN(void, PowerTorqueRec, nativeInit)(JNIEnv* env, jclass cls) {
  dyno.ptRecRpm = env->GetFieldID(cls, "RPM", "I");
  dyno.ptRecTime = env->GetFieldID(cls, "recvTimeRPM", "J");
}

JNIFN(void, AccelerationRec, nativeInit)(JNIEnv* env, jclass cls) {
  dyno.acRecSpeed = env->GetFieldID(cls, "speed", "I");
  dyno.acRecTime = env->GetFieldID(cls, "recvTimeSpeed", "J");
}

JNIFN(void, PowerTorque, nativeInit)(JNIEnv* env, jclass) {
  jclass params = env->FindClass(PKG "PowerTorque$DynoTestParameters");
  dyno.cd = env->GetFieldID(params, "Cd", "D");
  dyno.frontalArea = env->GetFieldID(params, "frontalArea", "D");
  dyno.humidity = env->GetFieldID(params, "humidity", "D");
  dyno.pressure = env->GetFieldID(params, "pressure", "D");
  dyno.mass = env->GetFieldID(params, "mass", "D");
  dyno.temp = env->GetFieldID(params, "temp", "D");
  dyno.tireDia = env->GetFieldID(params, "tireDia", "D");
  dyno.gearRatio = env->GetFieldID(params, "gearRatio", "D");
  dyno.elevation = env->GetFieldID(params, "elevation", "D");
  dyno.ticksPerSecond = env->GetFieldID(params, "ticksPerSecond", "I");
  env->DeleteLocalRef(params);
  jclass stats = env->FindClass(PKG "PowerTorque$Stats");
  dyno.peakTorqueRpm = env->GetFieldID(stats, "PeakTorqueRPM", "F");
  dyno.peakTorque = env->GetFieldID(stats, "PeakTorque", "F");
  dyno.peakPowerRpm = env->GetFieldID(stats, "PeakPowerRPM", "F");
  dyno.peakPower = env->GetFieldID(stats, "PeakPower", "F");
  env->DeleteLocalRef(stats);
}

JNIFN(void, Acceleration, nativeInit)(JNIEnv* env, jclass) {
  jclass stats = env->FindClass(PKG "Acceleration$Stats");
  dyno.eighthMileSpeed = env->GetFieldID(stats, "EighthMileSpeed", "F");
  dyno.eighthMileTime = env->GetFieldID(stats, "EighthMileTime", "F");
  dyno.quarterMileHp = env->GetFieldID(stats, "QuarterMileHp", "F");
  dyno.quarterMileSpeed = env->GetFieldID(stats, "QuarterMileSpeed", "F");
  dyno.quarterMileTime = env->GetFieldID(stats, "QuarterMileTime", "F");
  dyno.topSpeed = env->GetFieldID(stats, "TopSpeed", "F");
  dyno.zeroToHundredTime = env->GetFieldID(stats, "ZeroToHundredTime", "F");
  dyno.zeroToSixtyTime = env->GetFieldID(stats, "ZeroToSixtyTime", "F");
  env->DeleteLocalRef(stats);
}

// PowerTorque: the setup is in the dyno setup file's units (lb, sq ft, F, in. Hg, %, ft, in).
JNIFN(jboolean, PowerTorque, Create)(JNIEnv* env, jobject self, jobjectArray recs,
                                     jobject params) {
  auto pull = std::make_shared<Pull>();
  if (params) {
    DynoParams p;
    p.cd = env->GetDoubleField(params, dyno.cd);
    p.frontalArea = env->GetDoubleField(params, dyno.frontalArea);
    p.humidity = env->GetDoubleField(params, dyno.humidity);
    p.pressure = env->GetDoubleField(params, dyno.pressure);
    p.mass = env->GetDoubleField(params, dyno.mass);
    p.temp = env->GetDoubleField(params, dyno.temp);
    p.tireDia = env->GetDoubleField(params, dyno.tireDia);
    p.gearRatio = env->GetDoubleField(params, dyno.gearRatio);
    p.elevation = env->GetDoubleField(params, dyno.elevation);
    p.ticksPerSecond = env->GetIntField(params, dyno.ticksPerSecond);
    *pull = AnalyzePull(ReadRecs(env, recs, dyno.ptRecTime, dyno.ptRecRpm), p);
  }
  pulls.Put(env, self, pull);
  return pull->valid;
}

// Power (kW or bhp) into the first array and torque (Nm or lb-ft) into the second, times 1000,
// from the top of the pull down; the flag (metric) also sets ComputeStats' units.
JNIFN(jint, PowerTorque, ComputeCurve)(JNIEnv* env, jobject self, jintArray powerArray,
                                       jintArray torqueArray, jint vectSize, jboolean metric) {
  auto pull = pulls.Get(env, self);
  if (!pull) return 0;
  pull->metric = metric;
  if (!pull->valid || vectSize < 2) return 0;
  double powerUnit = metric ? 1000.0 : kWPerBhp;
  double torqueUnit = metric ? 1.0 : kNmPerLbFt;
  double low = pull->rpm.front(), high = pull->rpm.back();
  int n = CurvePoints(high - low, kCurveRpmStep, vectSize);
  std::vector<jint> power(n), torque(n);
  for (int i = 0; i < n; i++) {
    double rpm = high - (high - low) * i / (n - 1);
    power[i] = static_cast<jint>(std::lround(
        Interpolate(pull->rpm, pull->power, rpm) / powerUnit * 1000.0));
    torque[i] = static_cast<jint>(std::lround(
        Interpolate(pull->rpm, pull->torque, rpm) / torqueUnit * 1000.0));
  }
  return std::min(PutCurve(env, powerArray, power), PutCurve(env, torqueArray, torque));
}

// Peak power and torque and their RPM, in the units of the last ComputeCurve (or the metric
// preference before one); zeros when the pull gave no curve.
JNIFN(void, PowerTorque, ComputeStats)(JNIEnv* env, jobject self, jobject stats) {
  auto pull = pulls.Get(env, self);
  if (!stats) return;
  float peakPower = 0, peakPowerRpm = 0, peakTorque = 0, peakTorqueRpm = 0;
  if (pull && pull->valid) {
    size_t p = std::max_element(pull->power.begin(), pull->power.end()) - pull->power.begin();
    size_t t = std::max_element(pull->torque.begin(), pull->torque.end()) - pull->torque.begin();
    peakPower = pull->power[p] / (pull->metric ? 1000.0 : kWPerBhp);
    peakPowerRpm = pull->rpm[p];
    peakTorque = pull->torque[t] / (pull->metric ? 1.0 : kNmPerLbFt);
    peakTorqueRpm = pull->rpm[t];
  }
  env->SetFloatField(stats, dyno.peakPower, peakPower);
  env->SetFloatField(stats, dyno.peakPowerRpm, peakPowerRpm);
  env->SetFloatField(stats, dyno.peakTorque, peakTorque);
  env->SetFloatField(stats, dyno.peakTorqueRpm, peakTorqueRpm);
}

// Acceleration: records are speed in km/h against receive time in ticks.
JNIFN(jboolean, Acceleration, Create)(JNIEnv* env, jobject self, jobjectArray recs,
                                      jint ticksPerSecond) {
  auto run = std::make_shared<Run>(
      AnalyzeRun(ReadRecs(env, recs, dyno.acRecTime, dyno.acRecSpeed), ticksPerSecond));
  runs.Put(env, self, run);
  return run->valid;
}

// Speed (km/h when metric, mph otherwise) times 1000, evenly in time from the top speed back to
// the launch; the flag also sets ComputeStats' units.
JNIFN(jint, Acceleration, ComputeCurve)(JNIEnv* env, jobject self, jintArray speedArray,
                                        jint vectSize, jboolean metric) {
  auto run = runs.Get(env, self);
  if (!run) return 0;
  run->metric = metric;
  if (!run->valid || vectSize < 2) return 0;
  double unit = metric ? 1.0 : kKmhPerMph;
  double duration = run->time.back();
  int n = CurvePoints(duration, kCurveTimeStep, vectSize);
  std::vector<jint> speed(n);
  for (int i = 0; i < n; i++) {
    double t = duration - duration * i / (n - 1);
    speed[i] = static_cast<jint>(std::lround(Interpolate(run->time, run->speed, t) / unit * 1000.0));
  }
  return PutCurve(env, speedArray, speed);
}

// Top speed, 0-60 and 0-100 mph times (ms), 1/8 and 1/4 mile times (ms) and speeds, and power
// (bhp, or kW when metric) from weight (lb) and the quarter-mile trap speed; 0 for what the run
// did not reach.
JNIFN(void, Acceleration, ComputeStats)(JNIEnv* env, jobject self, jfloat weight,
                                        jobject stats) {
  auto run = runs.Get(env, self);
  if (!stats) return;
  float top = 0, sixty = 0, hundred = 0, eighthTime = 0, eighthSpeed = 0, quarterTime = 0,
        quarterSpeed = 0, quarterPower = 0;
  if (run && run->valid) {
    double unit = run->metric ? 1.0 : kKmhPerMph;
    top = run->topKmh / unit;
    double t = TimeToReach(run->time, run->speed, 60.0 * kKmhPerMph);
    if (t > 0) sixty = t * 1000.0;
    t = TimeToReach(run->time, run->speed, 100.0 * kKmhPerMph);
    if (t > 0) hundred = t * 1000.0;
    t = TimeToReach(run->time, run->distance, kEighthMileM);
    if (t > 0) {
      eighthTime = t * 1000.0;
      eighthSpeed = Interpolate(run->time, run->speed, t) / unit;
    }
    t = TimeToReach(run->time, run->distance, kQuarterMileM);
    if (t > 0) {
      quarterTime = t * 1000.0;
      double trap = Interpolate(run->time, run->speed, t);
      quarterSpeed = trap / unit;
      double hp = weight * std::pow(trap / kKmhPerMph / 234.0, 3.0);
      quarterPower = run->metric ? hp * kWPerBhp / 1000.0 : hp;
    }
  }
  env->SetFloatField(stats, dyno.topSpeed, top);
  env->SetFloatField(stats, dyno.zeroToSixtyTime, sixty);
  env->SetFloatField(stats, dyno.zeroToHundredTime, hundred);
  env->SetFloatField(stats, dyno.eighthMileTime, eighthTime);
  env->SetFloatField(stats, dyno.eighthMileSpeed, eighthSpeed);
  env->SetFloatField(stats, dyno.quarterMileTime, quarterTime);
  env->SetFloatField(stats, dyno.quarterMileSpeed, quarterSpeed);
  env->SetFloatField(stats, dyno.quarterMileHp, quarterPower);
}
