/*
 * Serializable user search hit with id, nickname, profile text, picture, follow flag and vip type.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

public class SearchBlogUser implements Serializable {
    public String uid;
    public String nickname;
    public String resume;
    public String userpic;
    public int is_attention;
    public int vip_type;

}
