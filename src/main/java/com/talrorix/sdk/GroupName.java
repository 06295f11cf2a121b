package com.talrorix.sdk;

/**
 * A container for a valid group name.
 */
public final class GroupName {
  /**
   * Validates and converts a unicode string into a GroupName
   *
   * @param raw_name the unicode string to validate
   */
  public static GroupName validate(String raw_name) throws Exception {
    // If native validation throws, no GroupName is built and no pointer is wrapped.
    return new GroupName(InternalPointerMarker.RAW_PTR, do_validate(raw_name));
  }

  private static native long do_validate(String raw_name) throws Exception;

  /** Get the underlying name as a unicode string. */
  public final String getName() {
    return do_getName(this.mNativeObj);
  }

  private static native String do_getName(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupName other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    // Keeps other reachable until the native comparison returns, so its finalizer cannot free the
    // pointer mid-call.
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  public synchronized void delete() {
    if (this.mNativeObj != 0) {
      do_delete(this.mNativeObj);
      // Zeroing after the free makes delete idempotent, so a later finalize never frees the
      // pointer twice.
      this.mNativeObj = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      delete();
    } finally {
      super.finalize();
    }
  }

  private static native void do_delete(long me);

  long mNativeObj;

  GroupName(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupName() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupName) {
      // A null or foreign type fails instanceof and gives false.
      return ((GroupName) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
