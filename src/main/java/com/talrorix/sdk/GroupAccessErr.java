/*
 * Describes a failed group access as a group id and an error string, both fetched from a native
 * object; getId wraps the returned handle in a new GroupId, and getErr returns the text.
 */
package com.talrorix.sdk;

/**
 * Error type for when accessing a group is unsuccessful
 */
public final class GroupAccessErr {
  public final GroupId getId() {
    // Each call yields a new GroupId whose own delete or finalizer then governs the handle it
    // wraps.
    return new GroupId(InternalPointerMarker.RAW_PTR, do_getId(this.mNativeObj));
  }

  private static native long do_getId(long me);

  public final String getErr() {
    return do_getErr(this.mNativeObj);
  }

  private static native String do_getErr(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupAccessErr other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  public synchronized void delete() {
    if (this.mNativeObj != 0) {
      do_delete(this.mNativeObj);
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

  /**
   * Set once by the constructor and reset to 0 only by delete; every native call except delete
   * reads it without synchronization.
   */
  long mNativeObj;

  GroupAccessErr(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupAccessErr() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupAccessErr) {
      return ((GroupAccessErr) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
