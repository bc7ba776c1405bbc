// Stand-in for the VK SDK's VKShareDialogBuilder. show() opens no dialog: the signed-in test
// identity "posts" at once (onVkShareComplete with post id 1); without a signed-in user it
// answers onVkShareCancel. Nothing is sent anywhere.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {
    private VKShareDialog.VKShareDialogListener listener;

    public VKShareDialogBuilder setText(CharSequence text) {
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        if (VKAccessToken.currentToken() == null) {
            listener.onVkShareCancel();
        } else {
            listener.onVkShareComplete(1);
        }
    }
}
