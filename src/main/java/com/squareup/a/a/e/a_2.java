package com.squareup.a.a.e;

import javax.security.auth.x500.X500Principal;

/**
 * Looks up attribute values in an X.500 distinguished name in RFC 2253 form.
 */
final class a_2 {
    /**
     * Full RFC 2253 form of the name; it is never modified, and every parse works on a fresh copy
     * in g.
     */
    private final String a;
    private final int b;
    /**
     * Read cursor into g.
     */
    private int c;
    /**
     * Start of the current type or value in g.
     */
    private int d;
    /**
     * End of the current type or value in g. While unescaping it is the write position, and it
     * never passes c.
     */
    private int e;
    /**
     * In d(), the end of the value before the latest run of spaces.
     */
    private int f;
    /**
     * Working copy of a. Unescaped values are written back into it in place.
     */
    private char[] g;

    public a_2(X500Principal principal) {
        this.a = principal.getName(X500Principal.RFC2253);
        this.b = a.length();
    }

    /**
     * Returns the next attribute type, like "CN", "O" or "1.2.840.113549.1.9.1".
     */
    private String a() {
        // skip preceding space chars, they can present after
        // comma or semicolon
        for (; c < b && g[c] == ' '; c++) {}
        if (c == b) {
            return null; // reached the end of DN
        }

        // mark the beginning of attribute type
        d = c;

        // attribute type chars
        c++;
        // A type ends at the first '=' or space; reaching the end of the DN without either is an
        // error.
        for (; c < b && g[c] != '=' && g[c] != ' '; c++) {
            // we don't follow exact BNF syntax here:
            // accept any char except space and '='
        }
        if (c >= b) {
            throw new IllegalStateException("Unexpected end of DN: " + a);
        }

        // mark the end of attribute type
        e = c;

        // skip trailing space chars between attribute type and '='
        if (g[c] == ' ') {
            for (; c < b && g[c] != '=' && g[c] == ' '; c++) {
                // do nothing
            }

            // Only spaces may sit between the type and '='.
            if (g[c] != '=' || c == b) {
                throw new IllegalStateException("Unexpected end of DN: " + a);
            }
        }

        c++; //skip '=' char

        // skip space chars between '=' and attribute value
        for (; c < b && g[c] == ' '; c++) {}

        // in case of oid attribute type skip its prefix: "oid." or "OID."
        if (e - d > 4 && g[d + 3] == '.'
                && (g[d] == 'O' || g[d] == 'o')
                && (g[d + 1] == 'I' || g[d + 1] == 'i')
                && (g[d + 2] == 'D' || g[d + 2] == 'd')) {
            d += 4;
        }

        // For "CN=foo" this returns "CN" and leaves c on 'f'.
        return new String(g, d, e - d);
    }

    /**
     * Returns the next quoted attribute value.
     */
    private String b() {
        // assuming next char is '"'
        c++;
        // The unescaped value is written over g from d on. Escapes consume more chars than they
        // write, so writes never overtake reads.
        d = c;
        e = d;

        while (true) {
            if (c == b) {
                throw new IllegalStateException("Unexpected end of DN: " + a);
            }
            if (g[c] == '"') {
                break; // enclosing quotation was found
            } else if (g[c] == '\\') {
                // e() leaves c on the last char of the escape, so the c++ below moves past it.
                g[e] = e();
            } else {
                // shift char: required for string with escaped chars
                g[e] = g[c];
            }

            c++;
            e++;
        }

        // skip the closing quote and trailing space chars before comma or semicolon
        c++;
        // Leaves c on the separator or at the end of the DN.
        for (; c < b && g[c] == ' '; c++) {
            // do nothing
        }

        return new String(g, d, e - d);
    }

    /**
     * Returns the next hex attribute value, like "#CABB23".
     */
    private String c() {
        // At least 5 chars must remain from '#', for example "#0401".
        if (c + 4 >= b) {
            throw new IllegalStateException("Unexpected end of DN: " + a);
        }

        d = c++;

        while (true) {
            if (c == b || g[c] == '+' || g[c] == ',' || g[c] == ';') {
                e = c;
                break;
            }

            // A space ends the value. Further spaces are skipped so c lands on the separator.
            if (g[c] == ' ') {
                e = c;
                c++;
                while (c < b && g[c] == ' ') {
                    c++;
                }
                break;
            } else if (g[c] >= 'A' && g[c] <= 'F') {
                // Lowercases A-F in g ('a' - 'A' is 32), so "#04AB" is returned as "#04ab".
                g[c] += 32; //to low case
            }

            c++;
        }

        // verify length of hex string
        int hexLen = e - d;
        // '#' plus an even count of at least 4 hex digits gives an odd length of at least 5.
        if (hexLen < 5 || (hexLen & 1) == 0) {
            throw new IllegalStateException("Unexpected end of DN: " + a);
        }

        // hexLen 5 gives 2 bytes read from d+1. a(p) throws on any non-hex digit.
        byte[] encoded = new byte[hexLen / 2];
        // get byte encoded data
        for (int i = 0, p = d + 1; i < encoded.length; p += 2, i++) {
            encoded[i] = (byte) a(p);
        }

        // return the hex-encoded value as is
        return new String(g, d, hexLen);
    }

    /**
     * Reads an unquoted value, unescaping in place. Inner spaces are kept and trailing ones
     * dropped, so "a b  ,x" gives "a b".
     */
    private String d() {
        d = c;
        e = c;

        while (true) {
            if (c == b) {
                return new String(g, d, e - d);
            }

            switch (g[c]) {
                case '+':
                case ',':
                case ';':
                    return new String(g, d, e - d);
                case '\\':
                    // escaped value
                    g[e++] = e();
                    c++;
                    break;
                case ' ':
                    // need to figure out if we really found the end of the value
                    f = e;

                    c++;
                    g[e++] = ' ';

                    for (; c != b && g[c] == ' '; c++, e++) {
                        g[e] = ' ';
                    }

                    // Spaces followed by a separator or the end are trailing and are cut off at f;
                    // otherwise they stay in the value.
                    if (c == b || g[c] == ',' || g[c] == '+' || g[c] == ';') {
                        return new String(g, d, f - d);
                    }
                    break;
                default:
                    g[e] = g[c];
                    c++;
                    e++;
            }
        }
    }

    /**
     * Returns the escaped character.
     *
     * @return the escaped character
     */
    private char e() {
        // move past the backslash
        c++;

        if (c == b) {
            throw new IllegalStateException("Unexpected end of DN: " + a);
        }

        // Listed chars are returned literally. Anything else is read as the first of two hex
        // digits of a UTF-8 byte.
        switch (g[c]) {
            case ' ':
            case '%':
            case '\\':
            case '_':
            case '"':
            case '#':
            case '=':
            case '+':
            case ',':
            case ';':
            case '<':
            case '>':
            case '*':
                // RFC2253 chars
                return g[c];
            default:
                // this is escaped UTF-8 char - read its UTF-8 encoding
                return f();
        }
    }

    /**
     * Decodes a "\XX" UTF-8 sequence and leaves c on its last hex digit. "\C3\A9": 0xC3 gives
     * count 1 and bits 0x03, then 0xA9 adds 0x29, so (3 << 6) + 0x29 = 233 = 'é'.
     */
    private char f() {
        int b0 = a(c);
        c++;
        // Lead bytes from 0x80 to 0xBF and above 0xF7 give '?'.
        if (b0 < 0x80) {
            return (char) b0; // ASCII char
        } else if (b0 >= 0xC0 && b0 <= 0xF7) {
            final int count;
            int charCode;

            if (b0 <= 0xDF) {
                count = 1;
                charCode = b0 & 0x1F;
            } else if (b0 <= 0xEF) {
                count = 2;
                charCode = b0 & 0x0F;
            } else {
                count = 3;
                charCode = b0 & 0x07;
            }

            for (int k = 0; k < count; k++) {
                c++;
                if (c == b || g[c] != '\\') {
                    // A missing backslash or a byte that does not start with bits 10 gives '?'.
                    return '?';
                }
                c++;

                int next = a(c);
                c++;
                if ((next & 0xC0) != 0x80) {
                    return '?';
                }
                charCode <<= 6;
                charCode += next & 0x3F;
            }

            return (char) charCode;
        } else {
            return '?';
        }
    }

    /**
     * Returns byte which is coded by two chars on specified position. These
     * have to be hexadecimal digits: 'A' is same as 'a', '0'-'9', 'a'-'f',
     * 'A'-'F'.
     *
     * @return byte which is coded by two chars on specified position.
     */
    private int a(int p) {
        // Both hex digits must lie inside the DN.
        if (p + 1 >= b) {
            throw new IllegalStateException("Malformed DN: " + a);
        }

        int b1;
        int b2;

        // process first hex digit
        int c = g[p];
        if (c >= '0' && c <= '9') {
            b1 = (c - '0');
        } else if (c >= 'a' && c <= 'f') {
            b1 = (c - 'a' + 10);
        } else if (c >= 'A' && c <= 'F') {
            b1 = (c - 'A' + 10);
        } else {
            throw new IllegalStateException("Malformed DN: " + a);
        }

        // process second hex digit
        c = g[p + 1];
        if (c >= '0' && c <= '9') {
            b2 = (c - '0');
        } else if (c >= 'a' && c <= 'f') {
            b2 = (c - 'a' + 10);
        } else if (c >= 'A' && c <= 'F') {
            b2 = (c - 'A' + 10);
        } else {
            throw new IllegalStateException("Malformed DN: " + a);
        }

        // prepare the result
        return (b1 << 4) + b2;
    }

    public String a(String attributeName) {
        // State and g are reset on every call, since an earlier parse has rewritten g.
        c = 0;
        d = 0;
        e = 0;
        f = 0;
        g = a.toCharArray();
        String attType = a();
        if (attType == null) {
            return null;
        }
        while (true) {
            String attValue = "";
            if (c == b) {
                return null;
            }
            switch (g[c]) {
                case '"':
                    attValue = b();
                    break;
                case '#':
                    attValue = c();
                    break;
                case '+':
                case ',':
                case ';':
                    // empty attribute value
                    break;
                default:
                    attValue = d();
                    break;
            }
            // Types compare case-insensitively and the first match wins. An empty value gives "",
            // and a missing type gives null.
            if (attributeName.equalsIgnoreCase(attType)) {
                return attValue;
            }
            if (c >= b) {
                return null;
            }

            // ',', ';' and '+' are all treated as plain separators between attributes.
            if (g[c] != ',' && g[c] != ';' && g[c] != '+') {
                throw new IllegalStateException("Malformed DN: " + a);
            }

            c++;
            attType = a();
            if (attType == null) {
                throw new IllegalStateException("Malformed DN: " + a);
            }
        }
    }
}
