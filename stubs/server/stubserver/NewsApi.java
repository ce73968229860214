// Part of the stand-in backend (see StubServer): the endpoints of the app's news screens.
package stubserver;

class NewsApi {

    static void register(StubServer server) {
    }
}
