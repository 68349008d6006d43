/* Stand-in server (see AppServer): the paths the app asks for at start-up, on the store home, the account page and login. */
package server;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register() {
    }
}
