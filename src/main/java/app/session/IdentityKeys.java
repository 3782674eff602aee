/*
 * Wraps the platform RemoteUserInfo constructor in one static call that takes a package name,
 * process id and user id.
 */
package app.session;

import android.media.session.MediaSessionManager;

// Builds the platform's remote user info for a package, pid and uid, as androidx.media does.
final class IdentityKeys {

    static MediaSessionManager.RemoteUserInfo create(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
