package com.quateria.smartsocket.model;

/**
 * Answer of the update check: the title and text of the new version and where to download it.
 */
public class CheckUpdate {
    private String updatetitle;    //更新标题
    private String updatecontent;    //更新内容
    private String downloadurl;    //下载地址

    public String getUpdatetitle() {
        return updatetitle;
    }

    public void setUpdatetitle(String updatetitle) {
        this.updatetitle = updatetitle;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
