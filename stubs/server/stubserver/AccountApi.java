// Part of the stand-in backend (see StubServer): the endpoints of the app's account screens.
package stubserver;

class AccountApi {

    static void register(StubServer server) {
    }
}
