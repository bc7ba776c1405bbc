package com.bravalio.platform.android.vk;

/**
 * One VK friend handed to the game by Xinyd.getVKFriendsList: display name, VK user id and the
 * 50 px photo URL.
 */
public class VKFriend {
    private String name = "";
    private String vkId = "";
    private String imgUrl = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVkId(String vkId) {
        this.vkId = vkId;
    }

    public String getVkId() {
        return vkId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
