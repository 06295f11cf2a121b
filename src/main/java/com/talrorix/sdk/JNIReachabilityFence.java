package com.talrorix.sdk;

import java.lang.ref.Reference;

/**
 * Keeps wrappers reachable until a native call that reads their pointers has returned.
 */
final class JNIReachabilityFence {
  private JNIReachabilityFence() {}

  static void reachabilityFence1(Object ref1) {
    Reference.reachabilityFence(ref1);
  }

  static void reachabilityFence3(Object ref1, Object ref2, Object ref3) {
    Reference.reachabilityFence(ref1);
    Reference.reachabilityFence(ref2);
    Reference.reachabilityFence(ref3);
  }
}
