/*
 * Tests ImageLayer drawing on an engine canvas. The LayerManager has a 720x1280 composition and a
 * "photo" entry whose layer size is 300x200 but whose bitmap is only 30x20. A layer is built by
 * name through LayerCreateInfo, and drawLayer sets its paint alpha, fills its bounds and leaves
 * the canvas save count where it found it. Drawing goes to the bitmap, to a callback on the layer
 * info, or to a group model's content. When the manager has a renderNodeProvider, drawing goes
 * through a render node made per call.
 */
package com.rd.rddo.rddofor.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.ae.LayerManager;
import com.rd.ae.LayerSize;
import com.rd.ae.asset.AssetModels;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;
import com.rd.vecore.models.impl.LayerInfoImpl;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.utils.LibraryLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * An AE image layer draws its bitmap, its group or its callback on the engine canvas, straight or
 * through a render node, and reports its bounds.
 */
@RunWith(AppTestRunner.class)
public class ImageLayerTest {
    private LayerManager manager;
    private Matrix identity;
    /**
     * The model holds this same info object, so setting callBack later changes the layer already
     * built.
     */
    private final LayerInfoImpl info = new LayerInfoImpl();
    private AssetModels.LayerBitmapModel model;

    @Before
    public void setUp() {
        // The native library must be loaded before Matrix or any canvas is created.
        LibraryLoader.loadLibrary();
        identity = new Matrix();
        manager = new LayerManager(new Rect(0, 0, 720, 1280));
        // The 300x200 size differs from the 30x20 bitmap, so the expected bounds show that the
        // layer size is what counts.
        manager.layerSizes.put("photo", new LayerSize(300, 200));
        model = new AssetModels.LayerBitmapModel(info,
                new BitmapEx(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        manager.assets.models.put("photo", model);
    }

    @Test
    public void drawsItsBitmapGroupOrCallbackAndReportsItsBounds() {
        ImageLayer layer = new ImageLayer(manager, new LayerCreateInfo(manager, "photo"));
        Canvas canvas = RenderNode.create("frame", true).start(720, 1280);
        layer.drawLayer(canvas, identity, 128);
        assertEquals(new Rect(0, 0, 300, 200), layer.bounds);
        assertEquals(128, layer.layerPaint.alpha);
        // A count of 1 after drawing shows that drawLayer restores every save it makes.
        assertEquals(1, canvas.getSaveCount());

        // a callback that draws the layer itself: the bitmap is left out
        List<Object> drawn = new ArrayList<>();
        info.callBack = (wrapper, layerInfo, width, height, paint) -> {
            // A value of 2 here means drawLayer has saved once around the callback.
            drawn.add(wrapper.canvas.getSaveCount());
            drawn.add(width + "x" + height);
            drawn.add(paint);
            return true;
        };
        // Cleared first so the test can see that the callback path leaves the bounds unset.
        layer.bounds.setEmpty();
        layer.drawLayer(canvas, identity, 255);
        assertTrue(layer.bounds.isEmpty());
        assertEquals(List.of(2, "300x200", layer.layerPaint), drawn);

        // a group layer without a size of its own takes the composition's
        MGroup group = new MGroup();
        // The override records the content so the test can see the group was fetched. It lands at
        // index 3, after the three callback entries.
        manager.assets.models.put("title", new AssetModels.LayerGroupModel(null, group) {
            @Override
            public Object getContent() {
                drawn.add(content);
                return content;
            }
        });
        // "title" has no entry in layerSizes, so the width falls back to the composition's 720.
        ImageLayer titles = new ImageLayer(manager, new LayerCreateInfo(manager, "title"));
        assertEquals(720, titles.width);
        titles.drawLayer(canvas, identity, 255);
        assertSame(group, drawn.get(3));

        // Starts non-empty, so the next check proves that getBounds overwrites it.
        RectF area = new RectF(1, 1, 2, 2);
        layer.getBounds(area, identity, false);
        assertEquals(new RectF(0, 0, 300, 200), area);
        // "none" has no model: its bounds come back empty and its drawer reports nothing drawn.
        ImageLayer missing = new ImageLayer(manager, new LayerCreateInfo(manager, "none"));
        missing.getBounds(area, identity, false);
        assertTrue(area.isEmpty());
        assertFalse(missing.drawer.draw(canvas, identity, null));
    }

    @Test
    public void drawsThroughARenderNodeKeepingTheNodesOwnPaint() {
        List<RenderNode> nodes = new ArrayList<>();
        Paint own = new Paint(0);
        manager.renderNodeProvider = (drawer, matrix, opacity) -> {
            RenderNode node = RenderNode.create("layer", false);
            Canvas canvas = node.start(drawer.getWidth(), drawer.getHeight());
            drawer.draw(canvas, matrix, null);
            node.end(canvas);
            // The first node gets no paint of its own, so it takes the layer's paint. The second
            // keeps its own paint, which then receives the alpha of 60.
            node.setLayerPaint(nodes.size() == 1 ? own : null);
            nodes.add(node);
            return node;
        };
        ImageLayer layer = new ImageLayer(manager, new LayerCreateInfo(manager, "photo"));
        Canvas canvas = RenderNode.create("frame", true).start(720, 1280);
        layer.drawLayer(canvas, identity, 100);
        layer.drawLayer(canvas, identity, 60);

        assertEquals(new Rect(0, 0, 300, 200), layer.bounds);
        assertSame(layer.layerPaint, nodes.get(0).getLayerPaint());
        assertSame(own, nodes.get(1).getLayerPaint());
        assertEquals(60, own.alpha);
        // Neither node is still valid once drawLayer has returned.
        assertFalse(nodes.get(0).isValid() || nodes.get(1).isValid());
        assertEquals(1, canvas.getSaveCount());
    }
}
