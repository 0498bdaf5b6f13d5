/*
 * Copies a Lottie image asset's size, id, file name and folder into the project's own type.
 */
package com.rd.anim;

import com.airbnb.lottie.LottieImageAsset;

public class ImageAsset extends LottieImageAsset {

    ImageAsset(LottieImageAsset asset) {
        super(asset.getWidth(), asset.getHeight(), asset.getId(), asset.getFileName(), asset.getDirName());
    }
}
