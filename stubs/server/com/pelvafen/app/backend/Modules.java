// Part of the backend stand-in (see BackendServer): the endpoints that each part of the app calls
// beyond signing in, one class of routes per part.
package com.pelvafen.app.backend;

final class Modules
{
    private Modules()
    {
    }

    static void register(BackendServer server)
    {
        // one line per part: XxxRoutes.register(server);
        RewardRoutes.register(server);
        EventRoutes.register(server);
        MessageRoutes.register(server);
        FriendRoutes.register(server);
        ClubRoutes.register(server);
        ContestRoutes.register(server);
        MainRoutes.register(server);
        OrderRoutes.register(server);
        ReportRoutes.register(server);
        DrinkRoutes.register(server);
    }
}
