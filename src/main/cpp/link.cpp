// The link to the Bluetooth OBD-II adapter, an ELM327 interpreter: AT commands and hex requests
// written through OSAL.Send, replies read through OSAL.Recv up to the '>' prompt. The blocking
// commands run on the service's worker thread; ElmStart and ElmPoll run on the main thread and
// never wait: OSAL.Recv with timeout 0 returns what has arrived.
#include "engine.h"

#include <cctype>
#include <cstdio>

namespace ds {

static const int kPollTimeoutMs = 3000;
static bool adapterReady = false;

static void SendText(JNIEnv* env, const std::string& text) {
  jbyteArray bytes = env->NewByteArray(text.size());
  env->SetByteArrayRegion(bytes, 0, text.size(), reinterpret_cast<const jbyte*>(text.data()));
  env->CallStaticIntMethod(ids.osal, ids.osalSend, bytes, (jint)text.size());
  env->DeleteLocalRef(bytes);
}

// One byte, or -1 when none arrived within timeoutMs.
static int RecvByte(JNIEnv* env, int timeoutMs) {
  jbyteArray buf = env->NewByteArray(1);
  jint count = env->CallStaticIntMethod(ids.osal, ids.osalRecv, buf, 1, timeoutMs);
  jbyte byte = 0;
  if (count > 0) {
    env->GetByteArrayRegion(buf, 0, 1, &byte);
  }
  env->DeleteLocalRef(buf);
  return count > 0 && !env->ExceptionCheck() ? static_cast<uint8_t>(byte) : -1;
}

// Sends a command and reads the reply up to the prompt; false when the prompt did not come.
static bool Command(JNIEnv* env, const std::string& command, int timeoutMs, std::string* reply) {
  SendText(env, command + "\r");
  reply->clear();
  int64_t end = ClockMs() + timeoutMs;
  while (ClockMs() < end) {
    int c = RecvByte(env, static_cast<int>(end - ClockMs()));
    if (c == '>') {
      return true;
    }
    if (c > 0) {
      reply->push_back(static_cast<char>(c));
    }
  }
  return false;
}

void ElmUnlock(JNIEnv* env) {
  std::string reply;
  env->CallStaticVoidMethod(ids.osal, ids.osalRecvFlush, 100);
  // Reset, then echo, line feeds and headers off, spaces on.
  adapterReady = Command(env, "ATZ", 3000, &reply);
  for (const char* command : {"ATE0", "ATL0", "ATH0", "ATS1"}) {
    adapterReady = adapterReady && Command(env, command, 1000, &reply);
  }
}

int ElmDetect(JNIEnv* env, bool can6x, uint8_t* bitmap) {
  std::string reply;
  if (!adapterReady) {
    return 0;
  }
  // The CAN protocols 6 to 9 one by one, or the adapter's automatic search.
  for (int protocol = can6x ? 6 : 0; protocol <= (can6x ? 9 : 0); protocol++) {
    if (!Command(env, "ATSP" + std::to_string(protocol), 1000, &reply) ||
        !Command(env, "0100", protocol == 0 ? 10000 : 3000, &reply)) {
      continue;
    }
    for (const Bytes& message : ParseElmText(reply)) {
      if (message.size() >= 6 && message[0] == 0x41 && message[1] == 0x00) {
        std::copy(message.begin() + 2, message.begin() + 6, bitmap);
        Command(env, "ATDPN", 1000, &reply);
        // "A6": automatically found protocol 6.
        size_t digit = reply.find_last_of("0123456789ABCabc");
        return digit == std::string::npos ? protocol : std::stoi(reply.substr(digit, 1), nullptr, 16);
      }
    }
  }
  return 0;
}

static std::string pollText;
static int64_t pollStart;

void ElmStart(JNIEnv* env, const Bytes& request, int replies) {
  std::string text;
  char hex[3];
  for (uint8_t byte : request) {
    snprintf(hex, sizeof(hex), "%02X", byte);
    text += hex;
  }
  // A reply count lets the adapter answer without waiting out its timeout.
  if (replies > 0) {
    text += std::to_string(replies);
  }
  pollText.clear();
  pollStart = ClockMs();
  SendText(env, text + "\r");
}

ElmReply ElmPoll(JNIEnv* env) {
  ElmReply result{false, {}};
  // A read that finds nothing costs the main thread a millisecond: read every 10 ms at most.
  static int64_t lastRead = 0;
  if (ClockMs() - lastRead < 10) {
    return result;
  }
  lastRead = ClockMs();
  for (int c = RecvByte(env, 0); c > 0; c = RecvByte(env, 0)) {
    if (c == '>') {
      result.done = true;
      result.messages = ParseElmText(pollText);
      return result;
    }
    pollText.push_back(static_cast<char>(c));
  }
  result.done = ClockMs() - pollStart > kPollTimeoutMs;
  return result;
}

// Each line of hex bytes is one message; a CAN reply of several frames comes as its length on a
// line of three digits, then lines "0:", "1:", ... that make one message together. Status lines
// (SEARCHING..., NO DATA, UNABLE TO CONNECT, ?) carry no message.
std::vector<Bytes> ParseElmText(const std::string& text) {
  std::vector<Bytes> messages;
  bool multiFrame = false;
  size_t start = 0;
  while (start <= text.size()) {
    size_t end = text.find_first_of("\r\n", start);
    if (end == std::string::npos) {
      end = text.size();
    }
    std::string line;
    for (size_t i = start; i < end; i++) {
      if (text[i] != ' ') {
        line.push_back(text[i]);
      }
    }
    start = end + 1;
    size_t colon = line.find(':');
    bool frame = colon != std::string::npos && colon > 0 && colon < 3;
    std::string hex = frame ? line.substr(colon + 1) : line;
    bool isHex = !hex.empty();
    for (char c : hex) {
      isHex = isHex && std::isxdigit(static_cast<unsigned char>(c));
    }
    if (!isHex) {
      continue;
    }
    if (!frame && hex.size() == 3) {
      multiFrame = true;  // the byte count of a multi-frame reply
      messages.push_back(Bytes());
      continue;
    }
    if (hex.size() % 2 != 0) {
      continue;
    }
    if (!(frame && multiFrame)) {
      messages.push_back(Bytes());
    }
    for (size_t i = 0; i < hex.size(); i += 2) {
      messages.back().push_back(std::stoi(hex.substr(i, 2), nullptr, 16));
    }
  }
  return messages;
}

}  // namespace ds
