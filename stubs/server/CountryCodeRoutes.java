/*
 * Stand-in server (see AppServer): the login service's list of countries for phone sign-in (ajax/countrycodes, the
 * login SDK's envelope): their dialling codes and names, data/countrycodes.json, the usual ones first.
 */
package server;

final class CountryCodeRoutes {
    private CountryCodeRoutes() {
    }

    static void register() {
        AppServer.route("ajax/countrycodes", request -> AppServer.sdk(0, "", AppServer.data("countrycodes.json")));
    }
}
