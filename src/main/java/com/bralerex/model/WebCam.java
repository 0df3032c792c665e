/*
 * Holds a webcam's name, id, date, image URL, port and IP as strings.
 */
package com.bralerex.model;

public class WebCam {

    public String camName;
    public String camId;
    public String date;
    public String imageUrl;
    public String port;
    public String ip;
}
