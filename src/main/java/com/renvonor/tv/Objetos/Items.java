package com.renvonor.tv.Objetos;

/**
 * One search result: a channel with an info text.
 */
public class Items extends Channels {

    String info;

    public Items(String canal, String img, String url, String url2, String agent, String referer, String flags, String drm, String options, String info) {
        super(canal, img, url, url2, agent, referer, flags, drm, options);
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
