package com.rd.anim;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.rd.anim.model.layer.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A composition parsed by Lottie whose layers and keyframes are the project's own copies, so their
 * frames can be moved, and whose length can be set to the frames actually played.
 */
public class Composition {
    private final LottieComposition composition;
    private final List<Layer> layers;
    // Each precomp's layers are copied once, so every layer referring to it shares them.
    private final Map<String, List<Layer>> precomps = new HashMap<>();
    private final Map<String, ImageAsset> images = new HashMap<>();
    private float playFrames;

    Composition(LottieComposition composition) {
        this.composition = composition;
        layers = copy(composition.getLayers());
        for (Map.Entry<String, LottieImageAsset> image : composition.getImages().entrySet()) {
            images.put(image.getKey(), new ImageAsset(image.getValue()));
        }
    }

    private List<Layer> copy(List<com.airbnb.lottie.model.layer.Layer> source) {
        if (source == null) {
            return null;
        }
        List<Layer> ret = new ArrayList<>();
        for (com.airbnb.lottie.model.layer.Layer layer : source) {
            ret.add(new Layer(this, layer));
        }
        return ret;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * The layers of the precomp with this id, or null if there is none.
     */
    public List<Layer> getPrecomps(String id) {
        if (!precomps.containsKey(id)) {
            precomps.put(id, copy(composition.getPrecomps(id)));
        }
        return precomps.get(id);
    }

    public Map<String, ImageAsset> getImages() {
        return images;
    }

    public Rect getBounds() {
        return composition.getBounds();
    }

    public float getFrameRate() {
        return composition.getFrameRate();
    }

    public float getStartFrame() {
        return composition.getStartFrame();
    }

    /**
     * The frames set by setPlayFrames, else the composition's own length.
     */
    public float getDurationFrames() {
        return playFrames > 0 ? playFrames : composition.getDurationFrames();
    }

    /**
     * In ms.
     */
    public float getDuration() {
        return getDurationFrames() / getFrameRate() * 1000;
    }

    public void setPlayFrames(float playFrames) {
        this.playFrames = playFrames;
    }
}
