/*
 * Pairs the package name, pid and uid kept by UserIdentity with a platform RemoteUserInfo. That
 * object is either built from the three values through IdentityKeys, or taken as given with the
 * three values read from it. Equality and hashing come from UserIdentity.
 */
package app.session;

import android.media.session.MediaSessionManager;

/**
 * Session identity backed by a {@link MediaSessionManager.RemoteUserInfo}.
 */
final class RemoteUserIdentity extends UserIdentity {
    final MediaSessionManager.RemoteUserInfo remoteUser;

    RemoteUserIdentity(String packageName, int pid, int uid) {
        super(packageName, pid, uid);
        remoteUser = IdentityKeys.create(packageName, pid, uid);
    }

    RemoteUserIdentity(MediaSessionManager.RemoteUserInfo remoteUser) {
        super(remoteUser.getPackageName(),
                remoteUser.getPid(),
                remoteUser.getUid());
        this.remoteUser = remoteUser;
    }

    static String packageNameOf(MediaSessionManager.RemoteUserInfo remoteUser) {
        return remoteUser.getPackageName();
    }
}
