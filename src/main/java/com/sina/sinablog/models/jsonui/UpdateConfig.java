/*
 * Serializable config record holding the client address, checksum strings, upgrade details, splash
 * images with their SplashAdData links, and H5AdData activity entries, all as public fields with
 * no logic.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

public class UpdateConfig implements Serializable {

    private static final long serialVersionUID = 201601081800L;

    public String client_ip;
    public String jsmd5;
    public String modjsmd5;
    public String tplmd5;
    public String modtplmd5;
    public String upgrade_url;
    public String upgrade_content;
    public int upgrade_force;
    public String appver;
    public String[] launchimgs;
    public SplashAdData[] launchimgslink;
    public H5AdData[] activity_list;
}
