// Stand-in for the app's backend server: (work in progress).
package stub.server;

final class MessageApi {

    private MessageApi() {
    }

    static void register(StandInServer s) {
    }

    static void add(Store st, String sysId, String title, String content) {
    }
}
