package com.squareup.okhttp.internal.tls;

import javax.security.auth.x500.X500Principal;

/**
 * Looks up attribute values in an X.500 distinguished name in RFC 2253 form.
 */
final class DistinguishedNameParser {
    /**
     * Full RFC 2253 form of the name; it is never modified, and every parse works on a fresh copy
     * in chars.
     */
    private final String dn;
    /**
     * Length of dn, and also of chars, which is never resized.
     */
    private final int length;
    /**
     * Read cursor into chars.
     */
    private int pos;
    /**
     * Start of the current type or value in chars.
     */
    private int beg;
    /**
     * End of the current type or value in chars. While unescaping it is the write position, and
     * it never passes pos.
     */
    private int end;
    /**
     * In escapedValue(), the end of the value before the latest run of spaces.
     */
    private int cur;
    /**
     * Working copy of dn. Unescaped values are written back into it in place.
     */
    private char[] chars;

    /**
     * Only the name is taken here. The parsing state is set up by each find() call.
     */
    public DistinguishedNameParser(X500Principal principal) {
        this.dn = principal.getName(X500Principal.RFC2253);
        this.length = dn.length();
    }

    /**
     * Returns the next attribute type, like "CN", "O" or "1.2.840.113549.1.9.1".
     */
    private String nextAttributeType() {
        // skip preceding space chars, they can present after
        // comma or semicolon
        for (; pos < length && chars[pos] == ' '; pos++) {}
        // Only spaces are left, so there are no more attributes.
        if (pos == length) {
            return null; // reached the end of DN
        }

        // mark the beginning of attribute type
        beg = pos;

        // attribute type chars
        pos++;
        // A type ends at the first '=' or space; reaching the end of the DN without either is an
        // error.
        for (; pos < length && chars[pos] != '=' && chars[pos] != ' '; pos++) {
            // we don't follow exact BNF syntax here:
            // accept any char except space and '='
        }
        if (pos >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        // mark the end of attribute type
        end = pos;

        // skip trailing space chars between attribute type and '='
        if (chars[pos] == ' ') {
            for (; pos < length && chars[pos] != '=' && chars[pos] == ' '; pos++) {
                // do nothing
            }

            // Only spaces may sit between the type and '='.
            if (chars[pos] != '=' || pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
        }

        // pos is on '=' here.
        pos++; //skip '=' char

        // skip space chars between '=' and attribute value
        for (; pos < length && chars[pos] == ' '; pos++) {}

        // in case of oid attribute type skip its prefix: "oid." or "OID."
        if (end - beg > 4 && chars[beg + 3] == '.'
                && (chars[beg] == 'O' || chars[beg] == 'o')
                && (chars[beg + 1] == 'I' || chars[beg + 1] == 'i')
                && (chars[beg + 2] == 'D' || chars[beg + 2] == 'd')) {
            beg += 4;
        }

        // For "CN=foo" this returns "CN" and leaves pos on 'f'.
        return new String(chars, beg, end - beg);
    }

    /**
     * Returns the next quoted attribute value.
     */
    private String quotedValue() {
        // assuming next char is '"'
        pos++;
        // The unescaped value is written over chars from beg on. Escapes consume more chars than
        // they write, so writes never overtake reads.
        beg = pos;
        // For example, CN="a\,b" returns a,b.
        end = beg;

        while (true) {
            // An unclosed quote throws.
            if (pos == length) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
            // ',', '+' and ';' inside quotes are kept as ordinary chars.
            if (chars[pos] == '"') {
                break; // enclosing quotation was found
            } else if (chars[pos] == '\\') {
                // escapedChar() leaves pos on the last char of the escape, so the pos++ below moves
                // past it.
                chars[end] = escapedChar();
            } else {
                // shift char: required for string with escaped chars
                chars[end] = chars[pos];
            }

            pos++;
            end++;
        }

        // skip the closing quote and trailing space chars before comma or semicolon
        pos++;
        // Leaves pos on the separator or at the end of the DN.
        for (; pos < length && chars[pos] == ' '; pos++) {
            // do nothing
        }

        return new String(chars, beg, end - beg);
    }

    /**
     * Returns the next hex attribute value, like "#CABB23".
     */
    private String hexValue() {
        // At least 5 chars must remain from '#', for example "#0401".
        if (pos + 4 >= length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        // beg stays on '#', which is part of the returned value.
        beg = pos++;

        while (true) {
            // A separator or the end of the DN ends the value, and pos stays on the separator.
            if (pos == length || chars[pos] == '+' || chars[pos] == ',' || chars[pos] == ';') {
                end = pos;
                break;
            }

            // A space ends the value. Further spaces are skipped so pos lands on the separator.
            if (chars[pos] == ' ') {
                end = pos;
                pos++;
                while (pos < length && chars[pos] == ' ') {
                    pos++;
                }
                break;
            } else if (chars[pos] >= 'A' && chars[pos] <= 'F') {
                // Lowercases A-F in chars ('a' - 'A' is 32), so "#04AB" is returned as "#04ab".
                chars[pos] += 32; //to low case
            }

            pos++;
        }

        // verify length of hex string
        int hexLen = end - beg;
        // '#' plus an even count of at least 4 hex digits gives an odd length of at least 5.
        if (hexLen < 5 || (hexLen & 1) == 0) {
            // "#0401" passes, while "#04012", with its even length, fails.
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        // hexLen 5 gives 2 bytes read from beg+1. hexByte(p) throws on any non-hex digit.
        byte[] encoded = new byte[hexLen / 2];
        // get byte encoded data
        for (int i = 0, p = beg + 1; i < encoded.length; p += 2, i++) {
            encoded[i] = (byte) hexByte(p);
        }

        // return the hex-encoded value as is
        return new String(chars, beg, hexLen);
    }

    /**
     * Reads an unquoted value, unescaping in place. Inner spaces are kept and trailing ones
     * dropped, so "a b  ,x" gives "a b".
     */
    private String escapedValue() {
        // Starts on the value's first char, because nextAttributeType already skipped the spaces
        // after '='.
        beg = pos;
        end = pos;

        while (true) {
            if (pos == length) {
                return new String(chars, beg, end - beg);
            }

            switch (chars[pos]) {
                case '+':
                case ',':
                case ';':
                    return new String(chars, beg, end - beg);
                case '\\':
                    // escaped value
                    chars[end++] = escapedChar();
                    // escapedChar() left pos on the escape's last char.
                    pos++;
                    break;
                case ' ':
                    // need to figure out if we really found the end of the value
                    cur = end;

                    pos++;
                    chars[end++] = ' ';

                    for (; pos != length && chars[pos] == ' '; pos++, end++) {
                        chars[end] = ' ';
                    }

                    // Spaces followed by a separator or the end are trailing and are cut off at cur;
                    // otherwise they stay in the value.
                    if (pos == length || chars[pos] == ',' || chars[pos] == '+' || chars[pos] == ';') {
                        return new String(chars, beg, cur - beg);
                    }
                    break;
                default:
                    chars[end] = chars[pos];
                    pos++;
                    end++;
            }
        }
    }

    /**
     * Returns the escaped character.
     *
     * @return the escaped character
     */
    private char escapedChar() {
        // move past the backslash
        pos++;

        // A backslash as the last char of the DN throws.
        if (pos == length) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        // Listed chars are returned literally. Anything else is read as the first of two hex
        // digits of a UTF-8 byte.
        switch (chars[pos]) {
            // A literal char leaves pos on itself. A hex escape leaves pos on its last digit.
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
                return chars[pos];
            default:
                // this is escaped UTF-8 char - read its UTF-8 encoding
                return utf8Char();
        }
    }

    /**
     * Decodes a "\XX" UTF-8 sequence and leaves pos on its last hex digit. "\C3\A9": 0xC3 gives
     * count 1 and bits 0x03, then 0xA9 adds 0x29, so (3 << 6) + 0x29 = 233 = 'é'.
     */
    private char utf8Char() {
        int b0 = hexByte(pos);
        pos++;
        // Lead bytes from 0x80 to 0xBF and above 0xF7 give '?'.
        if (b0 < 0x80) {
            // "\41" gives 'A'.
            return (char) b0; // ASCII char
        } else if (b0 >= 0xC0 && b0 <= 0xF7) {
            final int count;
            int charCode;

            // Lead bytes 0xC0-0xDF start 2-byte sequences, 0xE0-0xEF start 3-byte ones and
            // 0xF0-0xF7 start 4-byte ones. count is the number of continuation bytes that follow.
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
                pos++;
                // Each continuation byte must come as its own "\XX".
                if (pos == length || chars[pos] != '\\') {
                    // A missing backslash or a byte that does not start with bits 10 gives '?'.
                    return '?';
                }
                pos++;

                int next = hexByte(pos);
                pos++;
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
    private int hexByte(int p) {
        // Both hex digits must lie inside the DN.
        if (p + 1 >= length) {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        // "4F" gives 4 * 16 + 15 = 79.
        int b1;
        int b2;

        // process first hex digit
        int ch = chars[p];
        if (ch >= '0' && ch <= '9') {
            b1 = (ch - '0');
        } else if (ch >= 'a' && ch <= 'f') {
            b1 = (ch - 'a' + 10);
        } else if (ch >= 'A' && ch <= 'F') {
            b1 = (ch - 'A' + 10);
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        // process second hex digit
        ch = chars[p + 1];
        if (ch >= '0' && ch <= '9') {
            b2 = (ch - '0');
        } else if (ch >= 'a' && ch <= 'f') {
            b2 = (ch - 'a' + 10);
        } else if (ch >= 'A' && ch <= 'F') {
            b2 = (ch - 'A' + 10);
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        // prepare the result
        return (b1 << 4) + b2;
    }

    /**
     * Returns the value of the first attribute whose type equals attributeName, ignoring case.
     * Returns null when none matches or the DN is empty. Throws IllegalStateException on a
     * malformed DN.
     */
    public String find(String attributeName) {
        // State and chars are reset on every call, since an earlier parse has rewritten chars.
        pos = 0;
        beg = 0;
        end = 0;
        cur = 0;
        chars = dn.toCharArray();
        String attType = nextAttributeType();
        if (attType == null) {
            return null;
        }
        while (true) {
            String attValue = "";
            // "CN=" at the very end gives null even when CN is asked for, while "CN=,O=x" gives
            // "".
            if (pos == length) {
                return null;
            }
            switch (chars[pos]) {
                case '"':
                    // Each reader leaves pos on a separator or at the end, which the checks below
                    // rely on.
                    attValue = quotedValue();
                    break;
                case '#':
                    attValue = hexValue();
                    break;
                case '+':
                case ',':
                case ';':
                    // empty attribute value
                    break;
                default:
                    attValue = escapedValue();
                    break;
            }
            // Types compare case-insensitively and the first match wins. An empty value gives "",
            // and a missing type gives null.
            if (attributeName.equalsIgnoreCase(attType)) {
                return attValue;
            }
            // The last attribute was read without a match.
            if (pos >= length) {
                return null;
            }

            // ',', ';' and '+' are all treated as plain separators between attributes.
            if (chars[pos] != ',' && chars[pos] != ';' && chars[pos] != '+') {
                // Anything else after a value, such as CN="a"x, throws.
                throw new IllegalStateException("Malformed DN: " + dn);
            }

            pos++;
            attType = nextAttributeType();
            if (attType == null) {
                // A trailing separator, as in "CN=a,", throws unless the wanted type came first.
                throw new IllegalStateException("Malformed DN: " + dn);
            }
        }
    }
}
