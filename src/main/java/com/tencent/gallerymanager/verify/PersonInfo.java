/*
 * Holds a person's name, ID number, phone number and two photo paths.
 */
package com.tencent.gallerymanager.verify;

public class PersonInfo {

    public String name;

    public String idNum;

    public String phoneNum;

    public String photoDatePos;

    public String photoDateNeg;
}
