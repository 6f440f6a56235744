// Stand-in for ShareSDK's share sheet (cn.sharesdk.onekeyshare.OnekeyShare): keeps what is set and shows nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    String title;
    String titleUrl;
    String text;
    String imagePath;
    String imageUrl;
    String url;
    String site;
    String siteUrl;
    boolean silent;
    boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Nothing is shown or shared here, unlike ShareSDK, where this opens the platform list for the
     * fields set above.
     */
    public void show(Context context) {
    }
}
