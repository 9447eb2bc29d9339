package es.garvodex.lemur.device;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The sending screens turn text into its UTF-8 bytes re-read as ISO-8859-1 ("ñ" becomes "Ã±");
 * toUtf8 undoes that. Text that is not such a re-reading (plain ASCII or already readable) is
 * returned as it is.
 */
public class EncodingHelper {

    public static String toUtf8(String text) {
        if (text == null) return null;
        CharsetEncoder latin1 = StandardCharsets.ISO_8859_1.newEncoder();
        if (!latin1.canEncode(text)) return text;
        try {
            ByteBuffer bytes = latin1.encode(CharBuffer.wrap(text));
            return StandardCharsets.UTF_8.newDecoder().decode(bytes).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }
}
