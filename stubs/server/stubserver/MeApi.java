// Part of the stand-in backend (see StubServer): the endpoints of the app's me screens.
package stubserver;

class MeApi {

    static void register(StubServer server) {
    }
}
