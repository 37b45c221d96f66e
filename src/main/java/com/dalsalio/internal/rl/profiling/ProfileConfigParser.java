/*
 * Parses an XML document into public fields and lists, optionally after running the raw bytes
 * through PayloadDecoder first. parseDecodedStream reads at most 1 MiB with readLimited, turns the
 * bytes into a string with PayloadDecoder.decode, and feeds that string's UTF-8 bytes to parseXml.
 * parseXml walks the pull-parser events. A start tag that dispatchElement recognises hands the
 * parser to one section handler, which consumes events up to that section's end tag and collects
 * child text into names, values, nameSet, links or items. Any other start tag's name is remembered
 * so that applyTagValue can store its text in a scalar field. Results build up on the instance and
 * are not cleared between parses, so a second parse appends to the lists and overwrites only the
 * scalars it meets.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProfileConfigParser {
    private static final String STATIC_TEXT = CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7f3), (char) (XorKeysD.key() ^ 0x5f7d2f07));
    private static final int BUFFER_SIZE = 4096;
    private static final int MAX_BYTES = 1048576;
    private static final int NOT_FOUND = -1;
    private static final String DECODED_TEXT;
    /**
     * Scalar results start at zero or false and keep those values unless applyTagValue meets a
     * matching element whose text parses; it is the only writer of these fields in this class.
     */
    public boolean enabled = false;
    public long startTime = 0;
    public long endTime = 0;
    public int itemCount = 0;
    public int minCount = 0;
    public int maxCount = 0;
    public int pageSize = 0;
    public int retryCount = 0;
    public int widthPx = 0;
    public int heightPx = 0;
    public int columnCount = 0;
    public int batchSize = 0;
    public int rowCount = 0;
    public int sizeLimit = 0;
    public int offset = 0;
    public int lineCount = 0;
    public int pageCount = 0;
    public int level = 0;
    public int flags = 0;
    /**
     * title, name, description, version and locale all start as this same string. hasValue tests
     * only title, so its answer depends on this starting value until applyTagValue stores text at
     * index 0.
     */
    public String title = StringDecoder.decodeStringSecure("");
    public String name = title;
    public String description = title;
    public String version = title;
    public String locale = title;
    /**
     * The four lists are final and only ever appended to, so repeated sections, or repeated
     * parseXml calls on one instance, add to earlier entries, and duplicates are kept.
     */
    public final List<String> names = new ArrayList<>();
    public final List<String> links = new ArrayList<>();
    public final List<String> items = new ArrayList<>();
    public final List<String> values = new ArrayList<>();
    /**
     * Stays null until a name-set section is parsed, so readers must check for null. Each such
     * section replaces the set with a fresh one and drops the entries of any earlier section.
     */
    @Nullable
    public HashSet<String> nameSet = null;
    private static final int SMALL_LIMIT = 16;

    static {
        DECODED_TEXT = CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc08), (char) (XorKeysD.key() ^ 0x5f7d2f20), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cf));
    }

    private static final String KEY_TEXT = CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc5761d7), (char) (XorKeysD.key() ^ 0x5f7d2f04));
    /**
     * Tag passed to every TdLogger call in this class.
     */
    private static final String LOG_TAG = TdLogger.buildTag(ProfileConfigParser.class);

    /**
     * Called while the parser sits on the section's start tag; it advances first, so that tag's
     * own name never becomes str. Event codes follow XmlPullParser: 0 start document, 1 end
     * document, 2 start tag, 3 end tag, 4 text. str tracks the latest start-tag name, and the loop
     * returns on the section's closing tag or at end of document.
     */
    private void parseNameSet(@Nonnull XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int next = xmlPullParser.next();
        // The set is created before the loop, so even an empty section leaves nameSet non-null and
        // empty.
        this.nameSet = new HashSet<>();
        String str = "";
        while (next != 1) {
            if (next != 0) {
                if (next == 2) {
                    str = xmlPullParser.getName();
                } else if (next == 3) {
                    // An end tag with any other name, such as a child's, does not leave the loop,
                    // and str is not cleared here, so it still holds the last child's name.
                    if (xmlPullParser.getName().equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcd0), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c7)))) {
                        return;
                    }
                } else if (next != 4) {
                    String tag = LOG_TAG;
                    TdLogger.logWarning(tag, CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc10), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cf)) + next);
                } else if (str != null) {
                    // Example: two children whose texts are both 'x' give a set of one element,
                    // because the HashSet collapses repeats.
                    if (str.equals(CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc576185), (char) (ObfuscatedCharSource.key() ^ 0xbc57610f), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ea)))) {
                        this.nameSet.add(xmlPullParser.getText());
                    } else {
                        String tag = LOG_TAG;
                        TdLogger.logInfo(tag, CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7a3), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc05), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc12)) + str);
                    }
                }
            } else {
                // Event 0 (start document) is not expected inside a section; it is only logged and
                // the loop goes on.
                TdLogger.logInfo(LOG_TAG, CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f8f), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e4), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ec)));
            }
            next = xmlPullParser.next();
        }
    }

    // Maps the element name to a field index, then stores the element text in that field.
    private void applyTagValue(String str, XmlPullParser xmlPullParser) {
        // A null name means parseXml saw this text after an end tag, or before any plain start
        // tag, so the text is ignored.
        if (str == null) {
            return;
        }
        int index = -1;
        // The hash switch only narrows the candidates. The equals call in each case confirms the
        // exact name, so a different string that shares a hash leaves index at -1 and nothing is
        // stored.
        switch (str.hashCode()) {
            case 68:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc576183), (char) (ObfuscatedCharSource.key() ^ 0xbc57616b), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc17)))) {
                    index = 2;
                }
                break;
            case 78:
                if (str.equals(CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc576176), (char) (ObfuscatedCharSource.key() ^ 0xbc57611e), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ee)))) {
                    index = 4;
                }
                break;
            case 79:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc88), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc1f), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c9)))) {
                    index = 1;
                }
                break;
            case 81:
                if (str.equals(CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc44), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7be), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc17)))) {
                    index = 3;
                }
                break;
            case 83:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f2d), (char) (ObfuscatedCharSource.key() ^ 0xbc576113), (char) (XorKeysD.key() ^ 0x5f7d2f05)))) {
                    index = 5;
                }
                break;
            case 119:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (XorKeysD.key() ^ 0x5f7d2f89), (char) (XorKeysD.key() ^ 0x5f7d2f07)))) {
                    index = 0;
                }
                break;
            case 2651:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2ff7), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a742), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc16)))) {
                    index = 6;
                }
                break;
            case 2653:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a749), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc1a)))) {
                    index = 7;
                }
                break;
            case 65540:
                if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cb), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7eb)))) {
                    index = 12;
                }
                break;
            case 65542:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcb4), (char) (XorKeysD.key() ^ 0x5f7d2f09)))) {
                    index = 17;
                }
                break;
            case 65545:
                if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc3b), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ea)))) {
                    index = 13;
                }
                break;
            case 65552:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fca7), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ea)))) {
                    index = 15;
                }
                break;
            case 65554:
                if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a74d), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cd)))) {
                    index = 18;
                }
                break;
            case 65555:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7a5), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e4)))) {
                    index = 19;
                }
                break;
            case 65556:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc8d), (char) (ObfuscatedCharSource.key() ^ 0xbc57618a), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e8)))) {
                    index = 16;
                }
                break;
            case 81863:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7b0), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cc)))) {
                    index = 23;
                }
                break;
            case 82311:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f73), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7dc), (char) (0x7c89a7e9 ^ ObfuscatedCharSourceD.key())))) {
                    index = 22;
                }
                break;
            case 83861:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (XorKeysD.key() ^ 0x5f7d2f89), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c9)))) {
                    index = 8;
                }
                break;
            case 83866:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a761), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e5), (char) (0x7c89a7e9 ^ ObfuscatedCharSourceD.key())))) {
                    index = 9;
                }
                break;
            case 83873:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (XorKeysD.key() ^ 0x5f7d2f0b), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ec)))) {
                    index = 10;
                }
                break;
            case 83875:
                if (str.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f21), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7a8), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ef)))) {
                    index = 20;
                }
                break;
            case 83876:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a784), (char) (XorKeysD.key() ^ 0x5f7d2f00)))) {
                    index = 21;
                }
                break;
            case 2031979:
                if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc576180), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc10)))) {
                    index = 14;
                }
                break;
            case 2600270:
                if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcd2), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc13)))) {
                    index = 11;
                }
                break;
            default:
                break;
        }
        // index picks the field. Numeric text goes through Long.parseLong or Integer.parseInt,
        // which throw NumberFormatException on anything but an optional sign and digits, such as '
        // 42' with a space, '3.5', or '3000000000' for an int. parseXml catches that exception.
        switch (index) {
            case 0:
                this.title = xmlPullParser.getText();
                break;
            case 1:
                // startTime and endTime parse as long, so a value such as 3000000000 is accepted
                // here although it would overflow the int fields below.
                this.startTime = Long.parseLong(xmlPullParser.getText());
                break;
            case 2:
                this.endTime = Long.parseLong(xmlPullParser.getText());
                break;
            case 3:
                this.itemCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 4:
                this.name = xmlPullParser.getText();
                break;
            case 5:
                this.version = xmlPullParser.getText();
                break;
            case 6:
                this.description = xmlPullParser.getText();
                break;
            case 7:
                this.minCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 8:
                this.maxCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 9:
                this.pageSize = Integer.parseInt(xmlPullParser.getText());
                break;
            case 10:
                this.retryCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 11:
                this.widthPx = Integer.parseInt(xmlPullParser.getText());
                break;
            case 12:
                this.heightPx = Integer.parseInt(xmlPullParser.getText());
                break;
            case 13:
                this.columnCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 14:
                this.flags = Integer.parseInt(xmlPullParser.getText());
                break;
            case 15:
                this.batchSize = Integer.parseInt(xmlPullParser.getText());
                break;
            case 16:
                this.rowCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 17:
                this.sizeLimit = Integer.parseInt(xmlPullParser.getText());
                break;
            case 18:
                this.offset = Integer.parseInt(xmlPullParser.getText());
                break;
            case 19:
                this.lineCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 20:
                this.pageCount = Integer.parseInt(xmlPullParser.getText());
                break;
            case 21:
                this.level = Integer.parseInt(xmlPullParser.getText());
                break;
            case 22:
                this.locale = xmlPullParser.getText();
                break;
            case 23:
                // Any positive integer enables: '1' or '7' gives true, while '0' or '-1' gives
                // false. Non-numeric text throws, so enabled keeps its previous value.
                this.enabled = Integer.parseInt(xmlPullParser.getText()) > 0;
                break;
            // A name that matched no case leaves every field untouched.
            default:
                break;
        }
    }

    /**
     * Same loop shape as parseNameSet, but it collects child text into items and returns on its
     * own closing tag name. Being a list, items keeps order and duplicates, so two children that
     * both hold 'x' give two entries.
     */
    private void parseSimpleSection(@Nonnull XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int next = xmlPullParser.next();
        String str = "";
        while (next != 1) {
            if (next != 0) {
                if (next == 2) {
                    str = xmlPullParser.getName();
                } else if (next == 3) {
                    if (xmlPullParser.getName().equals(CharStrings.decodeWithThreeKeys("", (char) (XorKeysD.key() ^ 0x5f7d2fc0), (char) (XorKeysD.key() ^ 0x5f7d2fd0), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e9)))) {
                        return;
                    }
                } else if (next != 4) {
                    String tag = LOG_TAG;
                    // Any event code other than 0 to 4 is logged with the code appended, and the
                    // loop continues.
                    TdLogger.logWarning(tag, CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2fbf), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a72b), (char) (XorKeysD.key() ^ 0x5f7d2f00)) + next);
                } else if (str != null) {
                    if (str.equals(CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc576108), (char) (ObfuscatedCharSource.key() ^ 0xbc576192), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc16)))) {
                        this.items.add(xmlPullParser.getText());
                    } else {
                        String tag = LOG_TAG;
                        TdLogger.logInfo(tag, CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc576160), (char) (XorKeysD.key() ^ 0x5f7d2ff0), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ef)) + str);
                    }
                }
            } else {
                String tag = LOG_TAG;
                TdLogger.logInfo(tag, CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a705), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e5)));
            }
            next = xmlPullParser.next();
        }
    }

    /**
     * Returns null for a null stream without calling PayloadDecoder. Otherwise the bytes come from
     * readLimited, which yields null when reading fails or the stream reaches 1 MiB. That null is
     * handed on to PayloadDecoder.decode together with primary and secondary, unchanged.
     */
    @Nullable
    public static String decodeStream(@Nullable InputStream inputStream, @Nullable String primary, @Nullable String secondary) {
        if (inputStream == null) {
            return null;
        }
        return PayloadDecoder.decode(readLimited(inputStream), primary, secondary);
    }

    /**
     * Unlike the other section handlers it calls next() at the top of each pass and returns at
     * once on end of document. Beyond that it handles start tags, end tags and text the same way,
     * storing matching child text in values, and it logs unexpected event codes at info level
     * rather than warning.
     */
    private void parseTextList(@Nonnull XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        String str = "";
        while (true) {
            int next = xmlPullParser.next();
            if (next == 1) {
                return;
            }
            if (next != 0) {
                if (next == 2) {
                    str = xmlPullParser.getName();
                } else if (next == 3) {
                    if (xmlPullParser.getName().equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a787), (char) (ObfuscatedCharSource.key() ^ 0xbc5761cc)))) {
                        return;
                    }
                } else if (next != 4) {
                    String tag = LOG_TAG;
                    TdLogger.logInfo(tag, CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a71e), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c7)) + next);
                } else if (str != null) {
                    if (str.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcfc), (char) (XorKeysD.key() ^ 0x5f7d2f07)))) {
                        String text = xmlPullParser.getText();
                        // Text without a '.' gets a prefix before it is collected.
                        if (text.indexOf(46) < 0) {
                            // Example: text 'a.b' is stored as is, while 'ab' contains no '.' and
                            // is stored with the fixed prefix in front.
                            text = CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a773), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e9)) + text;
                        }
                        // values keeps order and duplicates across sections and across parses.
                        values.add(text);
                    } else {
                        TdLogger.logWarning(LOG_TAG, CharStrings.decodeWithThreeKeys("", (char) (XorKeysD.key() ^ 0x5f7d2fc1), (char) (ObfuscatedCharSource.key() ^ 0xbc576160), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e8)) + str);
                    }
                }
            } else {
                TdLogger.logInfo(LOG_TAG, CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc57619e), (char) (XorKeysD.key() ^ 0x5f7d2ffc), (char) (ObfuscatedCharSource.key() ^ 0xbc5761ce)));
            }
        }
    }

    /**
     * Collects child text into links. Its branches test text and unexpected events before the end
     * tag, unlike the other handlers, but the result is the same: it returns on the section's
     * closing tag or at end of document.
     */
    private void parseLinkList(@Nonnull XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int next = xmlPullParser.next();
        String str = StringDecoder.decodeStringSecure("");
        while (next != 1) {
            if (next != 0) {
                if (next == 2) {
                    str = xmlPullParser.getName();
                } else if (next != 3) {
                    if (next != 4) {
                        TdLogger.logInfo(LOG_TAG, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc8f), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc16)) + next);
                    } else if (str != null) {
                        if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f52), (char) (XorKeysD.key() ^ 0x5f7d2f00)))) {
                            this.links.add(xmlPullParser.getText());
                        } else {
                            String tag = LOG_TAG;
                            TdLogger.logInfo(tag, CharStrings.decodeWithThreeKeys("", (char) (XorKeysD.key() ^ 0x5f7d2f51), (char) (ObfuscatedCharSource.key() ^ 0xbc57615a), (char) (XorKeysD.key() ^ 0x5f7d2f07)) + str);
                        }
                    }
                } else if (xmlPullParser.getName().equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a74a), (char) (XorKeysD.key() ^ 0x5f7d2f4c), (char) (XorKeysD.key() ^ 0x5f7d2f06)))) {
                    return;
                }
            } else {
                String tag = LOG_TAG;
                TdLogger.logInfo(tag, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc576108), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ef)));
            }
            next = xmlPullParser.next();
        }
    }

    /**
     * Must be called on a start tag. The nested hash comparisons, each confirmed by equals, map
     * the tag name to c from 0 to 4, and c picks the handler: 0 parseItemList, 1 parseTextList, 2
     * parseNameSet, 3 parseLinkList, 4 parseSimpleSection. On true, the handler has consumed the
     * section, so the caller's next event follows it. On false, the parser has not moved.
     */
    private boolean dispatchElement(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        String name = xmlPullParser.getName();
        int c = -1;
        // A hash that matches none of the five values, or a matching hash whose equals check
        // fails, leaves c at -1, and the method returns false.
        int hashCode = name.hashCode();
        if (hashCode != 2216) {
            if (hashCode != 2474) {
                if (hashCode != 2563) {
                    if (hashCode != 2568) {
                        if (hashCode == 67532 && name.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7c5), (char) (ObfuscatedCharSource.key() ^ 0xbc5761ca), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7e9)))) {
                            c = 4;
                        }
                    } else if (name.equals(CharStrings.decodeWithThreeKeys("", (char) (ObfuscatedCharSource.key() ^ 0xbc57611b), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc36), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc15)))) {
                        c = 1;
                    }
                } else if (name.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f48), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ec)))) {
                    c = 0;
                }
            } else if (name.equals(CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcc2), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7ee)))) {
                c = 2;
            }
        } else if (name.equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f24), (char) (ObfuscatedCharSource.key() ^ 0xbc5761fe), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc10)))) {
            c = 3;
        }
        if (c == 0) {
            parseItemList(xmlPullParser);
        } else if (c == 1) {
            parseTextList(xmlPullParser);
        } else if (c == 2) {
            parseNameSet(xmlPullParser);
        } else if (c == 3) {
            parseLinkList(xmlPullParser);
        } else if (c != 4) {
            return false;
        } else {
            parseSimpleSection(xmlPullParser);
        }
        return true;
    }

    // Reads the whole stream; gives up with null once 1 MiB has been read.
    public static byte[] readLimited(InputStream inputStream) {
        // try-with-resources closes only the ByteArrayOutputStream; the input stream passed in is
        // not closed here.
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            long total = 0;
            // The limit is checked only after each write. If every read fills the 4096-byte
            // buffer, a 10000-byte stream is read as 4096 + 4096 + 1808 bytes, and the next read
            // returns -1, so all 10000 bytes come back. A 2 MiB stream reaches 1048576 after 256
            // reads and yields null. A stream of exactly 1048576 bytes also yields null, because
            // the loop stops before read can report -1.
            do {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.write(buffer, 0, read);
                total += read;
            } while (total < 1048576L);
            TdLogger.logWarning(LOG_TAG, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fca1), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc1a)));
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same handling as parseNameSet, but it appends each matching child's text to names, keeping
     * order and duplicates.
     */
    private void parseItemList(@Nonnull XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int next = xmlPullParser.next();
        String str = StringDecoder.decodeStringSecure("");
        while (next != 1) {
            if (next != 0) {
                if (next == 2) {
                    str = xmlPullParser.getName();
                } else if (next == 3) {
                    if (xmlPullParser.getName().equals(CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc576196), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a718), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc12)))) {
                        return;
                    }
                } else if (next != 4) {
                    String tag = LOG_TAG;
                    TdLogger.logWarning(tag, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fcbd), (char) (0xbc5761c6 ^ ObfuscatedCharSource.key())) + next);
                } else if (str != null) {
                    // Text under any other latest start-tag name is logged rather than stored.
                    if (str.equals(CharStrings.decodeWithTwoKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSource.key() ^ 0xbc576193), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c6)))) {
                        this.names.add(xmlPullParser.getText());
                    } else {
                        String tag = LOG_TAG;
                        TdLogger.logInfo(tag, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc41), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc17)) + str);
                    }
                }
            } else {
                TdLogger.logInfo(LOG_TAG, CharStrings.decodeWithTwoKeys("", (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a7f3), (char) (XorKeysD.key() ^ 0x5f7d2f02)));
            }
            next = xmlPullParser.next();
        }
    }

    /**
     * A null stream is ignored. Otherwise a fresh pull parser reads the stream, and str holds the
     * most recent plain start-tag name until any end tag clears it. Text events are then stored
     * through applyTagValue. Sections claimed by dispatchElement are consumed whole and never
     * reach applyTagValue.
     */
    public void parseXml(@Nullable InputStream inputStream) throws InterruptedIOException {
        if (inputStream == null) {
            return;
        }
        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            XmlPullParser newPullParser = newInstance.newPullParser();
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            newPullParser.setInput(new InputStreamReader(inputStream));
            String str = null;
            // Right after setInput the event type is 0 (start document); the loop runs until 1
            // (end document).
            for (int eventType = newPullParser.getEventType(); eventType != 1; eventType = newPullParser.next()) {
                if (eventType == 2) {
                    // When dispatchElement handles a section, str keeps the value it had before
                    // that section.
                    if (!dispatchElement(newPullParser)) {
                        str = newPullParser.getName();
                    }
                } else if (eventType == 3) {
                    // Clearing on every end tag drops text that follows a closing tag: in
                    // <a><b>x</b>y</a> with plain elements, x is stored for b, and y is ignored
                    // because str is null.
                    str = null;
                } else if (eventType == 4) {
                    try {
                        // The catch just below means one unparseable number skips only that value
                        // and does not stop the parse.
                        applyTagValue(str, newPullParser);
                    } catch (NumberFormatException e) {
                        // A value that is no number leaves its field as it was; the parse goes on.
                    }
                }
            }
        } catch (InterruptedIOException e) {
            // InterruptedIOException extends IOException, so Java requires it to be caught first.
            // It is rethrown as a new instance without message or cause. Other I/O and XML errors
            // below are logged and swallowed, leaving any fields already set in place.
            throw new InterruptedIOException();
        } catch (IOException e) {
            TdLogger.logWarningWithThrowable(LOG_TAG, CharStrings.decodeWithThreeKeys("", (char) (XorKeysD.key() ^ 0x5f7d2f19), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c4), (char) (XorKeysD.key() ^ 0x5f7d2f02)), e);
        } catch (XmlPullParserException e2) {
            String tag = LOG_TAG;
            TdLogger.logErrorWithThrowable(tag, CharStrings.decodeWithThreeKeys(StringDecoder.decodeStringSecure(""), (char) (ObfuscatedCharSourceC.key() ^ 0xc508fc4b), (char) (ObfuscatedCharSourceD.key() ^ 0x7c89a737), (char) (ObfuscatedCharSource.key() ^ 0xbc5761c8)), e2);
        }
    }

    /**
     * True only when title is non-null and non-empty; no other field plays any part.
     */
    public boolean hasValue() {
        String str = this.title;
        return (str == null || str.isEmpty()) ? false : true;
    }

    /**
     * Does nothing when decodeStream returns null, which covers a null stream and any null result
     * from PayloadDecoder.decode. An InterruptedIOException from parseXml propagates to the
     * caller.
     */
    public void parseDecodedStream(@Nullable InputStream inputStream, @Nullable String primary, @Nullable String secondary) throws InterruptedIOException {
        String decodeStream = decodeStream(inputStream, primary, secondary);
        if (decodeStream != null) {
            // The string is re-encoded as UTF-8 and parsed from memory, so no second read of the
            // original stream is made.
            parseXml(new ByteArrayInputStream(decodeStream.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
