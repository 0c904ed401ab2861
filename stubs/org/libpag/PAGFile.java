// Stand-in for libpag's PAGFile (Tencent PAG; its AAR loads an Arm-only native decoder when first
// touched). The binary PAG format needs that decoder, so the stand-in reads a composition described
// as plain UTF-8 text, one item a line: "duration <microseconds>", "text <string>" (one editable text
// layer), "image" (one replaceable image layer), "audio <string>" (the audio track's bytes).
package org.libpag;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PAGFile {
    private final List<PAGText> texts = new ArrayList<>();
    private final List<PAGImage> images = new ArrayList<>();
    private byte[] audio;
    private long duration;

    /** Null when the file can't be read. */
    public static PAGFile Load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Null when the asset can't be read. */
    public static PAGFile Load(AssetManager manager, String path) {
        try (InputStream in = manager.open(path)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static PAGFile read(InputStream in) throws IOException {
        PAGFile file = new PAGFile();
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            String[] item = line.trim().split(" ", 2);
            String value = item.length > 1 ? item[1] : "";
            switch (item[0]) {
                case "duration":
                    file.duration = Long.parseLong(value);
                    break;
                case "text":
                    PAGText text = new PAGText();
                    text.text = value;
                    file.texts.add(text);
                    break;
                case "image":
                    file.images.add(null);
                    break;
                case "audio":
                    file.audio = value.getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    break;
            }
        }
        return file;
    }

    public int numTexts() {
        return texts.size();
    }

    public int numImages() {
        return images.size();
    }

    /** A copy of the layer's text data. */
    public PAGText getTextData(int index) {
        PAGText copy = new PAGText();
        copy.text = texts.get(index).text;
        return copy;
    }

    public void replaceText(int index, PAGText text) {
        texts.set(index, text);
    }

    public void replaceImage(int index, PAGImage image) {
        images.set(index, image);
    }

    /** Null when the composition has no audio track. */
    public ByteBuffer audioBytes() {
        return audio == null ? null : ByteBuffer.wrap(audio);
    }

    /** In microseconds. */
    public long duration() {
        return duration;
    }
}
