package com.renvonor.tv.Objetos;

/**
 * One category of the home grid. type "none" opens a plain channel list; any other type names the
 * first array of a sub-category reply.
 */
public class Categorias {

    String title, description, image, string, type, agent;

    public Categorias(String title, String description, String image, String string, String type, String agent) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.string = string;
        this.type = type;
        this.agent = agent;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getString() {
        return string;
    }

    public String getType() {
        return type;
    }
}
