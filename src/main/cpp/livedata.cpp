// LiveDataManager: the sampling pump that the Java side calls from the main thread.
#include "dynoscan.h"

using namespace ds;

JNIFN(void, LiveDataManager, SampleData)(JNIEnv*, jclass) {
  std::lock_guard<std::recursive_mutex> guard(lock);
}
