/*
 * Holds one uniform's value together with an optional time range and an interpolation type, all as
 * public fields that constructors and chained setters fill in. The value is kept as an untyped
 * Object: a boxed Integer, a float array, or a matrix stored as its float array. The typed getters
 * check the runtime type and return 0 or null on a mismatch instead of throwing. A caller must
 * therefore read the value back with the getter that matches how it was set.
 */
package com.rd.vecore.customFilter;

import android.renderscript.Matrix4f;

import com.rd.xpk.editor.modal.MediaObject2;

/**
 * 可以设置值的uniform变量
 */
public final class UniformValue {
    /**
     * Stays 0 unless a constructor or setTimeline sets it; nothing checks that from is not after
     * to.
     */
    public int timelineFrom;
    public int timelineTo;
    /**
     * 变量数据
     */
    public Object value;
    /**
     * 插值算法
     */
    public MediaObject2.InterpolatorType interpolation = MediaObject2.InterpolatorType.LINER;

    /**
     * 构造
     */
    public UniformValue(int value) {
        super();
        this.value = value;
    }

    /**
     * 构造
     */
    public UniformValue(float[] value) {
        super();
        this.value = value;
    }

    /**
     * 构造（只设置时间范围）
     */
    public UniformValue(int from, int to) {
        super();
        this.timelineFrom = from;
        this.timelineTo = to;
    }

    /**
     * 构造
     */
    public UniformValue(int from, int to, MediaObject2.InterpolatorType interpolation, float[] value) {
        super();
        this.timelineFrom = from;
        this.timelineTo = to;
        this.interpolation = interpolation;
        this.value = value;
    }

    /**
     * Same as the float-array variant but stores a boxed Integer, which getIntegerValue reads
     * back.
     */
    public UniformValue(int from, int to, MediaObject2.InterpolatorType interpolation, int value) {
        super();
        this.timelineFrom = from;
        this.timelineTo = to;
        this.interpolation = interpolation;
        this.value = value;
    }

    /**
     * 构造
     */
    public UniformValue(int from, int to, int value) {
        super();
        this.timelineFrom = from;
        this.timelineTo = to;
        this.value = value;
    }

    /**
     * 构造
     */
    public UniformValue(int from, int to, float[] value) {
        super();
        this.timelineFrom = from;
        this.timelineTo = to;
        this.value = value;
    }

    /**
     * 设置时间范围
     *
     * @param from 开始时间，毫秒
     * @param to   结束时间，毫秒
     * @return 返回当前对象
     */
    public UniformValue setTimeline(int from, int to) {
        this.timelineFrom = from;
        this.timelineTo = to;
        return this;
    }

    /**
     * 设置数值
     */
    public UniformValue setValue(int value) {
        this.value = value;
        return this;
    }

    /**
     * 设置数值
     */
    public UniformValue setValue(float[] value) {
        this.value = value;
        return this;
    }

    /**
     * 设置数值
     */
    public UniformValue setValue(Matrix4f value) {
        // Stores the matrix as its float array, so getFloatArrayValue and getMat4Value both return
        // it afterwards.
        this.value = value.getArray();
        return this;
    }

    /**
     * 插值算法
     */
    public UniformValue setInterpolation(MediaObject2.InterpolatorType value) {
        this.interpolation = value;
        return this;
    }

    /**
     * 获取开始时间戳，毫秒
     */
    public int getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * 获取结束时间戳，毫秒
     */
    public int getTimelineTo() {
        return timelineTo;
    }

    /**
     * 获取整型数据
     *
     * @return 整型数据，若无数据或数据类型不匹配返回0
     */
    public int getIntegerValue() {
        // The cast unboxes the Integer; for example a value set from 7 gives 7, while a float
        // array or null gives 0.
        return (value instanceof Integer) ? ((int) value) : 0;
    }

    /**
     * 获取向量数据
     *
     * @return 向量数据，若无数据或数据类型不匹配返回null
     */
    public float[] getFloatArrayValue() {
        return (value instanceof float[]) ? (float[]) value : null;
    }

    /**
     * 获取矩阵数据
     *
     * @return 矩阵数据，若无数据或数据类型不匹配返回null
     */
    public Matrix4f getMat4Value() {
        float[] value = (this.value instanceof float[]) ? (float[]) this.value : null;
        // Only a 16-element array becomes a matrix: a 9-element array set through
        // setValue(float[]) yields null here, even though getFloatArrayValue still returns it.
        if (value != null && value.length == 16) {
            return new Matrix4f(value);
        }
        return null;
    }

    public MediaObject2.InterpolatorType getInterpolation() {
        // Maps a null passed to setInterpolation back to LINER, so callers never receive null.
        return interpolation == null ? MediaObject2.InterpolatorType.LINER : interpolation;
    }

    /**
     * 获取变量数据
     */
    public Object getValue() {
        return value;
    }
}
