/*
 * Holds one lobby row: a username and a ready flag that the lobby adapter treats as ready when it
 * is 1.
 */
package com.jaltavik.andy.fantasylol;

public class ReadyUsers {
    private String username;
    private int isReady;

    ReadyUsers(String username, int isReady){
        this.username = username;
        this.isReady = isReady;
    }

    public String getUsername(){
        return this.username;
    }

    public int getIsReady(){
        return this.isReady;
    }
}
