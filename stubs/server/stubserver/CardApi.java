// Part of the stand-in backend (see StubServer): the endpoints of the app's card screens.
package stubserver;

class CardApi {

    static void register(StubServer server) {
    }
}
