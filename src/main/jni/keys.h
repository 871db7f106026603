/* The two AES-128 keys of the API protocol: security.c returns them to the app, and the stub
 * server (stubs/server/stubserver/StubApiServer.java) reads them from this file. */
#define PK "vlv-movie-pk-016"
#define SK "vlv-device-sk-16"
