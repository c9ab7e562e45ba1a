/*
 * Plain holder for an update's version number, name and URL; the no-argument constructor gives
 * version 0 and null strings.
 */
package com.ellaria.bean;

public class UpdateInfo {
    public int Version;
    public String Name,Url;


    public UpdateInfo(int version, String name, String url) {
        Version = version;
        Name = name;
        Url = url;
    }

    public UpdateInfo(){
        this(0,null,null);
    }
}
