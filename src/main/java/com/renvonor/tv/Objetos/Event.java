/*
 * Plain holder for one scheduled match: two team names, a time text and two image references, with
 * a getter and setter for each; getEq1, getEq2, getImage and getImage2 read team1, team2, img and
 * img2.
 */
package com.renvonor.tv.Objetos;

public class Event {

    String team1, team2, hour, img, img2;

    /**
     * Values are stored as given, with no null or format check, so hour holds whatever text the
     * caller passes.
     */
    public Event(String team1, String team2, String hour, String img, String img2) {
        this.team1 = team1;
        this.team2 = team2;
        this.hour = hour;
        this.img = img;
        this.img2 = img2;
    }

    public String getEq1() {
        return team1;
    }

    public void setEq1(String team1) {
        this.team1 = team1;
    }

    public String getEq2() {
        return team2;
    }

    public void setEq2(String team2) {
        this.team2 = team2;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getImage() {
        return img;
    }

    public void setImage(String img) {
        this.img = img;
    }

    public String getImage2() {
        return img2;
    }

    public void setImage2(String img) {
        this.img2 = img;
    }
}
