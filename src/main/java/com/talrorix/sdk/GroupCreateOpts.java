package com.talrorix.sdk;

/**
 * A set of parameters used by `groupCreate` to indicate which optional parameters to set.
 */
public final class GroupCreateOpts {
  /** Create an empty GroupCreateOpts container. */
  public GroupCreateOpts() {
    this.mNativeObj = init();
  }

  private static native long init();

  /**
   * Create a GroupCreateOpts container with the given fields. Null id, name or owner are passed on
   * as unset.
   *
   * @param id group id, may be null
   * @param name group name, may be null
   * @param omit_owner_from_admin_list whether to leave the owner out of the admin list
   * @param omit_owner_from_member_list whether to leave the owner out of the member list
   * @param owner group owner, may be null
   * @param optional_caller_admin_list additional admins
   * @param additional_member_list additional members
   * @param needs_rotation whether the group needs rotation
   */
  public GroupCreateOpts(
      GroupId id,
      GroupName name,
      boolean omit_owner_from_admin_list,
      boolean omit_owner_from_member_list,
      UserId owner,
      UserId[] optional_caller_admin_list,
      UserId[] additional_member_list,
      boolean needs_rotation) {
    // A zero pointer is how a null argument reaches native code as unset.
    long idPtr = 0;
    if (id != null) {
      idPtr = id.mNativeObj;
    }
    long namePtr = 0;
    if (name != null) {
      namePtr = name.mNativeObj;
    }
    long ownerPtr = 0;
    if (owner != null) {
      ownerPtr = owner.mNativeObj;
    }
    // Only raw pointers of id, name and owner are passed, so the Java wrappers are not kept alive
    // by this call by themselves.
    this.mNativeObj =
        init(
            idPtr,
            namePtr,
            omit_owner_from_admin_list,
            omit_owner_from_member_list,
            ownerPtr,
            optional_caller_admin_list,
            additional_member_list,
            needs_rotation);
    // Keeps id, name and owner reachable until init returns; without it their finalizers could
    // free the pointers while init is still reading them.
    JNIReachabilityFence.reachabilityFence3(id, name, owner);
  }

  private static native long init(
      long id,
      long name,
      boolean omit_owner_from_admin_list,
      boolean omit_owner_from_member_list,
      long owner,
      UserId[] optional_caller_admin_list,
      UserId[] additional_member_list,
      boolean needs_rotation);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupCreateOpts other) {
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
  GroupCreateOpts(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupCreateOpts) {
      return ((GroupCreateOpts) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
