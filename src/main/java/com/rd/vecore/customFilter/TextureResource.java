package com.rd.vecore.customFilter;

/**
 * 贴图资源描述
 */
public final class TextureResource {
    /**
     * 内部资源
     */
    public static final int TEXTURE_RES_TYPE_INTERNAL = 1;
    /**
     * 自定义资源路径
     */
    public static final int TEXTURE_RES_TYPE_PATH = 2;
    /**
     * Defaults to the internal type, so the single-argument constructor leaves resourcePath null.
     */
    public int resourceType = TEXTURE_RES_TYPE_INTERNAL;
    public String resourcePath;
    public String textureName;
    public TextureWarpMode warpMode = TextureWarpMode.ClampToEdge;

    /**
     * 构造
     *
     * @param textureName 贴图在着色器里面的变量名称
     */
    public TextureResource(String textureName) {
        this.textureName = textureName;
    }

    /**
     * 构造
     *
     * @param textureName  贴图在着色器里面的变量名称
     * @param resourcePath 贴图资源路径
     */
    public TextureResource(String textureName, String resourcePath) {
        // A resource given a path is always marked as the path type and uses ClampToEdge wrapping.
        this(textureName, TEXTURE_RES_TYPE_PATH, resourcePath, TextureWarpMode.ClampToEdge);
    }

    /**
     * 构造
     *
     * @param textureName  贴图在着色器里面的变量名称
     * @param resourceType 贴图资源类型
     * @param resourcePath 贴图资源路径
     * @param warpMode     贴图包围方式
     */
    public TextureResource(String textureName, int resourceType, String resourcePath, TextureWarpMode warpMode) {
        this.textureName = textureName;
        this.resourceType = resourceType;
        this.resourcePath = resourcePath;
        // A null warpMode is stored as given. Read it through getWarpMode, which falls back to
        // ClampToEdge.
        this.warpMode = warpMode;
    }

    /**
     * 获取资源类型
     *
     * @return 资源类型
     */
    public int getResourceType() {
        return resourceType;
    }

    /**
     * 获取贴图在着色器里面的变量名称
     *
     * @return 贴图名称
     */
    public String getTextureName() {
        return textureName;
    }

    /**
     * 获取贴图资源路径
     *
     * @return 贴图资源路径
     */
    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * 获取贴图包围方式
     *
     * @return 贴图包围方式
     */
    public TextureWarpMode getWarpMode() {
        // Null reads as ClampToEdge, the same default as the field initializer, so callers never
        // see null.
        return warpMode == null ? TextureWarpMode.ClampToEdge : warpMode;
    }

    /**
     * 贴图包围方式
     */
    public enum TextureWarpMode {
        /**
         * 这个标志让像素（纹素）坐标落在
         * [-1/（2N）1.0f+（1.0f/2N)]之间，将采用边界色作为颜色值。 N是纹理的大小
         */
        ClampToEdge,
        /**
         * 当像素（纹素）坐标超出了[-1.0f, 上1.0f)循环取值,执行步骤(取值然后减1)，直到进入范围，在进行采样操作，
         */
        Repeat,
        /**
         * 这个标志让像素（纹素）坐标落在
         * [-1.0f, 1.0f]之间， 当超出这个范围的时候，它将被映射上[-1.0f，-1.0f），[1.0f，1.0f）（采样坐标小于-1.0的时候取1.0f到2.0f的对称的值，大于1.0的时候取-1.0到-2.0的对称映射）然后在进行采样操作，这样可以实现镜像对称
         */
        MirroredRepeat
    }
}
