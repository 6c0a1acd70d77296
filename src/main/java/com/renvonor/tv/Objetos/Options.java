package com.renvonor.tv.Objetos;

/**
 * One playback option of a channel. The empty constructor lets a database record be read into it
 * by its keys (canal, agent, url, url2, drm, referer).
 */
public class Options {

    String canal, agent, url, url2, drm, referer;

    public Options() {
    }

    public Options(String canal, String agent, String url, String url2, String drm, String referer) {
        this.canal = canal;
        this.agent = agent;
        this.url = url;
        this.url2 = url2;
        this.drm = drm;
        this.referer = referer;
    }

    public String getCanal() {
        return canal;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getDRM() {
        return drm;
    }

    public void setDRM(String drm) {
        this.drm = drm;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
