/*
 * Asks each ImageHeaderParser in list order for an answer about one image source and returns the
 * first answer that is not the no-answer value, which is -1 or ImageType.UNKNOWN. If no parser
 * answers, that no-answer value is returned. The stream methods wrap a stream that cannot mark in
 * a MarkableInputStream backed by the BytePool, mark it once, and reset it in a finally block
 * after each parser, so every parser reads from the same start even when one throws. The buffer
 * method passes the ByteBuffer to ByteBuffers.rewind after each parser in the same way. An
 * exception from a parser propagates after the reset, so the later parsers are not tried.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import buffer.ByteBuffers;
import pool.BytePool;
import stream.MarkableInputStream;

public final class a_2 {
    /**
     * Returns the first d result other than -1. A null stream or an empty list gives -1.
     */
    public static int a(BytePool bytePool, InputStream inputStream, List<ImageHeaderParser> list) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, bytePool);
        }
        // Mark so every parser can start reading from the same position
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int result = imageHeaderParser.d(inputStream, bytePool);
                if (result != -1) {
                    return result;
                }
            } finally {
                inputStream.reset();
            }
        }
        return -1;
    }

    /**
     * A null buffer gives UNKNOWN without calling any parser. The finally block also runs for the
     * parser whose type is returned, so the buffer goes through ByteBuffers.rewind before the
     * caller gets it back.
     */
    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.a(byteBuffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                ByteBuffers.rewind(byteBuffer);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType c(BytePool bytePool, InputStream inputStream, List<ImageHeaderParser> list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Wrapping has to come before mark, because reset works only on a stream that supports
        // marking. From here on the wrapper replaces the caller's stream for every read in this
        // method.
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, bytePool);
        }
        // Mark so every parser can start reading from the same position
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.b(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
