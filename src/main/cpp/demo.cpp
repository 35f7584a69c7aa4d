// The demo vehicle: in demo mode the library simulates a car and answers OBD requests as its
// engine controller would. It cruises in fourth gear with values that move with the clock;
// DemoReset starts a run from the clock's now: a full-throttle pull in second gear, or a launch
// from standstill through the gears. It holds a few trouble codes, which mode 4 clears.
#include "engine.h"

#include <algorithm>
#include <cmath>

namespace ds {

namespace {

const double kPi = 3.14159265358979;
const double kGears[] = {12.2, 7.0, 4.8, 3.7, 2.96};  // overall ratios, final drive included
const double kCruiseRatio = 3.7;
const double kTireRadius = 0.3302;  // m, a 26 in tire
const double kMass = 1361;          // kg, 3000 lb
const double kDragArea = 0.5 * 1.18 * 0.35 * 1.858;  // 1/2 rho Cd A, kg/m
const double kRedline = 6500;
const double kRunSeconds = 30;

enum RunKind { CRUISE, PULL, LAUNCH };

struct Vehicle {
  RunKind kind = CRUISE;
  int64_t runStart = 0;
  int64_t simTime = 0;  // ms, how far the run has been simulated
  double speed = 0;     // m/s
  double rpm = 800;
  int gear = 0;
  double shiftLeft = 0;  // s without drive while shifting
  bool throttle = false;
  std::vector<std::string> stored{"P0301", "P0171"};
  std::vector<std::string> pending{"P0420", "P1604"};
} car;

// Full-throttle engine torque in N m: about 410 N m at 4000 rpm, 195 kW near 5500 rpm.
double Torque(double rpm) {
  double x = (rpm - 4000) / 4000;
  return std::max(0.0, 410 * (1 - 0.9 * x * x));
}

double WheelRpm(double speed, double ratio) { return speed / kTireRadius * 60 / (2 * kPi) * ratio; }

void Step(double dt) {
  double drive = 0;
  car.throttle = car.kind != CRUISE;
  if (car.kind == PULL && car.rpm >= kRedline) {
    car.kind = CRUISE;  // lift-off at the redline
  }
  if (car.kind == LAUNCH && car.rpm >= kRedline && car.gear < 4) {
    car.gear++;
    car.shiftLeft = 0.3;
  }
  double ratio = kGears[car.gear];
  if (car.throttle && car.shiftLeft <= 0) {
    double engineRpm = std::max(WheelRpm(car.speed, ratio), car.kind == LAUNCH ? 3000.0 : 0.0);
    drive = Torque(engineRpm) * ratio * 0.85 / kTireRadius;
  }
  car.shiftLeft -= dt;
  double resist = kDragArea * car.speed * car.speed + 0.015 * kMass * 9.81;
  if (!car.throttle) {
    resist += 0.8 * kMass;  // engine braking and brakes back to cruise
  }
  car.speed = std::max(0.0, car.speed + (drive - resist) / kMass * dt);
  double wheel = WheelRpm(car.speed, ratio);
  car.rpm = car.kind == LAUNCH && car.gear == 0 ? std::max(wheel, 3000.0) : std::max(wheel, 800.0);
}

// Brings the run up to the clock; after the run or a lift-off the car slows back to its cruise.
void Update() {
  int64_t now = ClockMs();
  if (car.runStart == 0) {
    car.runStart = car.simTime = now;
  }
  while (car.simTime < now) {
    car.simTime += 5;
    if (car.kind != CRUISE && (car.simTime - car.runStart) > kRunSeconds * 1000) {
      car.kind = CRUISE;
    }
    if (car.kind == CRUISE) {
      double t = car.simTime / 1000.0;
      double cruiseRpm = 2200 + 500 * std::sin(2 * kPi * t / 20);
      double cruiseSpeed = cruiseRpm / 60 * 2 * kPi * kTireRadius / kCruiseRatio;
      if (car.speed <= cruiseSpeed + 0.5) {
        car.speed = cruiseSpeed;
        car.gear = 3;
        car.rpm = cruiseRpm;
        car.throttle = false;
        continue;
      }
    }
    Step(0.005);
  }
}

}  // namespace

void DemoReset(bool pull) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  Update();
  car.runStart = car.simTime = ClockMs();
  car.kind = pull ? PULL : LAUNCH;
  car.gear = pull ? 1 : 0;
  car.shiftLeft = 0;
  // A pull starts rolling at 1500 rpm in second gear; a launch from standstill.
  car.speed = pull ? 1500 / kGears[1] * 2 * kPi / 60 * kTireRadius : 0;
  car.rpm = pull ? 1500 : 3000;
}

void DemoRestart() {
  std::lock_guard<std::recursive_mutex> guard(lock);
  car = Vehicle();
}

bool DemoSupports(int pid) {
  return (pid >= 0x04 && pid <= 0x11) || pid == 0x1F || pid == 0x2F || pid == 0x33 ||
         pid == 0x42 || pid == 0x46;
}

static float Value(int pid, double t) {
  double throttle = car.throttle ? 100 : 12 + 4 * std::sin(t / 3);
  double load = car.throttle ? 95 : 25 + 10 * std::sin(t / 4);
  double map = car.throttle ? 98 : 35 + 10 * std::sin(t / 4);
  double iat = 30 + 2 * std::sin(t / 60);
  // Air mass flow by speed density: 3.0 l, 85% volumetric efficiency.
  double maf = map * 3.0 * car.rpm / 120 * 0.85 * 28.97 / (8.314 * (iat + 273.15));
  switch (pid) {
    case 0x04: return load;
    case 0x05: return std::min(90.0, 20 + t * 0.5);
    case 0x06: return 2 * std::sin(t);
    case 0x07: return 3.1f;
    case 0x08: return -1.5 * std::sin(t / 2);
    case 0x09: return 2.3f;
    case 0x0A: return 380;
    case 0x0B: return map;
    case 0x0C: return car.rpm;
    case 0x0D: return car.speed * 3.6;
    case 0x0E: return car.throttle ? 18 : 10 + 8 * std::sin(t / 5);
    case 0x0F: return iat;
    case 0x10: return maf;
    case 0x11: return throttle;
    case 0x1F: return t;
    case 0x2F: return std::max(5.0, 75 - t / 120);
    case 0x33: return 101;
    case 0x42: return 14.1 + 0.2 * std::sin(t / 7);
    case 0x46: return 22;
  }
  return 0;
}

Bytes DemoAnswer(const Bytes& request) {
  std::lock_guard<std::recursive_mutex> guard(lock);
  Update();
  int mode = request.empty() ? 0 : request[0];
  Bytes reply{static_cast<uint8_t>(mode + 0x40)};
  if (mode == 1 && request.size() >= 2) {
    int pid = request[1];
    reply.push_back(pid);
    if (pid % 0x20 == 0 && pid <= 0x40) {
      uint8_t bitmap[4] = {0, 0, 0, 0};
      for (int p = pid + 1; p <= pid + 32; p++) {
        if (DemoSupports(p) || (p == pid + 32 && pid < 0x40)) {
          bitmap[(p - pid - 1) / 8] |= 0x80 >> ((p - pid - 1) % 8);
        }
      }
      reply.insert(reply.end(), bitmap, bitmap + 4);
    } else if (DemoSupports(pid)) {
      uint8_t data[4] = {0, 0, 0, 0};
      static const int64_t born = ClockMs();
      for (const PidInfo* info : PidsOf(1, pid)) {
        Encode(*info, Value(pid, (ClockMs() - born) / 1000.0), data);
      }
      reply.insert(reply.end(), data, data + (PidsOf(1, pid)[0]->bitLength > 8 ? 2 : 1));
    } else {
      return Bytes();  // NO DATA
    }
  } else if (mode == 3 || mode == 7) {
    const std::vector<std::string>& codes = mode == 3 ? car.stored : car.pending;
    reply.push_back(codes.size());
    for (const std::string& code : codes) {
      int letter = std::string("PCBU").find(code[0]);
      int number = std::stoi(code.substr(1), nullptr, 16);
      reply.push_back((letter << 6) | (number >> 8));
      reply.push_back(number & 0xFF);
    }
  } else if (mode == 4) {
    car.stored.clear();
    car.pending.clear();
  } else {
    return Bytes();
  }
  return reply;
}

}  // namespace ds
