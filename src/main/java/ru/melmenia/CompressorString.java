package ru.melmenia;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Сжатие строки в GZIP с записью в Base64 и обратно. Используется для payload покупки.
 */
class CompressorString {

    private CompressorString() {
    }

    /**
     * Сжимаем строку: UTF-8, GZIP, Base64 без переносов строк
     */
    static String compressString(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Распаковываем строку, сжатую compressString
     *
     * @throws IOException если строка не сжата этим методом
     * @throws IllegalArgumentException если строка не Base64
     */
    static String uncompressString(String compressed) throws IOException {
        byte[] bytes = Base64.decode(compressed, Base64.NO_WRAP);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = gzip.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
