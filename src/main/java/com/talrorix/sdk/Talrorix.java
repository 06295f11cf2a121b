package com.talrorix.sdk;

/**
 * The SDK's entry point, acting for one calling user.
 */
public final class Talrorix {
  public Talrorix(UserId caller) {
    this.mNativeObj = init(caller.mNativeObj);
    // Keeps caller reachable until init has copied it.
    JNIReachabilityFence.reachabilityFence1(caller);
  }

  private static native long init(long caller);

  /** Creates a group with the given options; the caller is the owner unless they name one. */
  public final GroupCreateResult groupCreate(GroupCreateOpts opts) throws Exception {
    long retVal = do_groupCreate(this.mNativeObj, opts.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(opts);
    return new GroupCreateResult(InternalPointerMarker.RAW_PTR, retVal);
  }

  private static native long do_groupCreate(long me, long opts) throws Exception;

  /** Reads a group back as the caller sees it. */
  public final GroupGetResult groupGet(GroupId id) throws Exception {
    long retVal = do_groupGet(this.mNativeObj, id.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(id);
    return new GroupGetResult(InternalPointerMarker.RAW_PTR, retVal);
  }

  private static native long do_groupGet(long me, long id) throws Exception;

  /** Adds users to the members of a group that the caller is an admin of. */
  public final GroupAccessEditResult groupAddMembers(GroupId id, UserId[] users)
      throws Exception {
    long retVal = do_groupAddMembers(this.mNativeObj, id.mNativeObj, users);
    JNIReachabilityFence.reachabilityFence1(id);
    return new GroupAccessEditResult(InternalPointerMarker.RAW_PTR, retVal);
  }

  private static native long do_groupAddMembers(long me, long id, UserId[] users)
      throws Exception;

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
}
