/*
 * Holds one league member's identity and roster: a username and numeric ID fixed at construction,
 * plus ten slot strings (top, jungle, mid, adc, support, team, flex and three subs) that stay null
 * until their setters run. Each getter and setter only reads or writes its matching field, with no
 * checks, so any string, null included, can be stored.
 */
package com.jaltavik.andy.fantasylol;

public class DraftOrderUser {
    private String username;
    private long userID;
    private String top;
    private String jungle;
    private String mid;
    private String adc;
    private String support;
    private String team;
    private String flex;
    private String subOne;
    private String subTwo;
    private String subThree;

    /**
     * Package-private, so only classes in this package can create one. The ID and username have no
     * setters, so they keep the values given here.
     */
    DraftOrderUser(String username, long userID){
        this.username = username;
        this.userID = userID;
    }

    public String getUsername(){
        return this.username;
    }

    public long getUserID(){
        return this.userID;
    }

    public String getTop(){
        return this.top;
    }

    public void setTop(String top){
        this.top = top;
    }

    public String getJungle(){
        return this.jungle;
    }

    public void setJungle(String jungle){
        this.jungle = jungle;
    }

    public String getMid(){
        return this.mid;
    }

    public void setMid(String mid){
        this.mid = mid;
    }

    public String getADC(){
        return this.adc;
    }

    public void setADC(String adc){
        this.adc = adc;
    }

    public String getSupport(){
        return this.support;
    }

    public void setSupport(String support){
        this.support = support;
    }

    public String getTeam(){
        return this.team;
    }

    public void setTeam(String team){
        this.team = team;
    }

    public String getFlex(){
        return this.flex;
    }

    public void setFlex(String flex){
        this.flex = flex;
    }

    public String getSubOne(){
        return this.subOne;
    }

    public void setSubOne(String subOne){
        this.subOne = subOne;
    }

    public String getSubTwo(){
        return this.subTwo;
    }

    public void setSubTwo(String subTwo){
        this.subTwo = subTwo;
    }

    public String getSubThree(){
        return this.subThree;
    }

    public void setSubThree(String subThree){
        this.subThree = subThree;
    }
}
