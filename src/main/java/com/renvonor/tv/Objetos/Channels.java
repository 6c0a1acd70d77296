package com.renvonor.tv.Objetos;

/**
 * One channel of a list: its name, logo, the two stream addresses and what the player sends with
 * them. A non-empty options value points to a further list instead of a stream.
 */
public class Channels {

    String canal, img, url, url2, agent, referer, flags, drm, options;

    public Channels(String canal, String img, String url, String url2, String agent, String referer, String flags, String drm, String options) {
        this.canal = canal;
        this.img = img;
        this.url = url;
        this.url2 = url2;
        this.agent = agent;
        this.referer = referer;
        this.flags = flags;
        this.drm = drm;
        this.options = options;
    }

    public String getCanal() {
        return canal;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public String getImage() {
        return img;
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

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getDRM() {
        return drm;
    }

    public void setDRM(String drm) {
        this.drm = drm;
    }

    public String getOptions() {
        return options;
    }
}
