package com.talrorix.sdk;

/**
 * A list of the users of a group, such as its admins or members.
 */
public final class GroupUserList {
  /**
   * Each UserId of the array owns a fresh native copy of its user.
   */
  public final UserId[] getList() {
    return do_getList(this.mNativeObj);
  }

  private static native UserId[] do_getList(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupUserList other) {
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

  /**
   * Takes ownership of ptr; the assert only runs when assertions are enabled.
   */
  GroupUserList(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupUserList() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupUserList) {
      return ((GroupUserList) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
