/*
 * Serializable station record holding id, title, image, URL, post type and row type.
 */
package com.ixderex.keralaradiomusics;

import java.io.Serializable;

public class FmRadio_Model implements Serializable {
    String post_id, post_title, post_img, post_url, post_type, type;

    public FmRadio_Model(String type) {
        this.type = type;
    }
}
