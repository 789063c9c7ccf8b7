package com.norvirex.heroeseleven;

/**
 * Callbacks of the media chooser shown by Utils.selectImage.
 */
public interface OnPhotoSelect {
    /**
     * One method per chooser option; an implementer has to handle all five.
     */
    void onCameraClick();

    void onGalleryClick();

    void onMultiPhotoClick();

    void onVideoClick();

    void onPdfClick();
}
