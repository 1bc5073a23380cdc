/*
 * One video entry: its video URL, title and thumbnail URL, all as strings.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class VideoListBean implements Serializable{

    public String videoUrl;
    public String title;
    public String thumbUrl;
}
