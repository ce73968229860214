// Part of the stand-in backend (see StubServer): the endpoints of the app's meeting screens.
package stubserver;

class MeetingApi {

    static void register(StubServer server) {
    }
}
