/*
 * Describes a shader filter by name, duration, vertex and fragment shaders, attributes, uniforms
 * and textures, and marshall turns it into bytes. Setters return the filter so calls chain, and
 * each value stored under a name is read back with the getter for the same kind.
 */
package com.rd.xpk.editor.modal;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;

/**
 * A custom shader filter: its shaders, attributes, uniforms and textures, marshalled for the
 * engine. {@link com.rd.xpk.effect.shader.ShaderEffect} is the implementation.
 */
public interface CustomFilter {
    byte[] marshall();
    int getId();
    CustomFilter setName(String name);
    String getName();
    CustomFilter setDuration(float sec);
    float getDuration();
    CustomFilter setVertexShader(String vertexShader);
    String getVertexShader();
    CustomFilter setFragmentShader(String fragmentShader);
    String getFragmentShader();
    CustomFilter setAttribute(String name, float[] value);
    float[] getAttribute(String name);
    /**
     * Uniforms come in four kinds: float arrays, 4x4 matrices, ints and UniformValue arrays. Each
     * kind has its own getter, so a value must be read with the getter of the kind it was set as.
     */
    CustomFilter setUniform(String name, float[] value);
    float[] getFloatArrayUniform(String name);
    CustomFilter setUniform(String name, Matrix4f value);
    Matrix4f getMat4Uniform(String name);
    CustomFilter setUniform(String name, int value);
    int getIntegerUniform(String name);
    CustomFilter setUniform(String name, UniformValue[] values);
    /**
     * The repeat flag set here is what getUniformValuesRepeat reports for the same name.
     */
    CustomFilter setUniform(String name, UniformValue[] values, boolean repeat);
    UniformValue[] getUniformValues(String name);
    boolean getUniformValuesRepeat(String name);
    CustomFilter setTextureNames(String[] names);
    String[] getTextureNames();
    CustomFilter setTextureResources(TextureResource[] textures);
    TextureResource[] getTextureResources();
}
