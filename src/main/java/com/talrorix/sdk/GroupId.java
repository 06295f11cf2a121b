package com.talrorix.sdk;

/**
 * A container for a valid group id.
 */
public final class GroupId {
  /**
   * Validates and converts a unicode string into a GroupId
   *
   * @param raw_id the unicode string to validate
   */
  public static GroupId validate(String raw_id) throws Exception {
    // If native validation throws, no GroupId is built and no pointer is wrapped.
    return new GroupId(InternalPointerMarker.RAW_PTR, do_validate(raw_id));
  }

  private static native long do_validate(String raw_id) throws Exception;

  /** Get the underlying id as a unicode string. */
  public final String getId() {
    return do_getId(this.mNativeObj);
  }

  private static native String do_getId(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupId other) {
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

  GroupId(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupId() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupId) {
      // A null or foreign type fails instanceof and gives false.
      return ((GroupId) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
