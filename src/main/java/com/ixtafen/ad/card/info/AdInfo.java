package com.ixtafen.ad.card.info;

/**
 * One ad of the card config: the app it promotes, its media in the user's language and its texts.
 * type is 1 for an image, 0 for a video (img then holds its preview).
 */
public class AdInfo {
    public String adId;
    public String adType;
    public String ad_group_id;
    public String ad_material_id;
    /** "remote", or "local" when the media comes from the app itself. */
    public String ad_material_type = "remote";
    public String pkg;
    public String link;
    public int weight;
    public String mime;
    public String url;
    public String img;
    public String video;
    public int type;
    public String hash;
    public String defHash;
    public boolean localFirst;
    public String title;
    public String caption;
    public String desc;
    public String button;
}
