package com.talrorix.sdk;

import java.util.Date;
import java.util.Optional;

/**
 * A struct that contains information about the requested group.
 */
public final class GroupGetResult {
  /** Group's ID. */
  public final GroupId getId() {
    // Every getter that wraps a pointer builds a new owning object per call, so repeated calls
    // yield separate native objects, each freed on its own.
    return new GroupId(InternalPointerMarker.RAW_PTR, do_getId(this.mNativeObj));
  }

  private static native long do_getId(long me);

  /** Group's assigned name. */
  public final Optional<GroupName> getName() {
    long retVal = do_getName(this.mNativeObj);
    // A zero pointer from native code means no name was set and maps to an empty Optional.
    return retVal != 0
        ? Optional.of(new GroupName(InternalPointerMarker.RAW_PTR, retVal))
        : Optional.empty();
  }

  private static native long do_getName(long me);

  /** Group's master public key. */
  public final PublicKey getGroupMasterPublicKey() {
    return new PublicKey(
        InternalPointerMarker.RAW_PTR, do_getGroupMasterPublicKey(this.mNativeObj));
  }

  private static native long do_getGroupMasterPublicKey(long me);

  /** Whether the calling user is included in the admin list. */
  public final boolean isAdmin() {
    return do_isAdmin(this.mNativeObj);
  }

  private static native boolean do_isAdmin(long me);

  /** Whether the calling user is included in the member list. */
  public final boolean isMember() {
    return do_isMember(this.mNativeObj);
  }

  private static native boolean do_isMember(long me);

  /** Time the group was created. Represented as milliseconds from the Unix epoch. */
  public final Date getCreated() {
    // The value is milliseconds since the Unix epoch, so 0 gives 1970-01-01T00:00:00Z.
    return new Date(do_getCreated(this.mNativeObj));
  }

  private static native long do_getCreated(long me);

  /**
   * Time the group was last updated/modified. Represented as milliseconds from the Unix epoch.
   */
  public final Date getLastUpdated() {
    return new Date(do_getLastUpdated(this.mNativeObj));
  }

  private static native long do_getLastUpdated(long me);

  /** All admins of the group, if present. */
  public final Optional<GroupUserList> getAdminList() {
    long retVal = do_getAdminList(this.mNativeObj);
    // Unlike the create result, the admin list may be absent; a zero pointer maps to an empty
    // Optional.
    return retVal != 0
        ? Optional.of(new GroupUserList(InternalPointerMarker.RAW_PTR, retVal))
        : Optional.empty();
  }

  private static native long do_getAdminList(long me);

  /** All members of the group, if present. */
  public final Optional<GroupUserList> getMemberList() {
    long retVal = do_getMemberList(this.mNativeObj);
    // The member list may also be absent; a zero pointer maps to an empty Optional.
    return retVal != 0
        ? Optional.of(new GroupUserList(InternalPointerMarker.RAW_PTR, retVal))
        : Optional.empty();
  }

  private static native long do_getMemberList(long me);

  /** Whether the group needs rotation, if present. */
  public final Optional<NullableBoolean> getNeedsRotation() {
    long retVal = do_getNeedsRotation(this.mNativeObj);
    // A zero pointer means the flag is absent and maps to an empty Optional.
    return retVal != 0
        ? Optional.of(new NullableBoolean(InternalPointerMarker.RAW_PTR, retVal))
        : Optional.empty();
  }

  private static native long do_getNeedsRotation(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupGetResult other) {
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
      // Zeroing after the free makes delete idempotent, so a later finalize or second delete does
      // nothing.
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
  GroupGetResult(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupGetResult() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupGetResult) {
      return ((GroupGetResult) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
