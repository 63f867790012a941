package com.js.schoolapp.mvp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Article (banner, news, manual page). Serializable because it travels as the Intent extra
 * "article". content is HTML, imgs_url the URLs of its pictures, thumb_url its banner/list image.
 */
public class ArticleEntity implements Serializable {
    private String id;
    private String title;
    private String author;
    private String add_time;
    private String source;
    private String content;
    private String thumb_url;
    private ArrayList<String> imgs_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public ArrayList<String> getImgs_url() {
        return imgs_url;
    }
}
