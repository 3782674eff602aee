/*
 * Identifies a caller by package name, pid and uid, with value equality that compares pid only
 * when both sides have a non-negative one.
 */
package app.session;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

class UserIdentity implements SessionIdentity {
    private int pid;
    private int uid;
    private String packageName;

    UserIdentity(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UserIdentity)) return false;
        UserIdentity other = (UserIdentity) obj;
        // If either pid is negative, only package name and uid are compared. For example, pid -1
        // equals pid 1234 when the package and uid match.
        if (pid < 0 || other.pid < 0) {
            return TextUtils.equals(packageName, other.packageName) &&
                    uid == other.uid;
        }

        return TextUtils.equals(packageName, other.packageName) &&
                pid == other.pid &&
                uid == other.uid;
    }

    @Override
    public int hashCode() {
        // The pid is left out of the hash so objects equal under either rule still share a hash
        // code.
        return ObjectsCompat.hash(packageName, uid);
    }
}
