/*
 * Holds one draftable player's ID, name, team and role as read from the server, with read-only
 * getters used by the pick list.
 */
package com.jaltavik.andy.fantasylol;

public class Player
{
    private int playerID;
    private String playerName;
    private String teamName;
    private String role;

    /**
     * Package-private, so only code in this package creates players; the values are stored as
     * given, without checks.
     */
    Player(int playerID, String playerName, String teamName, String role)
    {
        this.playerID = playerID;
        this.playerName = playerName;
        this.teamName = teamName;
        this.role = role;
    }


    public int getPlayerID()
    {
        return playerID;
    }

    public String getPlayerName()
    {
        return playerName;
    }

    public String getTeamName()
    {
        return teamName;
    }

    public String getRole()
    {
        return role;
    }
}
