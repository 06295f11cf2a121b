/*
 * Command-line walk-through of the group calls. It validates GROUP_ID, GROUP_NAME, OWNER and any
 * MEMBER arguments, creates the group as the owner, adds the members, then reads the group back as
 * one member and as a fixed outsider id. Each call builds its own Talrorix for the acting user,
 * and each result is printed field by field, with absent values shown as "absent".
 */
import com.talrorix.sdk.GroupAccessEditErr;
import com.talrorix.sdk.GroupAccessEditResult;
import com.talrorix.sdk.GroupCreateOpts;
import com.talrorix.sdk.GroupCreateResult;
import com.talrorix.sdk.GroupGetResult;
import com.talrorix.sdk.GroupId;
import com.talrorix.sdk.GroupName;
import com.talrorix.sdk.GroupUserList;
import com.talrorix.sdk.NullableBoolean;
import com.talrorix.sdk.Talrorix;
import com.talrorix.sdk.UserId;
import java.util.Arrays;
import java.util.Optional;

/** Creates a group, adds members and reads the group back: GROUP_ID GROUP_NAME OWNER MEMBER... */
public class GroupExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: GroupExample GROUP_ID GROUP_NAME OWNER MEMBER...");
      System.exit(2);
    }
    // The native library must load before any validate call, since validation and every wrapper
    // method are native.
    System.loadLibrary("talrorix");
    GroupId id;
    GroupName name;
    UserId owner;
    // With exactly three arguments this array is empty, so no one is added and the later read
    // falls back to the owner.
    UserId[] members = new UserId[args.length - 3];
    // Validated outside the try, so a rejection here escapes main as an exception rather than
    // exiting with status 1.
    UserId outsider = UserId.validate("outsider");
    try {
      id = GroupId.validate(args[0]);
      name = GroupName.validate(args[1]);
      owner = UserId.validate(args[2]);
      for (int i = 0; i < members.length; i++) {
        members[i] = UserId.validate(args[i + 3]);
      }
    } catch (Exception e) {
      System.err.println(e.getMessage());
      System.exit(1);
      // The compiler does not know that System.exit ends the method, so this return keeps id, name
      // and owner definitely assigned below.
      return;
    }
    GroupCreateResult created = new Talrorix(owner).groupCreate(
        new GroupCreateOpts(id, name, false, false, null, new UserId[0], new UserId[0], false));
    System.out.println("created " + created.getId().getId() + " \""
        + created.getName().map(GroupName::getName).orElse("") + "\", owner "
        + created.getOwner().getId() + ", at " + created.getCreated().toInstant());
    System.out.println("  admins " + list(created.getAdminList()) + ", members "
        + list(created.getMemberList()) + ", isAdmin " + created.isAdmin() + ", isMember "
        + created.isMember() + ", needsRotation " + flag(created.getNeedsRotation()));

    GroupAccessEditResult added = new Talrorix(owner).groupAddMembers(id, members);
    System.out.println("added " + users(added.getSucceeded()));
    // Per-user refusals, such as a user who is already a member, come back in getFailed rather
    // than as an exception.
    for (GroupAccessEditErr failed : added.getFailed()) {
      System.out.println("  failed " + failed.getUser().getId() + ": " + failed.getError());
    }

    UserId member = members.length > 0 ? members[0] : owner;
    // For the outsider read, the tests show both lists absent, which orElse prints as "absent".
    for (UserId reader : new UserId[] {member, outsider}) {
      GroupGetResult got = new Talrorix(reader).groupGet(id);
      System.out.println("read by " + reader.getId() + ": " + got.getId().getId() + " \""
          + got.getName().map(GroupName::getName).orElse("") + "\", admins "
          + got.getAdminList().map(GroupExample::list).orElse("absent") + ", members "
          + got.getMemberList().map(GroupExample::list).orElse("absent") + ", isAdmin "
          + got.isAdmin() + ", isMember " + got.isMember() + ", needsRotation "
          + flag(got.getNeedsRotation()));
    }
  }

  private static String users(UserId[] users) {
    // Joins the plain id strings in Arrays.toString form, so ids alice and bob print as [alice,
    // bob].
    return Arrays.toString(Arrays.stream(users).map(UserId::getId).toArray());
  }

  private static String list(GroupUserList list) {
    return users(list.getList());
  }

  private static String flag(Optional<NullableBoolean> flag) {
    // Prints true or false when the flag is present, and absent otherwise.
    return flag.map(f -> String.valueOf(f.getBoolean())).orElse("absent");
  }
}
