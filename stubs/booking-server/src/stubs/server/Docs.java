/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Generated documents: PNG images (captcha, ticket barcode) and a small ticket PDF, written by hand.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Builds the documents the booking server hands out: greyscale PNG captchas, ITF barcodes and a
 * one-page ticket PDF. captcha and barcode paint grey levels into a byte[y][x] raster with fill
 * and pass it to png, which encodes an 8-bit grey image through ImageIO. pdf writes its five
 * objects by hand, records each object's offset for the xref table and returns US-ASCII bytes;
 * pdfText keeps the text ASCII by transliterating Cyrillic, escaping parentheses and backslashes
 * and turning anything else non-printable into '?'. base64 wraps any of these bytes for JSON.
 */
final class Docs {
    private Docs() {
    }

    /** 5x7 digit glyphs, one string of 35 bits per digit. */
    private static final String[] DIGITS = {
        "01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11111000100010000010000011000101110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    /** ITF (interleaved 2 of 5) widths per digit: n = narrow, w = wide. */
    private static final String[] ITF = {
        "nnwwn", "wnnnw", "nwnnw", "wwnnn", "nnwnw", "wnwnn", "nwwnn", "nnnww", "wnnwn", "nwnwn"};

    static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** A grey-noise captcha showing the digits of answer. */
    static byte[] captcha(String answer, Random rnd) {
        int scale = 4, w = 16 + answer.length() * 6 * scale, h = 7 * scale + 16;
        byte[][] px = new byte[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y][x] = (byte) (215 + rnd.nextInt(40));
            }
        }
        for (int i = 0; i < answer.length(); i++) {
            String g = DIGITS[answer.charAt(i) - '0'];
            int ox = 8 + i * 6 * scale + rnd.nextInt(3), oy = 4 + rnd.nextInt(8);
            for (int b = 0; b < 35; b++) {
                if (g.charAt(b) == '1') {
                    fill(px, ox + (b % 5) * scale, oy + (b / 5) * scale, scale, scale, 30 + rnd.nextInt(60));
                }
            }
        }
        for (int i = 0; i < 3; i++) { // a few crossing lines
            int y0 = rnd.nextInt(h), y1 = rnd.nextInt(h);
            for (int x = 0; x < w; x++) {
                px[y0 + (y1 - y0) * x / w][x] = (byte) 90;
            }
        }
        return png(px);
    }

    /** A scannable ITF barcode of the digits in text (a leading 0 is added for an odd count). */
    static byte[] barcode(String text) {
        String d = text.replaceAll("\\D", "");
        if (d.length() % 2 == 1) {
            d = "0" + d;
        }
        StringBuilder bars = new StringBuilder("nnnn"); // start: bar, space, bar, space
        for (int i = 0; i < d.length(); i += 2) {
            String a = ITF[d.charAt(i) - '0'], b = ITF[d.charAt(i + 1) - '0'];
            for (int k = 0; k < 5; k++) {
                bars.append(a.charAt(k)).append(b.charAt(k));
            }
        }
        bars.append("wnn"); // stop: bar, space, bar
        int quiet = 20, width = quiet * 2;
        for (int i = 0; i < bars.length(); i++) {
            width += bars.charAt(i) == 'w' ? 6 : 2;
        }
        byte[][] px = new byte[60][width];
        fill(px, 0, 0, width, 60, 255);
        int x = quiet;
        for (int i = 0; i < bars.length(); i++) {
            int bw = bars.charAt(i) == 'w' ? 6 : 2;
            if (i % 2 == 0) {
                fill(px, x, 6, bw, 48, 0);
            }
            x += bw;
        }
        return png(px);
    }

    private static void fill(byte[][] px, int x0, int y0, int w, int h, int grey) {
        for (int y = y0; y < Math.min(px.length, y0 + h); y++) Arrays.fill(px[y], x0, Math.min(px[0].length, x0 + w), (byte) grey);
    }

    /** An 8-bit greyscale PNG. */
    static byte[] png(byte[][] px) {
        BufferedImage img = new BufferedImage(px[0].length, px.length, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < px.length; y++) img.getRaster().setDataElements(0, y, px[0].length, 1, px[y]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF (A6 landscape, Helvetica) with the given lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 24 270 Td\n");
        for (String line : lines) {
            text.append('(').append(pdfText(line)).append(") Tj T*\n");
        }
        text.append("ET\n");
        List<String> objs = new ArrayList<String>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 298] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format("%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static final String CYR = "абвгґдеєжзиіїйклмнопрстуфхцчшщьюяыэъё";
    private static final String[] LAT = {"a", "b", "v", "h", "g", "d", "e", "ie", "zh", "z", "y", "i", "i", "i",
        "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "iu", "ia",
        "y", "e", "", "e"};

    /** ASCII text for the PDF: Cyrillic transliterated, PDF specials escaped, anything else '?'. */
    static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            int i = CYR.indexOf(Character.toLowerCase(c));
            if (i >= 0) {
                String l = LAT[i];
                b.append(Character.isUpperCase(c) && l.length() > 0 ? Character.toUpperCase(l.charAt(0)) + l.substring(1) : l);
            } else if (c == '(' || c == ')' || c == '\\') {
                b.append('\\').append(c);
            } else {
                b.append(c >= 32 && c < 127 ? c : '?');
            }
        }
        return b.toString();
    }
}
