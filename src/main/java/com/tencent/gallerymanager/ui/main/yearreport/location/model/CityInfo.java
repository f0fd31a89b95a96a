/*
 * Plain holder for a city's name, an integer score and a count, set and read through accessors;
 * the fields are package-private, so classes in this package can also reach them directly.
 */
package com.tencent.gallerymanager.ui.main.yearreport.location.model;

public class CityInfo {
    String name;
    int score;
    int count;

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
