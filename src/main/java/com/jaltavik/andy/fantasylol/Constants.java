package com.jaltavik.andy.fantasylol;

public class Constants {

        static final String loginURL = "http://203.0.113.10:8080/loginUser";
        static final String RegisterURL = "http://203.0.113.10:8080/registerUser";
        static final String registerForGCMURL = "http://203.0.113.10:8080/registerForGCMNotifications";
        static final String useResetCodeURL = "http://203.0.113.10:8080/resetPasscode";
        static final String changePasswordURL = "http://203.0.113.10:8080/changePassword";
        static final String signOutURL = "http://203.0.113.10:8080/signOut";
        static final String forgotPasswordURL = "http://203.0.113.10:8080/forgotPassword";
        static final String registerLeagueURL = "http://203.0.113.10:8080/registerLeague";
        static final String joinLeagueURL = "http://203.0.113.10:8080/joinLeague";
        static final String joinPublicLeagueURL = "http://203.0.113.10:8080/joinPublicLeague";
        static final String getLeaguesURL = "http://203.0.113.10:8080/getLeagues";
        static final String getLeagueInfoURL = "http://203.0.113.10:8080/getLeagueInfo";
        static final String getTeamManagementInfoURL = "http://203.0.113.10:8080/teamManagementInfo";
        static final String getTeamDetails = "http://203.0.113.10:8080/getTeamDetails";
        static final String getPointsInfo = "http://203.0.113.10:8080/getScores";
        static final String getPlayerDetails = "http://203.0.113.10:8080/getPlayerDetails";
        static final String getOtherUsersURL = "http://203.0.113.10:8080/getUsersToTrade";
        static final String getPlayersForTradeURL = "http://203.0.113.10:8080/getPlayersForUserTrade";
        static final String sendTradeRequestURL = "http://203.0.113.10:8080/tradeRequest";
        static final String getPendingTradesURL = "http://203.0.113.10:8080/getPendingTrades";
        static final String acceptTradeURL = "http://203.0.113.10:8080/acceptTrade";
        static final String cancelTradeURL = "http://203.0.113.10:8080/cancelTrade";
        static final String getTradeablePlayersURL = "http://203.0.113.10:8080/getTradeablePlayers";
        static final String benchPlayerURL = "http://203.0.113.10:8080/benchPlayer";
        static final String getFreeAgentURL = "http://203.0.113.10:8080/getFreeAgent";
        static final String getAllPlayersURL = "http://203.0.113.10:8080/getAllPlayers";
        static final String getAvailablePlayersURL = "http://203.0.113.10:8080/getAvailablePlayers";
        static final String readyToDraftURL = "http://203.0.113.10:8080/readyToDraft";
        static final String getReadyStatusURL = "http://203.0.113.10:8080/getReadyStatus";
        static final String getDraftStatusURL = "http://203.0.113.10:8080/getDraftStatus";
        static final String draftPlayerURL = "http://203.0.113.10:8080/draftPlayer";
        static final String getMatchupsURL = "http://203.0.113.10:8080/getMatchups";

}
