/*
 * Holds the definition of a custom shader filter and serializes it to bytes. The definition covers
 * its id, name, duration, vertex and fragment shader sources, named attribute arrays, named
 * uniform bindings, texture slots and an optional typed extra string. Chainable setters fill the
 * public fields, and `marshall` writes them into a `ParcelBuffer` in one fixed order. Each uniform
 * is stored as a `UniformBinding` that pairs a repeat flag with an array of `UniformValue`. The
 * single-value setters wrap their argument in a one-element array, and the single-value getters
 * read only element 0.
 */
package com.rd.xpk.effect.shader;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;
import com.rd.xpk.editor.modal.CustomFilter;
import com.rd.xpk.editor.utils.ParcelBuffer;

import java.util.HashMap;
import java.util.Map;

public class ShaderEffect implements CustomFilter {
    public int id = -1;
    public float duration;
    public String vertexShader;
    public String fragmentShader;
    public String name;
    public String extra;
    /**
     * Each array is written as a whole through `writeValue`, keyed by attribute name.
     */
    public Map<String, float[]> attributes = new HashMap<>();
    public Map<String, UniformBinding> uniforms = new HashMap<>();
    public TextureResource[] textures;
    // extra is only written when extraType is non-zero
    public int extraType = 0;

    public ShaderEffect() {
        // By default there is one texture slot named "inputImageTexture". `setTextureNames` and
        // `setTextureResources` replace the whole array.
        textures = new TextureResource[1];
        textures[0] = new TextureResource("inputImageTexture");
    }

    @Override
    public byte[] marshall() {
        // The try/finally recycles the pooled buffer even when a write throws.
        ParcelBuffer parcel = ParcelBuffer.obtain();
        try {
            // The write order is: id, name, duration, vertex shader, fragment shader, attributes,
            // uniforms, textures, extraType, then the optional extra. Whatever reads these bytes
            // must use the same order, so reordering these calls changes the format.
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeFloat(duration);
            parcel.writeString(vertexShader);
            parcel.writeString(fragmentShader);
            parcel.writeValue(attributes);
            writeUniforms(parcel);
            writeTextures(parcel);
            parcel.writeInt(extraType);
            if (extraType != 0)
                parcel.writeString(extra);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * For each uniform, writes a count and then, per entry, its key and repeat flag. Next comes
     * either the value count followed by four fields per value (from, to, interpolation ordinal,
     * value), or -1 instead of a count. For example, an entry with two values writes key, flag, 2,
     * then two four-field records.
     */
    private void writeUniforms(ParcelBuffer parcel) {
        parcel.writeInt(uniforms.size());
        for (Map.Entry<String, UniformBinding> entry : uniforms.entrySet()) {
            parcel.writeString(entry.getKey());
            UniformBinding value = entry.getValue();
            UniformValue[] uniformValues = value.values;
            boolean repeat = value.repeat;
            parcel.writeBoolean(repeat);
            if (uniformValues != null && uniformValues.length > 0) {
                parcel.writeInt(uniformValues.length);
                for (UniformValue uniformValue : uniformValues) {
                    // A null element is written as `UniformValue(0)`, so the record count still
                    // equals the array length.
                    if (uniformValue == null) {
                        uniformValue = new UniformValue(0);
                    }
                    parcel.writeInt(uniformValue.getTimelineFrom());
                    parcel.writeInt(uniformValue.getTimelineTo());
                    // The interpolation is stored as its enum ordinal, so reordering that enum
                    // changes how existing data reads.
                    parcel.writeInt(uniformValue.getInterpolation().ordinal());
                    parcel.writeValue(uniformValue.getValue());
                }
            } else {
                // -1 marks a binding with a null or empty values array.
                parcel.writeInt(-1);
            }
        }
    }

    /**
     * Writes the texture count followed by four fields per texture (name, resource type, path,
     * wrap-mode ordinal). When the array is null or empty, it writes -1 in place of the count.
     */
    private void writeTextures(ParcelBuffer parcel) {
        if (textures != null && textures.length > 0) {
            parcel.writeInt(textures.length);
            for (TextureResource texture : textures) {
                parcel.writeString(texture.getTextureName());
                parcel.writeInt(texture.getResourceType());
                parcel.writeString(texture.getResourcePath());
                parcel.writeInt(texture.getWarpMode().ordinal());
            }
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public CustomFilter setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CustomFilter setDuration(float sec) {
        duration = sec;
        return this;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public ShaderEffect setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public CustomFilter setVertexShader(String vertexShader) {
        this.vertexShader = vertexShader;
        return this;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

    @Override
    public CustomFilter setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
        return this;
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public CustomFilter setAttribute(String name, float[] value) {
        attributes.put(name, value);
        return this;
    }

    @Override
    public float[] getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public CustomFilter setUniform(String name, float[] value) {
        // Delegates through the array overload, so the binding gets repeat = false.
        return setUniform(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public float[] getFloatArrayUniform(String name) {
        // Returns the first value of the binding, or null when the name has no binding.
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            return uniformValues[0].getFloatArrayValue();
        }
        return null;
    }

    @Override
    public CustomFilter setUniform(String name, Matrix4f value) {
        return setUniform(name, new UniformValue[]{new UniformValue(value.getArray())});
    }

    @Override
    public Matrix4f getMat4Uniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            return uniformValues[0].getMat4Value();
        }
        return null;
    }

    @Override
    public CustomFilter setUniform(String name, int value) {
        return setUniform(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public int getIntegerUniform(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if (uniformValues != null && uniformValues.length > 0) {
            return uniformValues[0].getIntegerValue();
        }
        // A missing uniform returns 0, which cannot be told apart from a stored 0.
        return 0;
    }

    @Override
    public CustomFilter setUniform(String name, UniformValue[] values) {
        return setUniform(name, values, false);
    }

    @Override
    public CustomFilter setUniform(String name, UniformValue[] values, boolean repeat) {
        // A null or empty values array is ignored and leaves any existing binding unchanged, so
        // this method cannot remove a uniform.
        if (values != null && values.length > 0) {
            this.uniforms.put(name, new UniformBinding(repeat, values));
        }
        return this;
    }

    @Override
    public UniformValue[] getUniformValues(String name) {
        if (uniforms.containsKey(name))
            return uniforms.get(name).values;
        return null;
    }

    @Override
    public boolean getUniformValuesRepeat(String name) {
        return uniforms.get(name).repeat;
    }

    @Override
    public CustomFilter setTextureNames(String[] names) {
        // Builds fresh `TextureResource` objects from the names alone, which drops any type, path
        // or wrap mode set earlier. Null or empty input clears the textures, so `marshall` then
        // writes -1.
        if (names != null && names.length > 0) {
            this.textures = new TextureResource[names.length];
            int index = 0;
            for (String name : names) {
                textures[index++] = new TextureResource(name);
            }
        } else {
            textures = null;
        }
        return this;
    }

    @Override
    public String[] getTextureNames() {
        if (textures != null && textures.length > 0) {
            // The returned names keep the order of the texture array.
            String[] names = new String[textures.length];
            int i = 0;
            for (TextureResource textureResource : textures) {
                names[i++] = textureResource.getTextureName();
            }
            return names;
        }
        return null;
    }

    @Override
    public CustomFilter setTextureResources(TextureResource[] textures) {
        // Stores the given array reference as is; a null or empty array is later serialized as -1.
        this.textures = textures;
        return this;
    }

    @Override
    public TextureResource[] getTextureResources() {
        return textures;
    }

    /**
     * Sets both fields together. An extraType of 0 keeps `extra` out of the serialized bytes.
     */
    public void setExtra(int extraType, String extra) {
        this.extraType = extraType;
        this.extra = extra;
    }


    /**
     * An immutable pair of repeat flag and values. As a non-static inner class, each instance also
     * holds a reference to its enclosing `ShaderEffect`.
     */
    public class UniformBinding {
        public final boolean repeat;
        public final UniformValue[] values;

        public UniformBinding(boolean repeat, UniformValue[] values) {
            this.repeat = repeat;
            this.values = values;
        }
    }
}
