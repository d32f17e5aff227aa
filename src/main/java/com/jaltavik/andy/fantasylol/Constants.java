/*
 * Holds the server base address and every endpoint URL the app posts to, each made by adding a
 * path to server. The base comes from the fantasylol.server system property when it is set.
 * xmppHost picks the chat host from another property in the same way. The URL fields are static
 * final strings built from server, so they are fixed when the class is first loaded, and setting
 * the property later has no effect.
 */
package com.jaltavik.andy.fantasylol;

public class Constants {

        // the fantasy server, over HTTPS; the setting fantasylol.server (host:port) points it elsewhere
        static final String server = "https://" + System.getProperty("fantasylol.server", "203.0.113.10:8080");

        static final String loginURL = server + "/loginUser";
        static final String RegisterURL = server + "/registerUser";
        static final String registerForGCMURL = server + "/registerForGCMNotifications";
        static final String useResetCodeURL = server + "/resetPasscode";
        static final String changePasswordURL = server + "/changePassword";
        static final String signOutURL = server + "/signOut";
        static final String forgotPasswordURL = server + "/forgotPassword";
        static final String registerLeagueURL = server + "/registerLeague";
        static final String joinLeagueURL = server + "/joinLeague";
        static final String joinPublicLeagueURL = server + "/joinPublicLeague";
        static final String getLeaguesURL = server + "/getLeagues";
        static final String getLeagueInfoURL = server + "/getLeagueInfo";
        static final String getTeamManagementInfoURL = server + "/teamManagementInfo";
        static final String getTeamDetails = server + "/getTeamDetails";
        static final String getPointsInfo = server + "/getScores";
        static final String getPlayerDetails = server + "/getPlayerDetails";
        static final String getOtherUsersURL = server + "/getUsersToTrade";
        static final String getPlayersForTradeURL = server + "/getPlayersForUserTrade";
        static final String sendTradeRequestURL = server + "/tradeRequest";
        static final String getPendingTradesURL = server + "/getPendingTrades";
        static final String acceptTradeURL = server + "/acceptTrade";
        static final String cancelTradeURL = server + "/cancelTrade";
        /**
         * BenchingActivity posts userID, leagueID, role and split here to get the players it lists
         * below the team rows.
         */
        static final String getTradeablePlayersURL = server + "/getTradeablePlayers";
        /**
         * Takes userID, leagueID, role1 and role2 from BenchingActivity to swap two roster slots.
         */
        static final String benchPlayerURL = server + "/benchPlayer";
        /**
         * Takes userID, leagueID, role and playerID to put a free agent into a roster slot.
         */
        static final String getFreeAgentURL = server + "/getFreeAgent";
        static final String getAllPlayersURL = server + "/getAllPlayers";
        static final String getAvailablePlayersURL = server + "/getAvailablePlayers";
        static final String readyToDraftURL = server + "/readyToDraft";
        static final String getReadyStatusURL = server + "/getReadyStatus";
        static final String getDraftStatusURL = server + "/getDraftStatus";
        static final String draftPlayerURL = server + "/draftPlayer";
        static final String getMatchupsURL = server + "/getMatchups";

        // the host Smack connects to; unset, it is the XMPP service name
        static String xmppHost(String serviceName) {
                // If the property is not set, the serviceName argument is returned unchanged, so a
                // null argument then yields null.
                return System.getProperty("fantasylol.xmpp.host", serviceName);
        }
}
