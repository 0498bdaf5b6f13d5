/*
 * Draws one image layer of a composition. An anonymous LayerDrawer looks up the layer's asset
 * model by ref id and lets that model's layer callback draw first. If the callback does not draw,
 * it draws the bitmap stretched to the layer size or the MGroup content. drawLayer applies opacity
 * and the matrix, then either hands the drawer to a render node from renderNodeProvider or calls
 * it directly. getBounds maps the scaled layer size through boundsMatrix, and every model that is
 * found is released after use.
 */
package com.rd.rddo.rddofor.layer;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.ae.render.drawer.LayerDrawer;
import com.rd.ae.asset.AssetModels;
import com.rd.ae.LayerSize;
import com.rd.ae.Assets;
import com.rd.ae.LayerManager;
import com.rd.ae.util.ScaleUtils;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.impl.LayerInfoImpl;
import com.rd.vecore.utils.canvas.CanvasWrapper;
import com.rd.xpk.editor.modal.MGroup;

public class ImageLayer extends Layer {
    public final String layerName = "ImageLayer";
    /**
     * Fixed at construction, either from the composition's per-layer sizes or from its bounds, and
     * used as the draw size on every path.
     */
    public final int width, height;
    public final Paint layerPaint = new Paint(3);
    /**
     * Reused as the bitmap destination on every draw rather than allocated per frame.
     */
    public final Rect bounds = new Rect();
    /**
     * Returns false only when no model exists for the ref id; otherwise it returns true even when
     * nothing was drawn, such as with a recycled bitmap or another model type.
     */
    public LayerDrawer drawer = new LayerDrawer() {
        @Override
        public boolean draw(Canvas canvas, Matrix matrix, Paint paint) {
            Assets.LayerModel model = findModel();
            if (null == model)
                return false;

            // A callback returning true suppresses the default bitmap or group drawing below.
            boolean drawnByCallback = false;
            try {
                AEFragmentInfo.LayerInfo layerInfo = model.getLayerInfo();
                if (layerInfo != null) {
                    AEFragmentInfo.LayerCallBack drawCallback = ((LayerInfoImpl) layerInfo).getCallBack();

                    if (null != drawCallback) {
                        CanvasWrapper vecCanvas = CanvasWrapper.wrap(canvas);
                        drawnByCallback = drawCallback.onDraw(vecCanvas, layerInfo, width, height, paint);
                        // The wrapper is released right after the callback, so the callback must
                        // not keep it.
                        vecCanvas.release();
                    }
                }

                if (!drawnByCallback) {
                    // no use callback,to draw layer bitmap
                    if (model instanceof AssetModels.LayerBitmapModel) {
                        BitmapEx bitmap = ((AssetModels.LayerBitmapModel) model).getBitmap();
                        if (bitmap != null) {
                            // guard against the bitmap being recycled while drawing
                            synchronized (bitmap) {
                                if (!bitmap.isRecycled()) {
                                    // The null source rectangle takes the whole bitmap, so a
                                    // 200x100 bitmap in a 400x400 layer is stretched to fill
                                    // 400x400.
                                    bounds.set(0, 0, width, height);
                                    canvas.drawBitmap(bitmap, null, bounds, paint);
                                }
                            }
                        }
                    } else if (model instanceof AssetModels.LayerGroupModel) {
                        canvas.drawMGroupLayer((MGroup) model.getContent(), width, height, paint);
                    }
                }
            } finally {
                // Runs even if the callback or a draw throws, so the model from findModel is
                // always released here.
                model.release();
            }

            return true;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    };
    public ImageLayer(LayerManager managerInfo, LayerCreateInfo createInfo) {
        super(managerInfo, createInfo);

        // fall back to the composition bounds when no size is registered for this layer
        LayerSize sizeInfo = createInfo.getComposition().getLayerSizes().get(createInfo.getRefId());
        if (null != sizeInfo) {
            width = sizeInfo.getWidth();
            height = sizeInfo.getHeight();
        } else {
            width = createInfo.getComposition().getBounds().width();
            height = createInfo.getComposition().getBounds().height();
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix matrix, int opacity) {
        // Opacity is set on the shared paint before either path, so the direct draw and an
        // attached layerPaint both carry it.
        layerPaint.setAlpha(opacity);
        canvas.save();
        canvas.concat(matrix);
        RenderNode renderNode = renderNodeProvider != null ? renderNodeProvider.createRenderNode(drawer, matrix, opacity) : null;
        if (renderNode != null) {
            if (renderNode.getLayerPaint() != null)
                renderNode.getLayerPaint().setAlpha(opacity);
            else
                renderNode.setLayerPaint(layerPaint);
            canvas.drawNode(renderNode);
            // A node is created per call and destroyed right after drawing.
            renderNode.destroy();
        } else {
            drawer.draw(canvas, matrix, layerPaint);
        }
        // Pairs with the save above so this layer's matrix does not affect later drawing on the
        // canvas.
        canvas.restore();
    }

    @Override
    public String toString() {
        return "ImageLayer{" +
                "layerModel.getRefId() =" + layerModel.getRefId() +
                " ,hashCode()=" + hashCode() + "}";
    }


    @Override
    public void getBounds(RectF area, Matrix matrix, boolean loop) {
        // When no model is found, the area is left as the superclass set it.
        super.getBounds(area, matrix, loop);
        Assets.LayerModel model = findModel();
        if (null != model) {
            // With a width of 100, a height of 50 and a scale of 2, the area becomes 0,0,200,100
            // before mapping.
            area.set(0, 0, width * ScaleUtils.getScale(), height * ScaleUtils.getScale());
            boundsMatrix.mapRect(area);
            model.release();
        }
    }

    /**
     * Returns null when layerAssets has no model for the ref id, and any non-null result must be
     * released by the caller.
     */
    private Assets.LayerModel findModel() {
        String refId = layerModel.getRefId();
        return layerAssets.getLayerModel(refId);
    }
}
