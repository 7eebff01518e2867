/*
 * Holds three string values, is_auth, is_skip and web, each with a getter and setter; none is
 * parsed, so callers compare the strings themselves.
 */
package com.game.sdk.domain;

public class GameRealName {
    
    private String is_auth;
    private String is_skip;
    private String web;
    
    public String getIs_auth() {
        return is_auth;
    }
    public void setIs_auth(String is_auth) {
        this.is_auth = is_auth;
    }
    public String getWeb() {
        return web;
    }
    public void setWeb(String web) {
        this.web = web;
    }
    public String getIs_skip() {
        return is_skip;
    }
    public void setIs_skip(String is_skip) {
        this.is_skip = is_skip;
    }
    

}
