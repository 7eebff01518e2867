/*
 * Plain holder of eight string fields with a getter and setter each: a date, a "my_"-prefixed trio
 * of protocol, port and use-domain values, and an unprefixed set of domain, protocol, port and
 * use-domain. Nothing is parsed or checked.
 */
package com.game.sdk.domain;

public class GameDomainBean {
    private String date;
    private String my_protocol;
    private String my_port;
    private String my_use_domain;
    private String domain;
    private String protocol;
    private String port;
    /**
     * Port and use_domain are strings like the rest, so callers must convert them themselves.
     */
    private String use_domain;
    
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getMy_protocol() {
        return my_protocol;
    }
    public void setMy_protocol(String my_protocol) {
        this.my_protocol = my_protocol;
    }
    public String getMy_port() {
        return my_port;
    }
    public void setMy_port(String my_port) {
        this.my_port = my_port;
    }
    public String getMy_use_domain() {
        return my_use_domain;
    }
    public void setMy_use_domain(String my_use_domain) {
        this.my_use_domain = my_use_domain;
    }
    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }
    public String getProtocol() {
        return protocol;
    }
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    public String getPort() {
        return port;
    }
    public void setPort(String port) {
        this.port = port;
    }
    public String getUse_domain() {
        return use_domain;
    }
    public void setUse_domain(String use_domain) {
        this.use_domain = use_domain;
    }
    
    @Override
    public String toString() {
        // Prints only the four unprefixed fields; date and the my_ fields never appear in log
        // output.
        return "GameDomainBean [domain=" + domain + ", protocol=" + protocol + ", port=" + port + ", use_domain=" + use_domain + "]";
    }
}
