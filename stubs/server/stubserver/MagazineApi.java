// Part of the stand-in backend (see StubServer): the endpoints of the app's magazine screens.
package stubserver;

class MagazineApi {

    static void register(StubServer server) {
    }
}
