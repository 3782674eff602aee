package app.session;

// androidx.media's MediaSessionManager.RemoteUserInfoImpl (package-private there): the type of a
// session user's identity.
interface SessionIdentity {
}
