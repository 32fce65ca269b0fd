package com.syvodex.chat.gui;

import demo.NagScreen;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The component registers itself as its own mouse and motion listener in the constructor. All
 * vertical quantities kept here (sizeOfLines entries, noLines, currentLine) are pixel counts, not
 * counts of text rows, so one stored line can span several wrapped rows.
 */
public class TextScroll extends Canvas implements MouseListener, MouseMotionListener, Serializable {

    /**
     * Supplies the code base for relative image names and sound clips, the status bar text and the
     * context used to open links; when it is null those applet calls throw and their catch blocks
     * ignore the failure.
     */
    private Applet applet = null;
    /**
     * Receives repaintBar calls through notifyScrollParent and is used as the source of every
     * ActionEvent and ScrollAreaEvent this component sends.
     */
    private ScrollArea scrollParent = null;
    private ConfigurationDialog configurationDialog = null;

    /**
     * Size of the drawing area inside the BORDER margin on each side, set by getMeasurements from
     * the component size.
     */
    private int height, width;
    /**
     * Number of whole rows of the default font that fit in height; rows * fmHeight is the viewport
     * height in pixels used by the scroll clamping code.
     */
    private int rows;

    private final static String NULL_STRING = "";
    private final static String COMMA = ",";

    /**
     * Metrics of the component font, refreshed by updateFontSettings; addLineAt copies it into a
     * local so per-word font switches never change this field.
     */
    private FontMetrics fm;
    /**
     * Double buffer the size of the component; null means the layout must be rebuilt, which paint
     * does by calling getMeasurements before drawing.
     */
    private transient Image offscreen = null;
    /**
     * Metrics of the default font; fmDescent includes the leading. y is the bottom of the drawing
     * area (BORDER + height) and is the baseline anchor in VALIGN_AREA mode.
     */
    private int fmHeight, fmWidth, fmDescent, fmAscent, y, ylen, yoffset;

    /**
     * BUSY_LINE lines are drawn in fixed black, red and blue and are the only lines setString and
     * setFinalString will replace in place.
     */
    private final static int NORMAL_LINE = 0, BUSY_LINE = 1;

    /**
     * Raw text of each stored line; index i here matches index i in meanings and lineStatus, and
     * in sizeOfLines once that line has been measured.
     */
    private java.util.Vector fullLines = new java.util.Vector();
    /**
     * Both arrays are allocated with MAX_NO_LINES entries; only the first lineStatus_size and
     * sizeOfLines_size entries are in use.
     */
    private int lineStatus[] = null, sizeOfLines[] = null;
    /**
     * sizeOfLines_size can lag behind fullLines.size(), because new lines are only measured by
     * checkLines during the next redraw.
     */
    private int lineStatus_size = 0, sizeOfLines_size = 0;

    private final static char E_MAIL = '@';

    private final static String MAILTO = "mailto:";
    private final static String HTTP = "http://";
    private final static String FTP = "ftp://";
    private final static String GOPHER = "gopher://";
    private final static String NEWS = "news://";
    private final static String WWW = "www.";
    private final static String FILE = "file://";

    private final static String MAIL_STATUS = "Send an e-mail to ";
    private final static String HTTP_STATUS = "Open url link at ";

    private final static String DOTS = " ,;\"\\|<>[](){}^`";

    private int NO_LINKS = 7;
    /**
     * Link prefixes tested against the start of every parsed token; filled in the constructor in
     * the order of NO_LINKS entries.
     */
    private char[][] linkList;

    private int NO_DEFAULT_COLORS = 13;
    private String[] colorName;
    /**
     * colorValue starts with the 13 named colors and grows when a DEFINE_COLOR line names a new
     * RGB value; tokens store indices into it.
     */
    private Color[] colorValue;

    private final static int BORDER = 5;
    /**
     * Upper bound on stored lines; addString drops the oldest line once the count reaches it.
     */
    private int MAX_NO_LINES = 200;
    private final static int V_SKIP = 4;
    private final static int H_SKIP = 10;

    private Dimension minimumSize = new Dimension(400, 300);

    /**
     * currentLine is the vertical scroll offset in content pixels: in VALIGN_AREA it is the
     * content position shown at the bottom edge, in VALIGN_LIST the one shown at the top.
     * currentAdvance is the horizontal offset, maxWidth the widest measured row.
     */
    private int currentLine, noLines, currentAdvance, maxWidth;

    public final static int DEFAULT_MAX_NO_LINES = 200;

    public final static int SELECT_NONE = 0;
    public final static int SELECT_ALLOW = 1;

    /**
     * selectedIndex is -1 when nothing is selected; selection is drawn only while selectFlag is
     * SELECT_ALLOW.
     */
    private int selectFlag, selectedIndex, valignMode;

    private boolean mute;

    /**
     * Set only while getMouseLink reruns the drawing pass; -1 disables the hit test inside
     * addLineAt.
     */
    private int mousePositionX = -1;
    private int mousePositionY = -1;
    /**
     * Token under the pointer, filled by addLineAt's hit test and cleared again by getMouseLink
     * after use.
     */
    private char[] mouseLink = null;

    private boolean correctLink = false;
    private String configurationFileName = null;

    private boolean onLink;
    private Cursor defaultCursor, linkCursor;

    /**
     * Graphics of offscreen, created in getMeasurements and disposed together with the buffer by
     * clearImage.
     */
    private transient Graphics tg = null;

    private java.util.Vector aListeners = new java.util.Vector();
    private java.util.Vector listeners = new java.util.Vector();

    /**
     * img is the loaded background source; scaled is the version prepared for displayFlag, the
     * same object as img in center mode.
     */
    private transient Image img = null, scaled = null;

    /**
     * Current palette; redrawText temporarily swaps these for busy and selected lines and restores
     * them after each line.
     */
    private Color backgroundColor = new Color(255, 255, 255),
            textColor = new Color(0, 0, 0),
            highlightColor = new Color(120, 120, 255),
            linkColor = new Color(0, 0, 255);

    public final static int VALIGN_AREA = 0;
    public final static int VALIGN_LIST = 1;

    public final static int IMAGE_CENTER = 0;
    public final static int IMAGE_TILE = 1;
    public final static int IMAGE_STRETCH = 2;

    public final static String LIST = "List";
    public final static String AREA = "Area";
    public final static String CENTER = "Center";
    public final static String TILE = "Tile";
    public final static String STRETCH = "Stretch";
    public final static String SMOOTH = "Smooth";
    public final static String FAST = "Fast";

    public final static int TEXT_OVER = 0;
    public final static int TEXT_WITH = 1;

    private String START_STRING, END_STRING, LINK_STRING;

    /**
     * Pictures are loaded eagerly by initConfiguration; a picture tag's number indexes
     * pictureImage and pictureName.
     */
    private int noPictures;
    private transient Image[] pictureImage = null;
    private java.util.Vector pictureName = new java.util.Vector();

    /**
     * Background slots are filled lazily, only for the startup number and whenever a number is
     * chosen or requested; backgroundNumber is -1 when no background is in use.
     */
    private int noBackgrounds, backgroundNumber;
    private transient ImageCache[] backgroundImage = null;
    private java.util.Vector backgroundName = new java.util.Vector();

    public static final short DEFAULT_MIN_FONT_SIZE = 4;
    public static final short DEFAULT_MAX_FONT_SIZE = 250;

    /**
     * Limits applied to fonts passed to setTextFont and to every size reached through size tags in
     * addLineAt.
     */
    private int minFontSize = 5;
    private int maxFontSize = 36;

    /**
     * displayFlag takes an IMAGE_ constant; stretchMode holds Image.SCALE_FAST or
     * Image.SCALE_SMOOTH.
     */
    private int displayFlag, stretchMode;

    private int textFlow;

    private Font textFont = null;

    private boolean wordWrap;

    private boolean configurable = true;
    /**
     * Count of numbered sound clips; makeItSing does nothing unless it is at least 8.
     */
    private int noDingFiles;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /**
     * Tag tables are parallel arrays: the tag string at index i maps to the color index, style
     * value, font index, size level or picture number at the same index in the matching array.
     */
    private String[] colorDefinitions = new String[0];
    private short[] colorIndices = new short[0];

    private String[] styleDefinitions = new String[0];
    private byte[] styleReferrences = new byte[0];

    /**
     * definedFonts holds distinct font names referenced by fontIndices; it is not reset by
     * loadDefaults, so indices from an earlier file stay valid.
     */
    private String[] definedFonts = new String[0], fontDefinitions = new String[0];
    private short[] fontIndices = new short[0];

    public final static String SIZE_SIGN = "%";
    /**
     * Size levels are signed steps stored as is; understandText adds DEFAULT_MAX_FONT_SIZE to
     * them.
     */
    private String[] sizeDefinitions = new String[0];
    private short[] sizeReferrences = new short[0];
    /**
     * Virtual size tags contain SIZE_SIGN where a number appears in the text; their referrence is
     * +1 or -1 and multiplies that number.
     */
    private String[] virtualSizeDefinitions = new String[0];
    private short[] virtualSizeReferrences = new short[0];

    public final static String IMAGE_SIGN = "%";
    /**
     * Virtual image tags likewise take the picture number from the digits written where IMAGE_SIGN
     * stands.
     */
    public String[] imageDefinitions = new String[0];
    private short[] imageReferrences = new short[0];
    private String[] virtualImageDefinitions = new String[0];

    /**
     * Parsed form of each line as returned by understandText, consumed by addLineAt.
     */
    private java.util.Vector meanings = new java.util.Vector();

    public TextScroll() {
        super();
        START_STRING = "<";
        END_STRING = ">";
        LINK_STRING = "~";
        // Passes the field defaults through setColorTable, which only assigns them and repaints.
        setColorTable(new Color[]{backgroundColor, textColor, highlightColor, linkColor});
        mute = false;
        currentLine = 0;
        noLines = 0;
        currentAdvance = 0;
        maxWidth = 0;
        addMouseListener(this);
        addMouseMotionListener(this);
        defaultCursor = Cursor.getDefaultCursor();
        linkCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        displayFlag = IMAGE_CENTER;
        stretchMode = Image.SCALE_FAST;
        noPictures = 0;
        noBackgrounds = 0;
        backgroundNumber = -1;
        noDingFiles = 0;
        textFlow = TEXT_OVER;
        wordWrap = true;
        selectFlag = SELECT_NONE;
        selectedIndex = -1;
        onLink = false;
        // Entries are filled in a fixed order; understandText stops at the first prefix that
        // matches, so the order only decides which entry matches, not the result.
        linkList = new char[NO_LINKS][];
        linkList[0] = HTTP.toCharArray();
        linkList[1] = FTP.toCharArray();
        linkList[2] = NEWS.toCharArray();
        linkList[3] = GOPHER.toCharArray();
        linkList[4] = MAILTO.toCharArray();
        linkList[5] = FILE.toCharArray();
        linkList[6] = WWW.toCharArray();
        // Allocates sizeOfLines and lineStatus; until this runs both arrays are null, so it must
        // stay the last step of construction.
        setMaxNoLines(DEFAULT_MAX_NO_LINES);
    }

    /**
     * Deserialization leaves the transient images and Graphics null; they are reset explicitly and
     * initConfiguration reloads pictures and the startup background from the stored names.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        tg = null;
        offscreen = null;
        img = null;
        scaled = null;
        initConfiguration();
    }

    /**
     * Vectors allow duplicates, so a listener added twice is called twice; removal drops one
     * occurrence.
     */
    public void addActionListener(ActionListener l) {
        aListeners.addElement(l);
    }

    public void removeActionListener(ActionListener l) {
        aListeners.removeElement(l);
    }

    public void addScrollAreaListener(ScrollAreaListener l) {
        listeners.addElement(l);
    }

    public void removeScrollAreaListener(ScrollAreaListener l) {
        listeners.removeElement(l);
    }

    /**
     * The same Dimension serves as minimum and preferred size; the parent is asked to lay out
     * again so the change takes effect.
     */
    public void setMinimumSize(Dimension d) {
        minimumSize = d;
        if (getParent() != null) {
            getParent().doLayout();
        }
    }

    public Dimension getMinimumSize() {
        return minimumSize;
    }

    public Dimension getPreferredSize() {
        return minimumSize;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    public synchronized void setApplet(Applet app) {
        applet = app;
    }

    public Applet getApplet() {
        return applet;
    }

    /**
     * A name equal to the current one, including both being null, does nothing. Otherwise all
     * lines are dropped and the file is read again; scalar settings read before a failing line
     * stay applied, while the tag tables keep their previous contents because they are only
     * replaced after the whole file parses.
     */
    public void setConfigurationFile(String name) {
        String old = configurationFileName;
        if (old == null && name == null || old != null && old.equals(name)) {
            return;
        }
        // invalidate and validate bracket the reload so the layout is recomputed once with the
        // possibly new font.
        invalidate();
        loadDefaults();
        int e;
        // On failure the property is recorded as null; a failing line also adds the message as a
        // text line.
        if ((e = readConfiguration(name)) > 0) {
            addString("An error occured while reading " + name + " at line " + e + ". Loading default settings.");
            name = null;
        } else if (e < 0) {
            name = null;
        }
        // Runs on success and failure alike, so pictures, the startup background and any FONT
        // setting read before a failure are applied.
        initConfiguration();
        validate();
        if (isShowing()) {
            repaint();
        }
        // Recorded after the reload so getConfigurationFile reports "no configuration file" for a
        // failed read.
        configurationFileName = name;
        changes.firePropertyChange("configurationFile", old, configurationFileName);
    }

    public String getConfigurationFile() {
        if (configurationFileName != null) {
            return configurationFileName;
        } else {
            return "no configuration file";
        }
    }

    /**
     * Resets per-file state: images are flushed, counts and scroll state cleared and all stored
     * text dropped. Colors, textFont, wordWrap, selectFlag, font size limits and the tag tables
     * are not touched here and keep their values unless the next file sets them.
     */
    private void loadDefaults() {
        clearImage();
        deleteInfo();
        noPictures = 0;
        pictureName.removeAllElements();
        if (pictureImage != null) {
            for (int q = 0; q < pictureImage.length; q++) {
                if (pictureImage[q] != null) {
                    pictureImage[q].flush();
                }
            }
            pictureImage = null;
        }
        noBackgrounds = 0;
        backgroundNumber = -1;
        backgroundName.removeAllElements();
        if (backgroundImage != null) {
            for (int q = 0; q < backgroundImage.length; q++) {
                if (backgroundImage[q] != null) {
                    backgroundImage[q].flush();
                }
            }
            backgroundImage = null;
        }
        // May call delItem on the old lines before fullLines is replaced below, and allocates the
        // per-line arrays that are then allocated again at the end.
        setMaxNoLines(DEFAULT_MAX_NO_LINES);
        noDingFiles = 0;
        valignMode = VALIGN_AREA;
        offscreen = null;
        tg = null;
        img = null;
        onLink = false;
        fullLines = new java.util.Vector();
        meanings = new java.util.Vector();
        // Fresh arrays of the default capacity; the used sizes restart at 0 to match the empty
        // vectors.
        sizeOfLines = new int[MAX_NO_LINES];
        sizeOfLines_size = 0;
        lineStatus = new int[MAX_NO_LINES];
        lineStatus_size = 0;
        System.gc();
    }

    /**
     * Controls whether a click without the left button opens the configuration dialog.
     */
    public void setConfigurable(boolean newConfig) {
        boolean old = configurable;
        configurable = newConfig;
        changes.firePropertyChange("configurable", new Boolean(old), new Boolean(configurable));
    }

    public boolean getConfigurable() {
        return configurable;
    }

    /**
     * Called at the start of every readConfiguration, so RGB values appended by a previous file
     * are dropped and the first new one gets index 13.
     */
    private void createColorsTable() {
        colorName = new String[NO_DEFAULT_COLORS];
        colorName[0] = "Black";
        colorName[1] = "Blue";
        colorName[2] = "Red";
        colorName[3] = "Cyan";
        colorName[4] = "Magenta";
        colorName[5] = "Yellow";
        colorName[6] = "White";
        colorName[7] = "Gray";
        colorName[8] = "LightGray";
        colorName[9] = "DarkGray";
        colorName[10] = "Green";
        colorName[11] = "Orange";
        colorName[12] = "Pink";
        colorValue = new Color[NO_DEFAULT_COLORS];
        colorValue[0] = Color.black;
        colorValue[1] = Color.blue;
        colorValue[2] = Color.red;
        colorValue[3] = Color.cyan;
        colorValue[4] = Color.magenta;
        colorValue[5] = Color.yellow;
        colorValue[6] = Color.white;
        colorValue[7] = Color.gray;
        colorValue[8] = Color.lightGray;
        colorValue[9] = Color.darkGray;
        colorValue[10] = Color.green;
        colorValue[11] = Color.orange;
        colorValue[12] = Color.pink;
    }

    /**
     * Accepts either one of the 13 color names, ignoring case, or "r,g,b". Example: "0, 128,255"
     * gives red "0", rest "128,255", green "128", blue "255". An unknown name or "1,2" (no second
     * comma) returns null; non-numeric parts throw NumberFormatException and Color rejects
     * components outside 0 to 255 with IllegalArgumentException.
     */
    private Color getTheColor(String s) throws NumberFormatException {
        Color theColor = null;
        if (firstArg(s, COMMA) == null) {
            for (int i = 0; i < NO_DEFAULT_COLORS; i++) {
                if (s.equalsIgnoreCase(colorName[i])) {
                    return (colorValue[i]);
                }
            }
        } else {
            String redText;
            if ((redText = firstArg(s, COMMA)) == null) {
                return theColor;
            }
            int red = Integer.parseInt(redText);
            String rest = nextArg(s, COMMA);
            String greenText;
            if ((greenText = firstArg(rest, COMMA)) == null) {
                return theColor;
            }
            int green = Integer.parseInt(greenText);
            String blueText;
            if ((blueText = nextArg(rest, COMMA)) == null) {
                return theColor;
            }
            int blue = Integer.parseInt(blueText);
            theColor = new Color(red, green, blue);
        }
        return theColor;
    }

    /**
     * Resolves a color to an index into colorValue, appending it when new. Example: "Red" gives 2;
     * "10,20,30" first gives 13 and the same value later gives 13 again. When no color resolves,
     * "highlight" and "default" map to special indices and anything else to SAME_COLOR. A null s
     * throws NullPointerException in firstArg.
     */
    private short getTheColorIndex(String s) throws NumberFormatException {
        Color theColor;
        short index;
        theColor = getTheColor(s);
        if (theColor == null) {
            if (s.equalsIgnoreCase("highlight")) {
                return TokenAttributes.HIGHLIGHT_COLOR;
            }
            if (s.equalsIgnoreCase("default")) {
                return TokenAttributes.DEFAULT_COLOR;
            }
            return TokenAttributes.SAME_COLOR;
        }
        for (index = 0; index < colorValue.length && !colorValue[index].equals(theColor); index++);
        if (index == colorValue.length) {
            Color[] oldColorValue = new Color[colorValue.length + 1];
            System.arraycopy(colorValue, 0, oldColorValue, 0, colorValue.length);
            oldColorValue[colorValue.length] = theColor;
            colorValue = oldColorValue;
        }
        return index;
    }

    /**
     * Maps a font name, quotes removed, to its index in definedFonts, matching case-insensitively
     * and appending new names; null gives SAME_FONT and "default" gives DEFAULT_FONT.
     */
    private short getTheFontIndex(String s) throws NumberFormatException {
        short index;
        if (s == null) {
            return TokenAttributes.SAME_FONT;
        }
        if (s.equalsIgnoreCase("default")) {
            return TokenAttributes.DEFAULT_FONT;
        }
        String fontName = getTheString(s);
        if (definedFonts == null) {
            definedFonts = new String[]{fontName};
            return 0;
        }
        for (index = 0; index < definedFonts.length
                && !fontName.equalsIgnoreCase(definedFonts[index]); index++);
        if (index == definedFonts.length) {
            String[] oldDefinedFonts = new String[definedFonts.length + 1];
            System.arraycopy(definedFonts, 0, oldDefinedFonts, 0, definedFonts.length);
            oldDefinedFonts[definedFonts.length] = fontName;
            definedFonts = oldDefinedFonts;
        }
        return index;
    }

    /**
     * Returns the trimmed text before the first separator, or null when the separator is absent.
     * Example: "a = b" with "=" gives "a". A null s throws NullPointerException.
     */
    private String firstArg(String s, String sep) {
        int nextColon;
        if ((nextColon = s.indexOf(sep)) != -1) {
            return s.substring(0, nextColon).trim();
        }
        return null;
    }

    /**
     * Returns the trimmed text after the first separator, or null when it is absent. Example: "a =
     * b" with "=" gives "b"; the first separator wins, so "a=b=c" gives "b=c".
     */
    private String nextArg(String s, String sep) {
        int nextColon;
        if ((nextColon = s.indexOf(sep)) != -1) {
            return s.substring(nextColon + sep.length()).trim();
        }
        return null;
    }

    /**
     * Returns the content of the first quoted argument, using whichever of double quote or
     * apostrophe occurs first. Example: "\"<b>\" \"BOLD\"" gives <b>. It returns null when the
     * closing quote is missing or is the last character, so a line holding only one quoted
     * argument yields null.
     */
    private String firstStringArg(String s) {
        int quotationIndex, apostropheIndex;
        if ((quotationIndex = s.indexOf('"')) != -1
                && ((apostropheIndex = s.indexOf('\'')) == -1 || apostropheIndex > quotationIndex)) {
            s = s.substring(quotationIndex + 1);
            quotationIndex = s.indexOf("\"");
            if (quotationIndex != -1 && quotationIndex < (s.length() - 1)) {
                return s.substring(0, quotationIndex);
            }
        } else if ((apostropheIndex = s.indexOf('\'')) != -1) {
            s = s.substring(apostropheIndex + 1);
            apostropheIndex = s.indexOf("'");
            if (apostropheIndex != -1 && apostropheIndex < (s.length() - 1)) {
                return s.substring(0, apostropheIndex);
            }
        }
        return null;
    }

    /**
     * Returns the second argument after a quoted first one; it may be double-quoted, single-quoted
     * or bare, and a bare one is trimmed. Example: "\"<b>\" BOLD" gives BOLD. With a double-quoted
     * first argument an unterminated second quote gives null; with a single-quoted first one the
     * rest of the text is returned.
     */
    private String nextStringArg(String s) {
        int quotationIndex, apostropheIndex;
        if ((quotationIndex = s.indexOf('"')) != -1
                && ((apostropheIndex = s.indexOf('\'')) == -1 || apostropheIndex > quotationIndex)) {
            String first = s.substring(quotationIndex + 1);
            // first begins one character past the opening quote, so its closing quote sits at
            // quotationIndex + 1 + closingIndex in s.
            int closingIndex = first.indexOf("\"");
            if (closingIndex != -1 && closingIndex < (first.length() - 1)) {
                // skip past the closing quote of the first argument
                s = s.substring(closingIndex + quotationIndex + 2);
                quotationIndex = s.indexOf('"');
                apostropheIndex = s.indexOf('\'');
                if (quotationIndex != -1
                        && ((apostropheIndex == -1 || apostropheIndex > quotationIndex))) {
                    s = s.substring(quotationIndex + 1);
                    quotationIndex = s.indexOf("\"");
                    if (quotationIndex != -1) {
                        return s.substring(0, quotationIndex);
                    }
                } else if (apostropheIndex == -1) {
                    return s.trim();
                } else {
                    s = s.substring(apostropheIndex + 1);
                    apostropheIndex = s.indexOf("'");
                    if (apostropheIndex != -1) {
                        return s.substring(0, apostropheIndex);
                    }
                }
            }
        } else if ((apostropheIndex = s.indexOf('\'')) == -1) {
            return null;
        } else {
            String first = s.substring(apostropheIndex + 1);
            int closingIndex = first.indexOf("'");
            if (closingIndex != -1 && closingIndex < (first.length() - 1)) {
                // skip past the closing apostrophe of the first argument
                s = s.substring(closingIndex + apostropheIndex + 2);
                quotationIndex = s.indexOf('"');
                apostropheIndex = s.indexOf('\'');
                if (quotationIndex != -1
                        && ((apostropheIndex == -1 || apostropheIndex > quotationIndex))) {
                    s = s.substring(quotationIndex + 1);
                    quotationIndex = s.indexOf("\"");
                    if (quotationIndex != -1) {
                        return s.substring(0, quotationIndex);
                    } else {
                        return s;
                    }
                } else if (apostropheIndex != -1) {
                    s = s.substring(apostropheIndex + 1);
                    apostropheIndex = s.indexOf("'");
                    if (apostropheIndex != -1) {
                        return s.substring(0, apostropheIndex);
                    } else {
                        return s;
                    }
                } else {
                    return s.trim();
                }
            }
        }
        return null;
    }

    /**
     * Strips the first quoted section: "\"Arial\"" and "Arial" both give Arial, and an opening
     * quote with no closing one returns everything after it. Text without quotes is returned
     * unchanged, untrimmed.
     */
    private String getTheString(String s) {
        int quotationIndex, apostropheIndex;
        if ((quotationIndex = s.indexOf('"')) != -1
                && ((apostropheIndex = s.indexOf('\'')) == -1 || apostropheIndex > quotationIndex)) {
            s = s.substring(quotationIndex + 1);
            quotationIndex = s.indexOf("\"");
            if (quotationIndex != -1) {
                s = s.substring(0, quotationIndex);
            }
        } else if ((apostropheIndex = s.indexOf('\'')) != -1) {
            s = s.substring(apostropheIndex + 1);
            apostropheIndex = s.indexOf("'");
            if (apostropheIndex != -1) {
                s = s.substring(0, apostropheIndex);
            }
        }
        return s;
    }

    /**
     * Only "true" in any letter case is true; null and every other value are false.
     */
    private boolean getTheBoolean(String s) {
        if ("TRUE".equalsIgnoreCase(s)) {
            return true;
        }
        return false;
    }

    /**
     * Throws NumberFormatException for null or non-numeric text, which readConfiguration turns
     * into a failure at the current line.
     */
    private int getTheInteger(String s) throws NumberFormatException {
        return Integer.parseInt(s);
    }

    /**
     * Reads one setting per line as "key = value" or "key value" and applies it, collecting tag
     * definitions in vectors that become the tag arrays only after the last line. The first
     * exception on any line stops reading; the returned value tells setConfigurationFile whether
     * to report an error.
     */
    private int readConfiguration(String filename) {
        int lineNumber = 0;
        WebFile in = null;
        try {
            in = new WebFile(filename);
            // The vectors pair up: names with colors, styles with flags, font tags with font
            // indices, size tags with levels, image tags with picture numbers.
            java.util.Vector colorNamesV = new java.util.Vector();
            java.util.Vector colorsV = new java.util.Vector();
            java.util.Vector stylesV = new java.util.Vector();
            java.util.Vector stylesFlagsV = new java.util.Vector();
            java.util.Vector fontNamesV = new java.util.Vector();
            java.util.Vector fontsV = new java.util.Vector();
            java.util.Vector sizesV = new java.util.Vector();
            java.util.Vector sizesLevelsV = new java.util.Vector();
            java.util.Vector vSizesV = new java.util.Vector();
            java.util.Vector vSizesLevelsV = new java.util.Vector();
            java.util.Vector imagesV = new java.util.Vector();
            java.util.Vector imagesLevelsV = new java.util.Vector();
            java.util.Vector vImagesV = new java.util.Vector();
            final String EQUAL_SIGN = "=", SPACE_STRING = " ";
            String s, k, v;
            // Restarts the color table so DEFINE_COLOR indices refer to this file's colors only.
            createColorsTable();
            while ((s = in.readLine()) != null) {
                s = s.trim();
                lineNumber++;
                // The equals form is used only when the first "=" is not escaped: the text after
                // "=" is compared with the text after "\=". Example: "a = b" gives v "b" and no
                // "\=" match, so k is "a"; in "x\=y z" both give "y z", so the line is split on a
                // space instead.
                if ((v = nextArg(s, EQUAL_SIGN)) != null && !v.equals(nextArg(s, "\\" + EQUAL_SIGN))) {
                    k = firstArg(s, EQUAL_SIGN);
                } else {
                    // Inside the else branch s always comes from trim and is not null.
                    if (s != null) {
                        int index;
                        // unescape "\=" sequences
                        while ((index = s.indexOf("\\" + EQUAL_SIGN)) != -1) {
                            // Every branch removes the backslash and keeps the "=". Example: "a\=b
                            // c" becomes "a=b c", which then splits into key "a=b" and value "c".
                            if (index == 0) {
                                s = s.substring(1);
                            } else if (index == s.length() - 2) {
                                s = s.substring(0, index) + EQUAL_SIGN;
                            } else {
                                s = s.substring(0, index) + s.substring(index + 1);
                            }
                        }
                    }
                    // Lines without a space, such as a lone word or a blank line, leave k or v
                    // null and are skipped below.
                    v = nextArg(s, SPACE_STRING);
                    k = firstArg(s, SPACE_STRING);
                }
                if (k == null || v == null) {
                    continue;
                }
                // Pictures are numbered 0, 1, 2 in the order of these lines; image tags refer to
                // those numbers.
                if (k.equalsIgnoreCase("NEW_PICTURE")) {
                    pictureName.addElement(getTheString(v));
                    noPictures++;
                }
                // Backgrounds are numbered the same way; STARTUP_IMAGE picks one and out-of-range
                // numbers are clamped later by correctBackgroundNumber.
                if (k.equalsIgnoreCase("NEW_BACKGROUND")) {
                    backgroundName.addElement(getTheString(v));
                    noBackgrounds++;
                }
                if (k.equalsIgnoreCase("STARTUP_IMAGE")) {
                    backgroundNumber = getTheInteger(v);
                }
                // Only the upper cap of 250 applies here; setMinFontSize also raises values below
                // 4.
                if (k.equalsIgnoreCase("MIN_FONTSIZE")) {
                    minFontSize = Math.min(getTheInteger(v), DEFAULT_MAX_FONT_SIZE);
                }
                if (k.equalsIgnoreCase("MAX_FONTSIZE")) {
                    maxFontSize = Math.min(getTheInteger(v), DEFAULT_MAX_FONT_SIZE);
                }
                // Any value other than SELECT_ALLOW, in any letter case, turns selection off.
                if (k.equalsIgnoreCase("SELECT_FLAG")) {
                    if (getTheString(v).equalsIgnoreCase("SELECT_ALLOW")) {
                        selectFlag = SELECT_ALLOW;
                    } else {
                        selectFlag = SELECT_NONE;
                    }
                }
                // Any value other than Center or Tile, including a misspelling, selects
                // stretching.
                if (k.equalsIgnoreCase("DISPLAY_FLAG")) {
                    String d = getTheString(v);
                    if (CENTER.equalsIgnoreCase(d)) {
                        displayFlag = IMAGE_CENTER;
                    } else if (TILE.equalsIgnoreCase(d)) {
                        displayFlag = IMAGE_TILE;
                    } else {
                        displayFlag = IMAGE_STRETCH;
                    }
                }
                if (k.equalsIgnoreCase("WORD_WRAP")) {
                    wordWrap = getTheBoolean(getTheString(v));
                }
                // Values other than Area and List leave valignMode unchanged, which is VALIGN_AREA
                // after loadDefaults.
                if (k.equalsIgnoreCase("VALIGN_MODE")) {
                    String s2 = getTheString(v);
                    if (AREA.equalsIgnoreCase(s2)) {
                        valignMode = VALIGN_AREA;
                    } else if (LIST.equalsIgnoreCase(s2)) {
                        valignMode = VALIGN_LIST;
                    }
                }
                // Any value other than Fast selects Image.SCALE_SMOOTH.
                if (k.equalsIgnoreCase("STRETCH_MODE")) {
                    if (FAST.equalsIgnoreCase(getTheString(v))) {
                        stretchMode = Image.SCALE_FAST;
                    } else {
                        stretchMode = Image.SCALE_SMOOTH;
                    }
                }
                if (k.equalsIgnoreCase("START_STRING")) {
                    START_STRING = getTheString(v);
                }
                if (k.equalsIgnoreCase("END_STRING")) {
                    END_STRING = getTheString(v);
                }
                if (k.equalsIgnoreCase("LINK_STRING")) {
                    LINK_STRING = getTheString(v);
                }
                if (k.equalsIgnoreCase("MUTE")) {
                    mute = getTheBoolean(getTheString(v));
                }
                if (k.equalsIgnoreCase("NO_DING_FILES")) {
                    noDingFiles = getTheInteger(v);
                }
                // Expects name, style and size separated by commas. Example: "FONT = \"Serif\",
                // BOLD, 14" gives name Serif, style BOLD and size 14; an unrecognized style word
                // means PLAIN, and a missing part throws, failing the line. The size is not
                // clamped here, because initConfiguration applies it with setFont rather than
                // setTextFont.
                if (k.equalsIgnoreCase("FONT")) {
                    String fontName = getTheString(firstArg(v, COMMA));
                    v = nextArg(v, COMMA);
                    int fontStyle = Font.PLAIN;
                    String s2 = firstArg(v, COMMA);
                    if ("BOLD".equalsIgnoreCase(s2)) {
                        fontStyle = Font.BOLD;
                    } else if ("ITALIC".equalsIgnoreCase(s2)) {
                        fontStyle = Font.ITALIC;
                    } else if ("BOLDITALIC".equalsIgnoreCase(s2)) {
                        // Font.BOLD + Font.ITALIC is 3, the combined bold italic style.
                        fontStyle = Font.BOLD + Font.ITALIC;
                    }
                    int fontSize = getTheInteger(nextArg(v, COMMA));
                    textFont = new Font(fontName, fontStyle, fontSize);
                } else if (k.equalsIgnoreCase("backgroundColor")) {
                    if ((backgroundColor = getTheColor(v)) == null) {
                        throw new NullPointerException("Invalid background color");
                    }
                } else if (k.equalsIgnoreCase("textColor")) {
                    if ((textColor = getTheColor(v)) == null) {
                        throw new NullPointerException("Invalid text color");
                    }
                } else if (k.equalsIgnoreCase("highlightColor")) {
                    if ((highlightColor = getTheColor(v)) == null) {
                        throw new NullPointerException("Invalid highlight color");
                    }
                } else if (k.equalsIgnoreCase("linkColor")) {
                    if ((linkColor = getTheColor(v)) == null) {
                        throw new NullPointerException("Invalid link color");
                    }
                } else if (k.equalsIgnoreCase("DEFINE_COLOR")) {
                    String colorName = firstStringArg(v),
                            colorValue = nextStringArg(v);
                    short colorReferrence = getTheColorIndex(colorValue);
                    if (colorName != null && colorReferrence != TokenAttributes.SAME_COLOR) {
                        colorNamesV.addElement(colorName);
                        colorsV.addElement(new Short(colorReferrence));
                    }
                } else if (k.equalsIgnoreCase("DEFINE_STYLE")) {
                    String styleTag = firstStringArg(v),
                            styleOptions = nextStringArg(v);
                    if (styleOptions != null && styleTag != null) {
                        byte styleReferrence = 0;
                        if (styleOptions.equalsIgnoreCase("UNDERLINE")) {
                            styleReferrence = TokenAttributes.UNDERLINE;
                        } else if (styleOptions.equalsIgnoreCase(
                                "BOLD")) {
                            styleReferrence = Font.BOLD;
                        } else if (styleOptions.equalsIgnoreCase("ITALIC")) {
                            styleReferrence = Font.ITALIC;
                        } else if (styleOptions.equalsIgnoreCase("NO_UNDERLINE")) {
                            styleReferrence = -TokenAttributes.UNDERLINE;
                        } else if (styleOptions.equalsIgnoreCase("NO_BOLD")) {
                            styleReferrence = -Font.BOLD;
                        } else if (styleOptions.equalsIgnoreCase("NO_ITALIC")) {
                            styleReferrence = -Font.ITALIC;
                        } else if (styleOptions.equalsIgnoreCase("PLAIN")) {
                            styleReferrence = TokenAttributes.PLAIN;
                        } else if (styleOptions.equalsIgnoreCase("restore")) {
                            styleReferrence = TokenAttributes.RESTORE;
                        } else if (styleOptions.equalsIgnoreCase("default")) {
                            styleReferrence = TokenAttributes.DEFAULT_STYLE;
                        }
                        if (styleReferrence != 0) {
                            stylesV.addElement(styleTag);
                            stylesFlagsV.addElement(new Byte(styleReferrence));
                        }
                    }
                } else if (k.equalsIgnoreCase("DEFINE_FONT")) {
                    String fontTag = firstStringArg(v),
                            fontName = nextStringArg(v);
                    short fontReferrence = getTheFontIndex(fontName);
                    if (fontTag != null && fontReferrence != TokenAttributes.SAME_FONT) {
                        fontNamesV.addElement(fontTag);
                        fontsV.addElement(new Short(fontReferrence));
                    }
                } else if (k.equalsIgnoreCase("DEFINE_SIZE")) {
                    int index;
                    String sizeTag = firstStringArg(v),
                            sizeValue = nextStringArg(v);
                    if (sizeTag == null || sizeValue == null) {
                        continue;
                    }
                    boolean sizeDefined = false;
                    if ((index = sizeTag.indexOf(SIZE_SIGN)) != -1) {
                        if (sizeValue.equals("+" + SIZE_SIGN)) {
                            vSizesV.addElement(sizeTag);
                            vSizesLevelsV.addElement(new Short((short) 1));
                            sizeDefined = true;
                        } else if (sizeValue.equals("-" + SIZE_SIGN)) {
                            vSizesV.addElement(sizeTag);
                            vSizesLevelsV.addElement(new Short((short) -1));
                            sizeDefined = true;
                        }
                    }
                    if (!sizeDefined) {
                        if (sizeValue.startsWith("+")
                                || sizeValue.startsWith("-")) {
                            short sign;
                            if (sizeValue.startsWith("+")) {
                                sign = 1;
                            } else {
                                sign = -1;
                            }
                            short sizeLevel = (short) (sign * getTheInteger(sizeValue.substring(1)));
                            if (sizeLevel > DEFAULT_MAX_FONT_SIZE) {
                                sizeLevel = DEFAULT_MAX_FONT_SIZE;
                            } else if (sizeLevel < -DEFAULT_MAX_FONT_SIZE) {
                                sizeLevel = -DEFAULT_MAX_FONT_SIZE;
                            }
                            sizesV.addElement(sizeTag);
                            sizesLevelsV.addElement(new Short(sizeLevel));
                        } else if (sizeValue.equalsIgnoreCase("default")) {
                            // flag bit 0x4000 marks a reset to the default size
                            sizesV.addElement(sizeTag);
                            sizesLevelsV.addElement(new Short(TokenAttributes.DEFAULT_SIZE));
                        }
                    }
                } else if (k.equalsIgnoreCase("DEFINE_IMAGE")) {
                    int index;
                    String imageTag = firstStringArg(v),
                            imageValue = nextStringArg(v);
                    if (imageTag == null || imageValue == null) {
                        continue;
                    }
                    if ((index = imageTag.indexOf(IMAGE_SIGN)) != -1
                            && imageValue.equals(IMAGE_SIGN)) {
                        vImagesV.addElement(imageTag);
                    } else {
                        short imageLevel = (short) getTheInteger(imageValue);
                        if (imageLevel < 0) {
                            imageLevel = 0;
                        }
                        imagesV.addElement(imageTag);
                        imagesLevelsV.addElement(new Short(imageLevel));
                    }
                }
            }
            // Tables are replaced only here, after every line parsed, so a failing file leaves the
            // previous tables in force.
            colorDefinitions = (String[]) vectorToArray(colorNamesV, new String[0]);
            styleDefinitions = (String[]) vectorToArray(stylesV, new String[0]);
            fontDefinitions = (String[]) vectorToArray(fontNamesV, new String[0]);
            sizeDefinitions = (String[]) vectorToArray(sizesV, new String[0]);
            virtualSizeDefinitions = (String[]) vectorToArray(vSizesV, new String[0]);
            imageDefinitions = (String[]) vectorToArray(imagesV, new String[0]);
            virtualImageDefinitions = (String[]) vectorToArray(vImagesV, new String[0]);
            // Unboxes the collected values into primitive arrays aligned index by index with the
            // definition arrays above.
            colorIndices = new short[colorsV.size()];
            for (int i = 0; i < colorsV.size(); i++) {
                colorIndices[i] = ((Short) colorsV.elementAt(i)).shortValue();
            }
            styleReferrences = new byte[stylesFlagsV.size()];
            for (int i = 0; i < stylesFlagsV.size(); i++) {
                styleReferrences[i] = ((Byte) stylesFlagsV.elementAt(i)).byteValue();
            }
            fontIndices = new short[fontsV.size()];
            for (int i = 0; i < fontsV.size(); i++) {
                fontIndices[i] = ((Short) fontsV.elementAt(i)).shortValue();
            }
            sizeReferrences = new short[sizesLevelsV.size()];
            for (int i = 0; i < sizesLevelsV.size(); i++) {
                sizeReferrences[i] = ((Short) sizesLevelsV.elementAt(i)).shortValue();
            }
            virtualSizeReferrences = new short[vSizesLevelsV.size()];
            for (int i = 0; i < vSizesLevelsV.size(); i++) {
                virtualSizeReferrences[i] = ((Short) vSizesLevelsV.elementAt(i)).shortValue();
            }
            imageReferrences = new short[imagesLevelsV.size()];
            for (int i = 0; i < imagesLevelsV.size(); i++) {
                imageReferrences[i] = ((Short) imagesLevelsV.elementAt(i)).shortValue();
            }
            // Returns 0 on success. On failure it returns the 1-based number of the line being
            // parsed, or -1 when the failure happens before any line is read.
            return 0;
        } catch (Exception e) {
            // A failure before the first line is read, such as WebFile failing to open the name,
            // returns -1, which setConfigurationFile handles without adding a message line.
            if (lineNumber == 0) {
                System.out.println("readConfiguration (" + filename + ") error: " + e);
                return -1;
            } else {
                System.out.println("readConfiguration (" + filename + ":"
                        + lineNumber + ") error: " + e);
            }
            return lineNumber;
        } finally {
            // Errors while closing are ignored so they cannot replace the result computed above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Clamps to the range -1 to noBackgrounds - 1. Example with 3 backgrounds: -5 gives -1, 7
     * gives 2 and 1 stays 1; with no backgrounds every number becomes -1.
     */
    int correctBackgroundNumber(int number) {
        if (number < 0) {
            number = -1;
        }
        if (number >= noBackgrounds) {
            number = noBackgrounds - 1;
        }
        return number;
    }

    private void correctBackgroundNumber() {
        backgroundNumber = correctBackgroundNumber(backgroundNumber);
    }

    /**
     * A number is usable only when it indexes an existing background slot; -1 means no background.
     */
    private boolean isCorrectBackgroundNumber(int number) {
        if (number >= 0 && number < noBackgrounds) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCorrectBackgroundNumber() {
        return isCorrectBackgroundNumber(backgroundNumber);
    }

    /**
     * Builds a file URL from the absolute path, turning the platform separator into '/', adding a
     * leading '/' when missing and a trailing '/' for directories. Example: a Windows path
     * C:\img\a.gif becomes the path /C:/img/a.gif.
     */
    public static URL toURL(File file) throws MalformedURLException {
        String path = file.getAbsolutePath();
        if (File.separatorChar != '/') {
            path = path.replace(File.separatorChar, '/');
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/") && file.isDirectory()) {
            path = path + "/";
        }
        return new URL("file", "", path);
    }

    /**
     * A name that already parses as a URL is used as is; otherwise it is resolved against the
     * applet code base, or as a local file when there is no applet. If local resolution fails the
     * name becomes null; if code base resolution fails the original name is kept. The result of
     * ImageCache.readImage is returned unchanged.
     */
    private Image loadURLImage(Object object) {
        String fileName = object.toString();
        try {
            new URL(fileName);
        } catch (MalformedURLException m) {
            if (applet != null) {
                try {
                    fileName = new URL(applet.getCodeBase(), fileName).toString();
                } catch (Exception e) {
                }
            } else {
                try {
                    fileName = toURL(new File(fileName)).toString();
                } catch (Exception e) {
                    fileName = null;
                }
            }
        }
        return ImageCache.readImage(fileName, this);
    }

    /**
     * Resolves the name exactly like loadURLImage but constructs an ImageCache for it instead of
     * reading an Image.
     */
    private ImageCache instantiateURLImage(Object object) {
        String fileName = object.toString();
        try {
            new URL(fileName);
        } catch (MalformedURLException m) {
            if (applet != null) {
                try {
                    fileName = new URL(applet.getCodeBase(), fileName).toString();
                } catch (Exception e) {
                }
            } else {
                try {
                    fileName = toURL(new File(fileName)).toString();
                } catch (Exception e) {
                    fileName = null;
                }
            }
        }
        return new ImageCache(fileName, this);
    }

    /**
     * Must follow readConfiguration, which fills the name lists and counts used here. Every
     * picture is loaded at once, while only the startup background is instantiated; other slots
     * stay null until getBackgroundImageAt or changeImage needs them.
     */
    private void initConfiguration() {
        pictureImage = new Image[noPictures];
        for (int i = 0; i < noPictures; i++) {
            pictureImage[i] = loadURLImage(pictureName.elementAt(i));
        }
        backgroundImage = new ImageCache[noBackgrounds];
        for (int i = 0; i < noBackgrounds; i++) {
            backgroundImage[i] = null;
        }
        correctBackgroundNumber();
        if (isCorrectBackgroundNumber()) {
            backgroundImage[backgroundNumber]
                    = instantiateURLImage(backgroundName.elementAt(backgroundNumber));
        }
        // textFont is null unless a FONT line was read or a font was set earlier.
        if (textFont != null) {
            setFont(textFont);
        }
    }

    /**
     * While muted, setFinalString does not call makeItSing.
     */
    void setMute(boolean mute) {
        boolean old = this.mute;
        this.mute = mute;
        changes.firePropertyChange("mute", new Boolean(old), new Boolean(this.mute));
    }

    boolean getMute() {
        return mute;
    }

    /**
     * Values other than the two VALIGN_ constants are ignored. currentLine is left unchanged even
     * though each mode measures it from a different edge of the view.
     */
    public void setValignMode(int valignMode) {
        switch (valignMode) {
            case VALIGN_AREA:
            case VALIGN_LIST:
                if (valignMode != this.valignMode) {
                    int oldMode = this.valignMode;
                    synchronized (this) {
                        this.valignMode = valignMode;
                    }
                    repaint();
                    changes.firePropertyChange("valignMode", new Integer(oldMode), new Integer(valignMode));
                }
                return;
        }
    }

    public int getValignMode() {
        return valignMode;
    }

    /**
     * Values other than the two SELECT_ constants are ignored; switching to SELECT_NONE keeps
     * selectedIndex but redrawText stops highlighting it.
     */
    public void setSelectFlag(int selectFlag) {
        switch (selectFlag) {
            case SELECT_NONE:
            case SELECT_ALLOW:
                if (selectFlag != this.selectFlag) {
                    int old = this.selectFlag;
                    this.selectFlag = selectFlag;
                    repaint();
                    changes.firePropertyChange("selectFlag", new Integer(old), new Integer(this.selectFlag));
                }
                return;
        }
    }

    public int getSelectFlag() {
        return selectFlag;
    }

    public boolean getWordWrap() {
        return wordWrap;
    }

    /**
     * Lines are only re-measured when a buffer exists, since before the first paint nothing has
     * been measured. deleteInfo sets currentLine and noLines to 0, so in VALIGN_AREA checkLines
     * then moves currentLine along with each measured line and the view ends at the bottom.
     */
    public void setWordWrap(boolean b) {
        if (wordWrap == b) {
            return;
        }
        boolean old = wordWrap;
        wordWrap = b;
        if (offscreen != null) {
            deleteInfo();
            checkLines();
            repaint();
        }
        notifyScrollParent();
        changes.firePropertyChange("wordWrap", new Boolean(old), new Boolean(wordWrap));
    }

    void addScrollArea(ScrollArea sa) {
        scrollParent = sa;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns null when nothing is selected; the text is the raw stored line, tags included.
     */
    public String getSelectedItem() {
        return (selectedIndex == -1) ? null : (String) fullLines.elementAt(selectedIndex);
    }

    public synchronized int getItemCount() {
        return fullLines.size();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for negative and too-large indices
     * alike, so both return null.
     */
    public String getItem(int index) {
        try {
            return (String) fullLines.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public void setItemAt(String b, int n) {
        setItemAt(b, n, NORMAL_LINE);
    }

    /**
     * Replaces the text of an existing line and reparses it; an index outside the stored lines
     * does nothing. If the line was already measured, its height is measured again and noLines and
     * currentLine are shifted so the visible content does not jump.
     */
    private synchronized void setItemAt(String b, int n, int s) {
        if (n >= 0 && n < fullLines.size()) {
            fullLines.setElementAt(b, n);

            int tmpsize, tmpnol = 0;
            meanings.setElementAt(understandText(b), n);
            lineStatus[n] = s;
            // Listeners hear of a change only when the replaced line is the selected one.
            if (selectedIndex == n) {
                dispatchItemChanged();
            }
            // A line not measured yet is measured by checkLines on the next redraw, so only text,
            // meaning and status change now.
            if (sizeOfLines_size <= n) {
                return;
            }
            tmpnol = sizeOfLines[n];
            // Measuring with a start offset of 0 returns the line's total height in pixels.
            // Example: a line growing from 30 to 45 pixels adds 15 to noLines.
            tmpsize = addLineAt((java.util.Vector) meanings.elementAt(n), 0, true);
            sizeOfLines[n] = tmpsize;
            noLines += tmpsize - tmpnol;
            // Cases in order: content shorter than the viewport keeps the bottom pinned to the end
            // of the content; a currentLine past the end is clamped; when the changed line lies
            // above the view position and shrank by more than the content above the viewport, the
            // view moves to the first screenful; otherwise a line above the view position shifts
            // currentLine by the height change.
            if (valignMode == VALIGN_AREA) {
                if (noLines < rows * fmHeight) {
                    currentLine = noLines;
                } else if (currentLine > noLines) {
                    currentLine = noLines;
                } else if (getRealLine(n) + tmpnol <= currentLine
                        && currentLine - rows * fmHeight < tmpnol - tmpsize) {
                    currentLine = rows * fmHeight;
                } else if (getRealLine(n) + tmpnol <= currentLine) {
                    currentLine += tmpsize - tmpnol;
                }
            } else if (valignMode == VALIGN_LIST) {
                if (noLines < rows * fmHeight) {
                    currentLine = 0;
                } else if (noLines - currentLine < rows * fmHeight) {
                    currentLine = noLines - rows * fmHeight;
                } else if (getRealLine(n) < currentLine
                        && tmpnol - tmpsize > currentLine) {
                    currentLine = 0;
                } else if (getRealLine(n) < currentLine - 5) {
                    currentLine += tmpsize - tmpnol;
                }
            }
            // Rebuilds maxWidth by measuring every stored line again.
            determineMaxWidth();
            // Keeps the horizontal offset inside the content. Example: maxWidth 600, width 400 and
            // currentAdvance 300 give 600 < 700, so currentAdvance becomes 200; when everything
            // fits, it returns to 0.
            if (maxWidth > width && maxWidth < currentAdvance + width) {
                currentAdvance = maxWidth - width;
            } else if (maxWidth <= width) {
                currentAdvance = 0;
            }
            repaint();
            notifyScrollParent();
        }
    }

    /**
     * Removes a line from every parallel structure; an index outside the stored lines does
     * nothing.
     */
    public synchronized void delItem(int n) {
        if (n >= 0 && n < fullLines.size()) {
            // lineStatus, fullLines and meanings are shortened first, before the early return
            // below, so they stay aligned even when the line was never measured.
            lineStatus_size = removeFromArray(lineStatus, n, lineStatus_size);
            fullLines.removeElementAt(n);
            meanings.removeElementAt(n);
            // A selection below the removed line moves up one index without an event; removing the
            // selected line clears it and notifies listeners.
            if (selectedIndex > n) {
                selectedIndex--;
            } else if (selectedIndex == n) {
                selectedIndex = -1;
                dispatchItemChanged();
            }
            // An unmeasured line contributed nothing to noLines, so no scroll adjustment is
            // needed.
            if (sizeOfLines_size <= n) {
                return;
            }
            // The offset must be computed before removeFromArray shifts sizeOfLines, because
            // getRealLine sums the heights of the lines before n.
            int tmpnol = sizeOfLines[n], precLines = getRealLine(n);
            sizeOfLines_size = removeFromArray(sizeOfLines, n, sizeOfLines_size);
            noLines -= tmpnol;
            // Mirrors setItemAt with the whole removed height as the change; a removed line above
            // the view position moves currentLine up by its height.
            if (valignMode == VALIGN_AREA) {
                if (noLines < rows * fmHeight) {
                    currentLine = noLines;
                } else if (currentLine > noLines) {
                    currentLine = noLines;
                } else if (precLines + tmpnol <= currentLine
                        && currentLine - rows * fmHeight < tmpnol) {
                    currentLine = rows * fmHeight;
                } else if (precLines + tmpnol <= currentLine) {
                    currentLine -= tmpnol;
                }
            } else if (valignMode == VALIGN_LIST) {
                if (noLines < rows * fmHeight) {
                    currentLine = 0;
                } else if (noLines - currentLine < rows * fmHeight) {
                    currentLine = noLines - rows * fmHeight;
                } else if (precLines < currentLine
                        && tmpnol > currentLine) {
                    currentLine = 0;
                } else if (precLines < currentLine - 5) {
                    currentLine -= tmpnol;
                }
            }
            determineMaxWidth();
            if (maxWidth > width && maxWidth < currentAdvance + width) {
                currentAdvance = maxWidth - width;
            } else if (maxWidth <= width) {
                currentAdvance = 0;
            }
            repaint();
            notifyScrollParent();
        }
    }

    /**
     * Keeps the allocated arrays but marks them empty; deleteInfo also resets both scroll offsets
     * and the measured totals. Listeners are notified only if a line was selected.
     */
    public synchronized void delAll() {
        deleteInfo();
        fullLines.removeAllElements();
        meanings.removeAllElements();
        lineStatus_size = 0;
        if (selectedIndex != -1) {
            selectedIndex = -1;
            dispatchItemChanged();
        }
        repaint();
        notifyScrollParent();
    }

    /**
     * No range check: any index is stored and the line with that index is highlighted if it
     * exists; -1 clears the selection.
     */
    public void setSelectedIndex(int n) {
        if (selectedIndex == n) {
            return;
        }
        synchronized (this) {
            selectedIndex = n;
            repaint();
        }
        dispatchItemChanged();
    }

    public int getBackgroundNumber() {
        return backgroundNumber;
    }

    public Image getBackgroundImage() {
        return img;
    }

    /**
     * Instantiates the requested background on first use and keeps it in its slot; an out-of-range
     * number returns null.
     */
    public Image getBackgroundImageAt(int n) {
        if (n >= 0 && n < noBackgrounds) {
            if (backgroundImage[n] == null) {
                backgroundImage[n]
                        = instantiateURLImage(backgroundName.elementAt(n));
            }
            return backgroundImage[n].getImage();
        } else {
            return null;
        }
    }

    public int getNoBackgrounds() {
        return noBackgrounds;
    }

    /**
     * Values of 0 or less are ignored. Lines past the new maximum are dropped, the oldest first.
     */
    public void setMaxNoLines(int n) {
        // Zero and negative limits leave everything unchanged.
        if (n <= 0) {
            return;
        }
        // delItem keeps all parallel structures aligned, so trimming runs before the arrays are
        // reallocated; afterwards at most n lines remain and the used prefixes fit the new arrays.
        while (fullLines.size() > n) {
            delItem(0);
        }
        MAX_NO_LINES = n;
        fullLines.ensureCapacity(MAX_NO_LINES);
        meanings.ensureCapacity(MAX_NO_LINES);

        // Arrays are reallocated at exactly n entries, copying only the used prefix; in the
        // constructor the old arrays are null and nothing is copied.
        int tmp[] = new int[MAX_NO_LINES];
        if (sizeOfLines != null) {
            System.arraycopy(sizeOfLines, 0, tmp, 0, sizeOfLines_size);
        }
        sizeOfLines = tmp;

        tmp = new int[MAX_NO_LINES];
        if (lineStatus != null) {
            System.arraycopy(lineStatus, 0, tmp, 0, lineStatus_size);
        }
        lineStatus = tmp;
    }

    public int getMaxNoLines() {
        return MAX_NO_LINES;
    }

    int getNoLines() {
        return noLines;
    }

    int getCurrentLine() {
        return currentLine;
    }

    int getCurrentAdvance() {
        return currentAdvance;
    }

    int getMaxWidth() {
        return maxWidth;
    }

    int getVisibleWidth() {
        return width;
    }

    /**
     * Returns the viewport height in pixels, not a count of rows.
     */
    int getVisibleLines() {
        return rows * fmHeight;
    }

    /**
     * Clamps to the range 0 to noLines. Example: -10 gives 0 and noLines + 50 gives noLines; it
     * does not check against the viewport height.
     */
    void setCurrentLine(int n) {
        currentLine = n;
        if (n < 0) {
            currentLine = 0;
        }
        if (currentLine > noLines) {
            currentLine = noLines;
        }
        repaint();
    }

    /**
     * Clamps to the range 0 to max(0, maxWidth - width). Example: maxWidth 300 with width 400
     * always gives 0.
     */
    void setCurrentAdvance(int n) {
        currentAdvance = n;
        if (n < 0) {
            currentAdvance = 0;
        }
        if (currentAdvance > maxWidth - width) {
            currentAdvance = Math.max(0, maxWidth - width);
        }
        repaint();
    }

    /**
     * Releases the buffer and its Graphics; the next paint recreates both through getMeasurements.
     */
    private void clearImage() {
        if (offscreen != null) {
            offscreen.flush();
            offscreen = null;
        }
        if (tg != null) {
            tg.dispose();
            tg = null;
        }
    }

    /**
     * Forgets measured heights and scroll offsets but keeps the lines, so the next checkLines
     * measures every line again from index 0.
     */
    private void deleteInfo() {
        sizeOfLines_size = 0;
        currentLine = 0;
        noLines = 0;
        currentAdvance = 0;
        maxWidth = 0;
    }

    /**
     * In center mode scaled is the same object as img, so the reference is dropped; other modes
     * keep scaled so getMeasurements can flush it before replacing it.
     */
    private void avoidClash() {
        if (displayFlag == IMAGE_CENTER) {
            scaled = null;
        }
    }

    /**
     * Clearing img makes getMeasurements pick up the newly chosen background instead of reusing
     * the loaded one.
     */
    private void destroyDisplay() {
        avoidClash();
        img = null;
    }

    /**
     * The flag is not validated; a value other than the IMAGE_ constants leaves no background
     * prepared in getMeasurements.
     */
    public void setDisplayFlag(int dFlag) {
        changeImage(backgroundNumber, dFlag, stretchMode);
    }

    public int getDisplayFlag() {
        return displayFlag;
    }

    public void setStretchMode(int flag) {
        changeImage(backgroundNumber, displayFlag, flag);
    }

    /**
     * Reports 0 for Image.SCALE_FAST and 1 for any other stored value, not the Image constant that
     * setStretchMode expects.
     */
    public int getStretchMode() {
        if (stretchMode == Image.SCALE_FAST) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Does nothing when all three values equal the current ones; the comparison uses the requested
     * number before clamping. A new number is clamped and its background instantiated on first
     * use, and the buffer is dropped so the next paint rebuilds the background. Line measurements
     * are kept.
     */
    public void changeImage(int number, int dFlag, int flag) {
        if (dFlag == displayFlag && flag == stretchMode
                && number == backgroundNumber) {
            return;
        }
        if (backgroundNumber != number) {
            number = correctBackgroundNumber(number);
            if (isCorrectBackgroundNumber(number)) {
                if (backgroundImage[number] == null) {
                    backgroundImage[number]
                            = instantiateURLImage(backgroundName.elementAt(number));
                }
            }
            // A different background needs img cleared as well, while the same background with a
            // new mode only needs scaled released.
            destroyDisplay();
        } else {
            avoidClash();
        }
        displayFlag = dFlag;
        stretchMode = flag;
        backgroundNumber = number;
        clearImage();
        repaint();
    }

    public void changeImage(int n) {
        changeImage(n, displayFlag, stretchMode);
    }

    /**
     * The layout is rebuilt only after the first paint has created a buffer. Order matters:
     * getMeasurements sets width before checkLines wraps the lines again, and deleteInfo makes
     * checkLines measure all of them. Exceptions during the rebuild are ignored.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (offscreen != null) {
            synchronized (this) {
                try {
                    clearImage();
                    deleteInfo();
                    getMeasurements();
                    checkLines();
                    notifyScrollParent();
                } catch (Exception e) {

                }
            }
        }
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public Color getLinkColor() {
        return linkColor;
    }

    /**
     * Returns a new array in the order background, text, highlight, link, the same order
     * setColorTable reads.
     */
    public Color[] getColorTable() {
        return (new Color[]{backgroundColor, textColor, highlightColor, linkColor});
    }

    /**
     * Null entries keep the current color. An array shorter than four sets the entries it has and
     * then throws ArrayIndexOutOfBoundsException, which is caught, so no repaint follows; for
     * example a two-entry array sets background and text only.
     */
    public void setColorTable(Color[] s) {
        try {
            if (s[0] != null) {
                backgroundColor = s[0];
            }
            if (s[1] != null) {
                textColor = s[1];
            }
            if (s[2] != null) {
                highlightColor = s[2];
            }
            if (s[3] != null) {
                linkColor = s[3];
            }
            repaint();
        } catch (ArrayIndexOutOfBoundsException m) {
        }
    }

    /**
     * A null color keeps the current one; a repaint is requested either way.
     */
    public void setBackgroundColor(Color b) {
        if (b != null) {
            backgroundColor = b;
        }
        repaint();
    }

    public void setTextColor(Color b) {
        if (b != null) {
            textColor = b;
        }
        repaint();
    }

    public void setHighlightColor(Color b) {
        if (b != null) {
            highlightColor = b;
        }
        repaint();
    }

    public void setLinkColor(Color b) {
        if (b != null) {
            linkColor = b;
        }
        repaint();
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    /**
     * Clamps to the range 4 to 250. Example: 2 gives 4 and 300 gives 250.
     */
    public void setMinFontSize(int n) {
        minFontSize = Math.max(Math.min(n, DEFAULT_MAX_FONT_SIZE), DEFAULT_MIN_FONT_SIZE);
    }

    /**
     * Only the upper bound of 250 applies; nothing keeps the maximum above the minimum.
     */
    public void setMaxFontSize(int n) {
        maxFontSize = Math.min(n, DEFAULT_MAX_FONT_SIZE);
    }

    /**
     * The minimum is checked first. Example: with limits 5 and 36 a 40-point font becomes 36; with
     * a minimum of 20 and a maximum of 10 a 15-point font becomes 20. The property change carries
     * the clamped font.
     */
    public void setTextFont(Font font) {
        if (font.getSize() < minFontSize) {
            font = new Font(font.getName(), font.getStyle(), minFontSize);
        } else if (font.getSize() > maxFontSize) {
            font = new Font(font.getName(), font.getStyle(), maxFontSize);
        }
        Font old = textFont;
        setFont(font);
        updateFontSettings();
        if (offscreen != null) {
            clearImage();
            deleteInfo();
            getMeasurements();
            checkLines();
            repaint();
            notifyScrollParent();
        }
        changes.firePropertyChange("textFont", old, font);
    }

    public Font getTextFont() {
        return textFont;
    }

    /**
     * Copies the default font metrics into the fm fields and makes textFont follow the component
     * font. addLineAt reads textFont and getMeasurements divides by fmHeight, so lines can be
     * measured only after this has run, as addNotify ensures.
     */
    private void updateFontSettings() {
        fm = getFontMetrics(getFont());
        if (fm == null) {
            return;
        } else {
            fmWidth = fm.charWidth('W');
            fmHeight = fm.getHeight();
            fmDescent = fm.getDescent() + fm.getLeading();
            fmAscent = fm.getAscent();
        }
        textFont = getFont();
    }

    private void notifyScrollParent() {
        if (scrollParent != null) {
            scrollParent.repaintBar();
        }
    }

    /**
     * Renders into the buffer and copies it through a new Graphics rather than the one passed to
     * paint; getGraphics returns null when the component is not displayable, and the resulting
     * exception is ignored.
     */
    private synchronized void redraw() {
        if (tg != null && offscreen != null) {
            drawBackground();
            redrawText();
            try {
                Graphics g = getGraphics();
                g.drawImage(offscreen, 0, 0, backgroundColor, this);
                g.dispose();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Font metrics are read here because the component becomes displayable at this point. A
     * NagScreen is created only for classes whose name starts with the given package prefix.
     */
    public void addNotify() {
        super.addNotify();
        updateFontSettings();
        if (this.getClass().getName().startsWith("demo.syvodex.")) {
            new NagScreen("SyvoDex ScrollArea v2.0", this);
        }
    }

    /**
     * Image.getWidth and getHeight return -1 while the size is still unknown, so an image that is
     * still loading counts as invalid.
     */
    private static boolean isImageValid(Image i, Component c) {
        return (i != null && i.getWidth(c) > 0
                && i.getHeight(c) > 0);
    }

    private void getMeasurements() {
        getMeasurements(getSize());
    }

    /**
     * Derives the drawing area and row count, creates the buffer and prepares the background for
     * displayFlag. Example: a 410 by 310 component with fmHeight 15 gives width 400, height 300,
     * 20 rows and y = 305. fmHeight must already be set by updateFontSettings.
     */
    private void getMeasurements(Dimension d) {
        // A negative size is replaced by a 1 by 1 area so createImage gets positive dimensions.
        if (d.width < 0 || d.height < 0) {
            d = new Dimension(1, 1);
        }
        width = d.width - BORDER - BORDER;
        height = d.height - BORDER - BORDER;
        rows = height / fmHeight;
        // Example: with the numbers above, 15 + 300 - 300 + 5 gives 20.
        yoffset = fmHeight + height - rows * fmHeight + BORDER;
        ylen = rows * fmHeight;
        y = BORDER + height;
        offscreen = createImage(d.width, d.height);
        tg = offscreen.getGraphics();
        tg.setFont(getFont());
        // The chosen background is fetched only when img is not already a loaded image;
        // destroyDisplay clears img to force a new pick.
        if (!isImageValid(img, this) && isCorrectBackgroundNumber()) {
            img = backgroundImage[backgroundNumber].getImage();
        }
        if (isImageValid(img, this)) {
            MediaTracker tracker = new MediaTracker(this);
            // Centering needs no copy, so scaled simply refers to img.
            if (displayFlag == IMAGE_CENTER) {
                scaled = img;
            } else if (displayFlag == IMAGE_TILE) {
                int x, y;
                int imageWidth = img.getWidth(this);
                int imageHeight = img.getHeight(this);
                if (scaled != null) {
                    scaled.flush();
                    scaled = null;
                }
                scaled = createImage(d.width, d.height);
                Graphics sg = scaled.getGraphics();
                for (x = 0; x <= ((d.width - 1) / imageWidth); x++) {
                    for (y = 0; y <= ((d.height - 1) / imageHeight); y++) {
                        sg.drawImage(img, x * imageWidth, y * imageHeight, this);
                    }
                }
                sg.dispose();
            } else if (displayFlag == IMAGE_STRETCH) {
                if (scaled != null) {
                    scaled.flush();
                    scaled = null;
                }
                // getScaledInstance takes stretchMode as its scaling hint.
                scaled = img.getScaledInstance(d.width, d.height, stretchMode);
            }
            // Blocks until the prepared image is ready, so drawBackground finds it sized; an
            // interrupt ends the wait early and is ignored.
            tracker.addImage(scaled, 9);
            try {
                tracker.waitForID(9);
            } catch (InterruptedException e) {
            }

        } else {
            // Without a usable background img is cleared and drawBackground fills the area with
            // the plain background color.
            img = null;
        }
    }

    /**
     * Component.update clears the area before painting; calling paint directly avoids that clear,
     * since the buffer covers the whole component.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * The buffer is built lazily on the first paint after construction or after clearImage.
     */
    public void paint(Graphics g) {
        if (offscreen == null) {
            getMeasurements();
        }
        redraw();
    }

    /**
     * Draws the background into the buffer, centered, and fills the four bands around the image
     * with the background color.
     */
    private void drawBackground() {
        int w = getSize().width;
        int h = getSize().height;
        // Without a buffer Graphics there is nothing to draw into.
        if (tg == null) {
            return;
        }
        if (w > 0 && h > 0) {
            if (isImageValid(img, this) && isImageValid(scaled, this)) {
                int imageWidth = scaled.getWidth(this);
                int imageHeight = scaled.getHeight(this);
                // Example: a 400 by 300 area with a 300 by 200 image gives x0 = 50 and y0 = 50.
                int x0 = (w - imageWidth) / 2;
                int y0 = (h - imageHeight) / 2;
                // When the slot's ImageCache reports type 2 in tile or stretch mode, the source
                // image is tiled or stretched on every draw instead of using the prepared scaled
                // image.
                if (isCorrectBackgroundNumber() && backgroundImage[backgroundNumber].getType() == 2
                        && displayFlag != IMAGE_CENTER) {
                    Dimension size = getSize();
                    if (displayFlag == IMAGE_TILE) {
                        int x, y;
                        int tileWidth = img.getWidth(this);
                        int tileHeight = img.getHeight(this);
                        for (x = 0; x <= ((size.width - 1) / tileWidth); x++) {
                            for (y = 0; y <= ((size.height - 1) / tileHeight); y++) {
                                tg.drawImage(img, x * tileWidth, y * tileHeight, this);
                            }
                        }
                    } else if (displayFlag == IMAGE_STRETCH) {
                        tg.drawImage(img, 0, 0, size.width, size.height, this);
                    } else {
                        tg.drawImage(img, x0, y0, this);
                    }
                } else {
                    tg.drawImage(scaled, x0, y0, this);
                }
                // Bands around the image: top, left, bottom and right. In the example they are
                // 400x50 at the top, 50x250 on the left, 350x50 at the bottom and 50x250 on the
                // right. An image larger than the component gives negative sizes, and fillRect
                // draws nothing for those.
                tg.setColor(backgroundColor);
                tg.fillRect(0, 0, w, y0);
                tg.fillRect(0, y0, x0, h - y0);
                tg.fillRect(x0, y0 + imageHeight, w - x0, h - y0 - imageHeight);
                tg.fillRect(x0 + imageWidth, y0, w - x0 - imageWidth, h - y0);
            } else {
                tg.setColor(backgroundColor);
                tg.fillRect(0, 0, getSize().width, getSize().height);
            }
        } else {
            return;
        }
    }

    /**
     * Splits a line into words (vectors of tokens and picture numbers) and
     * spacing entries, applying the style, color, font, size and image tags
     * defined in the configuration.
     */
    private java.util.Vector understandText(String s) {
        // A null line gives a null meaning and an empty line an empty table. The table holds word
        // vectors, whose elements are TokenAttributes and Short picture numbers, and spacing
        // entries that are either an Integer space count or a SpaceAttributes.
        if (s == null) {
            return null;
        }
        int e, k = 0;
        java.util.Vector infoTable = new java.util.Vector(), wordV;
        byte partialStyle = 0;
        TokenAttributes previousToken;
        java.util.Vector nestingStyle = new java.util.Vector();
        if (s.length() == 0) {
            return infoTable;
        }
        // Leading spaces become an Integer count entry. Example: "  hi" gives Integer(2) followed
        // by the word "hi".
        if (s.charAt(0) == ' ') {
            k = 1;
            while (k < s.length() && s.charAt(k) == ' ') {
                k++;
            }
            infoTable.addElement(new Integer(k));
        }
        wordV = new java.util.Vector();
        // previousToken collects the attributes of tags met before the text they apply to; e is
        // the start of pending plain text, or -1 when none is pending.
        previousToken = new TokenAttributes();
        e = -1;
        for (; k < s.length(); k++) {
            // A space ends the pending text and the current word, then the whole run of spaces is
            // consumed.
            if (s.charAt(k) == ' ') {
                if (e != -1) {
                    previousToken.token = s.substring(e, k).toCharArray();
                    wordV.addElement(previousToken);
                    previousToken = new TokenAttributes();
                }
                e = -1;
                infoTable.addElement(wordV);
                wordV = new java.util.Vector();
                int k2 = k + 1;
                while (k2 < s.length() && s.charAt(k2) == ' ') {
                    k2++;
                }
                // When the pending tags carry nothing that changes how spaces are drawn, a plain
                // count is enough. A single space between words adds no entry, because addLineAt
                // already puts one space width between consecutive entries; a run of two or more,
                // or any run at the end of the line, is recorded.
                if (previousToken.style == 0
                        && previousToken.fontIndex == TokenAttributes.SAME_FONT
                        && previousToken.size == TokenAttributes.SAME_SIZE
                        && ((partialStyle & TokenAttributes.UNDERLINE) == 0 || previousToken.colorIndex == TokenAttributes.SAME_COLOR)) {
                    if (k2 - k > 1 || k2 == s.length()) {
                        infoTable.addElement(new Integer(k2 - k));
                    }
                } else {
                    // Otherwise the pending attributes move to a SpaceAttributes with the full
                    // space count, so the change takes effect at the space, and previousToken
                    // starts fresh.
                    SpaceAttributes spaceAttributes = new SpaceAttributes();
                    spaceAttributes.colorIndex = previousToken.colorIndex;
                    spaceAttributes.style = previousToken.style;
                    spaceAttributes.fontIndex = previousToken.fontIndex;
                    spaceAttributes.size = previousToken.size;
                    spaceAttributes.characters = k2 - k;
                    infoTable.addElement(spaceAttributes);
                    previousToken = new TokenAttributes();
                }
                // k is set to one before the end of the run because the loop increments it.
                k = k2;
                k--;
            } else {
                // Tries every tag category at position k; several categories may match the same
                // prefix and all of them apply, while tokenLength becomes the longest matching
                // tag.
                int tokenLength = 0;
                String remainingText = s.substring(k);
                TokenAttributes tmpAttributes = new TokenAttributes();
                int l, index;
                // Within each category the first matching definition in file order wins.
                for (l = 0; l < colorDefinitions.length; l++) {
                    if (remainingText.startsWith(colorDefinitions[l])) {
                        tmpAttributes.colorIndex = colorIndices[l];
                        tokenLength = colorDefinitions[l].length();
                        break;
                    }
                }
                // partialStyle holds the style bits active at this point of the line and
                // nestingStyle the order they were switched on, which RESTORE uses to undo the
                // most recent one.
                for (l = 0; l < styleDefinitions.length; l++) {
                    if (remainingText.startsWith(styleDefinitions[l])) {
                        boolean isFound = false;
                        byte r = styleReferrences[l];
                        int h;
                        if (styleDefinitions[l].length() > tokenLength) {
                            tokenLength = styleDefinitions[l].length();
                        }
                        if (r == TokenAttributes.UNDERLINE || r == Font.BOLD || r == Font.ITALIC) {
                            // the same tag defined with the opposite style acts as a toggle
                            for (h = l + 1; h < styleReferrences.length; h++) {
                                if (styleReferrences[h] == -r
                                        && styleDefinitions[l].equals(styleDefinitions[h])) {
                                    byte valueToCheck;
                                    if (r < 0) {
                                        valueToCheck = (byte) -r;
                                    } else {
                                        valueToCheck = (byte) r;
                                    }
                                    // Example: with "<b>" defined as both BOLD and NO_BOLD, the
                                    // first occurrence adds bold and the second removes it again.
                                    if ((partialStyle & valueToCheck) != 0) {
                                        partialStyle -= valueToCheck;
                                        tmpAttributes.style -= valueToCheck;
                                        for (int q = 0; q < nestingStyle.size(); q++) {
                                            if (((Byte) nestingStyle.elementAt(q)).byteValue() == valueToCheck) {
                                                nestingStyle.removeElementAt(q);
                                                break;
                                            }
                                        }
                                    } else {
                                        partialStyle += valueToCheck;
                                        tmpAttributes.style += valueToCheck;
                                        nestingStyle.addElement(new Byte(valueToCheck));
                                    }
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        // PLAIN and DEFAULT reset the whole stack; RESTORE pops the last style
                        // switched on, doing nothing on an empty stack; a negative value clears
                        // its bit only if set; a positive value sets its bit only if not already
                        // set.
                        if (!isFound) {
                            if (r == TokenAttributes.PLAIN) {
                                partialStyle = TokenAttributes.PLAIN;
                                tmpAttributes.style = TokenAttributes.PLAIN;
                                nestingStyle.removeAllElements();
                            } else if (r == TokenAttributes.DEFAULT_STYLE) {
                                partialStyle = TokenAttributes.DEFAULT_STYLE;
                                tmpAttributes.style = TokenAttributes.DEFAULT_STYLE;
                                nestingStyle.removeAllElements();
                            } else if (r == TokenAttributes.RESTORE) {
                                try {
                                    byte toShrink = ((Byte) nestingStyle.lastElement()).byteValue();
                                    partialStyle -= toShrink;
                                    tmpAttributes.style -= toShrink;
                                    nestingStyle.removeElementAt(nestingStyle.size() - 1);
                                } catch (Exception m) {
                                }
                            } else if (r < 0) {
                                if ((partialStyle & (-r)) != 0) {
                                    partialStyle += r;
                                    tmpAttributes.style += r;
                                    for (int q = 0; q < nestingStyle.size(); q++) {
                                        if (((Byte) nestingStyle.elementAt(q)).byteValue() == -r) {
                                            nestingStyle.removeElementAt(q);
                                            break;
                                        }
                                    }
                                }
                            } else if ((partialStyle & r) == 0) {
                                partialStyle += r;
                                tmpAttributes.style += r;
                                nestingStyle.addElement(new Byte(r));
                            }
                        }
                        break;
                    }
                }
                // Font tags record an index into definedFonts, or one of the special font indices.
                for (l = 0; l < fontDefinitions.length; l++) {
                    if (remainingText.startsWith(fontDefinitions[l])) {
                        tmpAttributes.fontIndex = fontIndices[l];
                        if (fontDefinitions[l].length() > tokenLength) {
                            tokenLength = fontDefinitions[l].length();
                        }
                        break;
                    }
                }
                // Size levels are stored offset by 250, and the code treats 250 as no size change.
                // Example: "+4" gives 254 and "-3" gives 247.
                for (l = 0; l < sizeDefinitions.length; l++) {
                    if (remainingText.startsWith(sizeDefinitions[l])) {
                        if (sizeDefinitions[l].length() > tokenLength) {
                            tokenLength = sizeDefinitions[l].length();
                        }
                        tmpAttributes.size = (short) (sizeReferrences[l] + DEFAULT_MAX_FONT_SIZE);
                        break;
                    }
                }
                // Virtual size tags are tried only when no fixed size tag matched.
                if (tmpAttributes.size == DEFAULT_MAX_FONT_SIZE) {
                    // size tags with a number in place of the sign, e.g. "+%" definitions
                    short sizeStep = 0;
                    // Two shapes are matched: a definition starting with SIZE_SIGN expects digits
                    // at k followed by the rest of the definition; otherwise the text before the
                    // sign must match, then digits, then any suffix. Example: definition "<s%>"
                    // and text "<s12>" give prefix "<s", digits "12" and suffix ">", so sizeStep
                    // is 12 and the tag is 4 + 1 = 5 characters long.
                    for (l = 0; l < virtualSizeDefinitions.length; l++) {
                        index = 0;
                        if (virtualSizeDefinitions[l].startsWith(SIZE_SIGN)) {
                            for (index = k; index < s.length() && s.charAt(index) >= '0' && s.charAt(index) <= '9'; index++);
                            if (index > k) {
                                if (virtualSizeDefinitions[l].length() > SIZE_SIGN.length()) {
                                    if (index < s.length()
                                            && s.substring(index).startsWith(virtualSizeDefinitions[l].substring(SIZE_SIGN.length()))) {
                                        try {
                                            // A number too large for a short throws, the exception
                                            // is caught and the next definition is tried.
                                            sizeStep = Short.parseShort(s.substring(k, index));
                                            int newTokenLength;
                                            newTokenLength = (index - k) + virtualSizeDefinitions[l].substring(SIZE_SIGN.length()).length();
                                            if (newTokenLength > tokenLength) {
                                                tokenLength = newTokenLength;
                                            }
                                            break;
                                        } catch (Exception m) {
                                        }
                                    }
                                } else {
                                    try {
                                        sizeStep = Short.parseShort(s.substring(k, index));
                                        if (index - k > tokenLength) {
                                            tokenLength = index - k;
                                        }
                                        break;
                                    } catch (Exception m) {
                                    }
                                }
                            }
                        } else {
                            int signIndex = virtualSizeDefinitions[l].indexOf(SIZE_SIGN);
                            if (s.substring(k).startsWith(virtualSizeDefinitions[l].substring(0, signIndex))) {
                                for (index = k + signIndex; index < s.length() && s.charAt(index) >= '0' && s.charAt(index) <= '9'; index++);
                                if (index > k + signIndex) {
                                    if (virtualSizeDefinitions[l].length() > signIndex + SIZE_SIGN.length()) {
                                        if (index < s.length()
                                                && s.substring(index).startsWith(virtualSizeDefinitions[l].substring(signIndex + SIZE_SIGN.length()))) {
                                            try {
                                                sizeStep = Short.parseShort(s.substring(k + signIndex, index));
                                                int newTokenLength;
                                                newTokenLength = index - k + virtualSizeDefinitions[l].substring(signIndex + SIZE_SIGN.length()).length();
                                                if (newTokenLength > tokenLength) {
                                                    tokenLength = newTokenLength;
                                                }
                                                break;
                                            } catch (Exception m) {
                                            }
                                        }
                                    } else {
                                        try {
                                            sizeStep = Short.parseShort(s.substring(k + signIndex, index));
                                            if (index - k > tokenLength) {
                                                tokenLength = index - k;
                                            }
                                            break;
                                        } catch (Exception m) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // sizeStep stays 0 unless a definition matched and reached break, so l here
                    // is the matched definition; a written number of 0 has no effect. The number
                    // is held within ±250 and multiplied by that definition's +1 or -1. Example:
                    // "+%" with 3 gives 3 + 250 = 253.
                    if (sizeStep != 0) {
                        if (sizeStep < -DEFAULT_MAX_FONT_SIZE) {
                            sizeStep = -DEFAULT_MAX_FONT_SIZE;
                        } else if (sizeStep > DEFAULT_MAX_FONT_SIZE) {
                            sizeStep = DEFAULT_MAX_FONT_SIZE;
                        }
                        tmpAttributes.size = (short) (sizeStep * virtualSizeReferrences[l] + DEFAULT_MAX_FONT_SIZE);
                    }
                }
                // A matched tag closes any pending text into a token carrying the earlier
                // attributes, and the tag's attributes wait for the next text.
                if (tokenLength > 0) {
                    if (e != -1) {
                        previousToken.token = s.substring(e, k).toCharArray();
                        wordV.addElement(previousToken);
                        previousToken = tmpAttributes;
                    } else {
                        // With no text pending, successive tags merge into previousToken: color
                        // and font are replaced, PLAIN or DEFAULT style replaces the style and
                        // other styles add up.
                        if (tmpAttributes.colorIndex != TokenAttributes.SAME_COLOR) {
                            previousToken.colorIndex = tmpAttributes.colorIndex;
                        }
                        if (tmpAttributes.style != 0) {
                            if (tmpAttributes.style == TokenAttributes.PLAIN
                                    || tmpAttributes.style == TokenAttributes.DEFAULT_STYLE) {
                                previousToken.style = tmpAttributes.style;
                            } else {
                                previousToken.style += tmpAttributes.style;
                            }
                        }
                        if (tmpAttributes.fontIndex != TokenAttributes.SAME_FONT) {
                            previousToken.fontIndex = tmpAttributes.fontIndex;
                        }
                        // A default-size tag replaces the pending size outright.
                        if (tmpAttributes.size != DEFAULT_MAX_FONT_SIZE) {
                            if (tmpAttributes.size == TokenAttributes.DEFAULT_SIZE + DEFAULT_MAX_FONT_SIZE) {
                                previousToken.size = tmpAttributes.size;
                            } else {
                                // Relative steps add up around the 250 base and are held in the
                                // range 0 to 500, that is a net change of plus or minus 250, while
                                // a pending default-size flag is kept. Example: "+4" then "+3"
                                // give 254, then 254 + 253 - 250 = 257.
                                boolean relativeToDefault = false;
                                if ((previousToken.size & TokenAttributes.DEFAULT_SIZE) != 0) {
                                    relativeToDefault = true;
                                    previousToken.size -= TokenAttributes.DEFAULT_SIZE;
                                }
                                previousToken.size += tmpAttributes.size - DEFAULT_MAX_FONT_SIZE;
                                if (previousToken.size < 0) {
                                    previousToken.size = 0;
                                } else if (previousToken.size > 500) {
                                    previousToken.size = 500;
                                }
                                if (relativeToDefault) {
                                    previousToken.size += TokenAttributes.DEFAULT_SIZE;
                                }
                            }
                        }
                    }
                    // Skips the rest of the tag; the loop increment supplies the final step.
                    k += tokenLength - 1;
                    e = -1;
                } else {
                    // Picture tags are tried only when no color, style, font or size tag matched
                    // at k.
                    short parsedPictureNumber = -1;
                    for (l = 0; l < imageDefinitions.length; l++) {
                        if (remainingText.startsWith(imageDefinitions[l])) {
                            if (imageDefinitions[l].length() > tokenLength) {
                                tokenLength = imageDefinitions[l].length();
                            }
                            parsedPictureNumber = imageReferrences[l];
                            break;
                        }
                    }
                    // Virtual picture tags follow the same two shapes as virtual size tags and can
                    // override a fixed picture tag matched just above.
                    for (l = 0; l < virtualImageDefinitions.length; l++) {
                        index = 0;
                        if (virtualImageDefinitions[l].startsWith(IMAGE_SIGN)) {
                            for (index = k; index < s.length() && s.charAt(index) >= '0' && s.charAt(index) <= '9'; index++);
                            if (index > k) {
                                if (virtualImageDefinitions[l].length() > IMAGE_SIGN.length()) {
                                    if (index < s.length()
                                            && s.substring(index).startsWith(virtualImageDefinitions[l].substring(IMAGE_SIGN.length()))) {
                                        try {
                                            parsedPictureNumber = Short.parseShort(s.substring(k, index));
                                            int newTokenLength;
                                            newTokenLength = (index - k) + virtualImageDefinitions[l].substring(IMAGE_SIGN.length()).length();
                                            if (newTokenLength > tokenLength) {
                                                tokenLength = newTokenLength;
                                            }
                                            break;
                                        } catch (Exception m) {
                                        }
                                    }
                                } else {
                                    try {
                                        parsedPictureNumber = Short.parseShort(s.substring(k, index));
                                        if (index - k > tokenLength) {
                                            tokenLength = index - k;
                                        }
                                        break;
                                    } catch (Exception m) {
                                    }
                                }
                            }
                        } else {
                            int signIndex = virtualImageDefinitions[l].indexOf(IMAGE_SIGN);
                            if (s.substring(k).startsWith(virtualImageDefinitions[l].substring(0, signIndex))) {
                                for (index = k + signIndex; index < s.length() && s.charAt(index) >= '0' && s.charAt(index) <= '9'; index++);
                                if (index > k + signIndex) {
                                    if (virtualImageDefinitions[l].length() > signIndex + IMAGE_SIGN.length()) {
                                        if (index < s.length()
                                                && s.substring(index).startsWith(virtualImageDefinitions[l].substring(signIndex + IMAGE_SIGN.length()))) {
                                            try {
                                                parsedPictureNumber = Short.parseShort(s.substring(k + signIndex, index));
                                                int newTokenLength;
                                                newTokenLength = index - k + virtualImageDefinitions[l].substring(signIndex + IMAGE_SIGN.length()).length();
                                                if (newTokenLength > tokenLength) {
                                                    tokenLength = newTokenLength;
                                                }
                                                break;
                                            } catch (Exception m) {
                                            }
                                        }
                                    } else {
                                        try {
                                            parsedPictureNumber = Short.parseShort(s.substring(k + signIndex, index));
                                            if (index - k > tokenLength) {
                                                tokenLength = index - k;
                                            }
                                            break;
                                        } catch (Exception m) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A picture number is accepted only when it indexes a configured picture; any
                    // pending text is closed first so the picture sits after it within the same
                    // word.
                    if (tokenLength > 0 && pictureName != null && parsedPictureNumber < pictureName.size()) {
                        if (e != -1) {
                            previousToken.token = s.substring(e, k).toCharArray();
                            wordV.addElement(previousToken);
                            previousToken = new TokenAttributes();
                        }
                        // pictures are stored as negated picture numbers
                        wordV.addElement(new Short((short) -parsedPictureNumber));
                        k += tokenLength - 1;
                        e = -1;
                    } else {
                        // Ordinary characters start pending text or extend it.
                        if (e == -1) {
                            e = k;
                        }
                    }
                }
            }
        }
        // The final word is added only if it holds text or pictures, so trailing tags with no text
        // after them are dropped.
        if (e != -1) {
            previousToken.token = s.substring(e).toCharArray();
            wordV.addElement(previousToken);
            infoTable.addElement(wordV);
        } else if (wordV.size() > 0) {
            infoTable.addElement(wordV);
        }
        // mark tokens that look like links or e-mail addresses (style bit 32)
        for (int m = 0; m < infoTable.size(); m++) {
            Object o = infoTable.elementAt(m);
            if (o instanceof java.util.Vector) {
                java.util.Vector aLine = (java.util.Vector) o;
                for (int n = 0; n < aLine.size(); n++) {
                    Object p = aLine.elementAt(n);
                    if (p instanceof TokenAttributes) {
                        TokenAttributes token2 = (TokenAttributes) aLine.elementAt(n);
                        int l2 = 0;
                        for (; l2 < linkList.length; l2++) {
                            char[] c = linkList[l2];
                            if (c.length <= token2.token.length) {
                                int i;
                                for (i = 0; i < c.length; i++) {
                                    if (c[i] != token2.token[i]
                                            && c[i] != token2.token[i] + ('a' - 'A')) {
                                        break;
                                    }
                                }
                                if (i == c.length) {
                                    break;
                                }
                            }
                        }
                        if (l2 < linkList.length) {
                            token2.style += TokenAttributes.INTERNET_LINK;
                        } else if (token2.token.length >= 1) {
                            int i;
                            for (i = 0; i < token2.token.length; i++) {
                                if (token2.token[i] == E_MAIL) {
                                    break;
                                }
                            }
                            if (i < token2.token.length) {
                                token2.style += TokenAttributes.INTERNET_LINK;
                            }
                        }
                    }
                }
            }
        }
        return infoTable;
    }

    private void paintUnderline(Graphics tg, int xOffset, int y, int length, int textSize) {
        // thicker underline for larger fonts
        int steps = 1 + (textSize - 10) / 30;
        // Lines are stacked one pixel apart starting two pixels below the baseline, shifted left
        // by currentAdvance. Example: the step count 1 + (textSize - 10) / 30 is 1 for size 12, 2
        // for 40 and 3 for 70; size 5 gives (-5) / 30 = 0, so still 1.
        for (int h = 0; h < steps; h++) {
            tg.drawLine(xOffset - currentAdvance, y + 2 + h,
                    xOffset + length - currentAdvance, y + 2 + h);
        }
    }

    /**
     * Measures (forReal == true) or draws (forReal == false) one line and
     * returns its height in pixels. When drawing, each row is first measured
     * and then drawn again from its first word with the saved font state.
     */
    private synchronized int addLineAt(java.util.Vector v, int line, boolean forReal) {
        // A local copy, so per-word font switches never change the field.
        FontMetrics fm = this.fm;
        int rowLength = 0;
        int defaultStyle = textFont.getStyle();
        String defaultFontName = textFont.getName();
        int defaultFontSize = textFont.getSize();
        int styleBase = defaultStyle;
        int styleAddition = 0;
        int infoStyle = defaultStyle;
        String fontName = defaultFontName;
        int textSize = defaultFontSize;
        int height = fmHeight;
        int descent = fmDescent;
        int yLine = 0;
        boolean drawing = false;
        int lastWord = 0;
        int savedStyleBase = styleBase;
        int savedStyleAddition = styleAddition;
        String savedFontName = fontName;
        int savedTextSize = textSize;
        FontMetrics savedFM = fm;
        int startingWord = 0;
        int wordLength = 0;
        // The line argument is the value of getRealLine, the height of the lines above plus
        // fmHeight, so subtracting fmHeight leaves the line's top offset in the content. Measuring
        // callers pass 0 and never use it.
        int yCorrect = line - fmHeight;
        // The drawing pass starts each line in the default color and font; color tags only change
        // tg from here on.
        if (!forReal) {
            tg.setColor(textColor);
            tg.setFont(textFont);
        }
        // Each row is handled twice while drawing: entries are measured until one no longer fits,
        // then drawing is set, m is rewound to startingWord - 1 and the saved font state is
        // restored, and the row is drawn up to lastWord. In measuring mode rows are never drawn
        // and only yLine and maxWidth accumulate.
        for (int m = 0; m < v.size(); m++) {
            int underline = 0;
            Object o = v.elementAt(m);
            if (!drawing) {
                int underlineHeight = 0;
                int leading = 0;
                // A space count adds count - 1 space widths, because one space width between
                // entries is added separately.
                if (o instanceof Integer) {
                    underline = (((Integer) o).intValue() - 1) * fm.charWidth(' ');
                    underlineHeight = fm.getHeight();
                    leading = fm.getDescent();
                    wordLength = 0;
                } else if (!(o instanceof SpaceAttributes)) {
                    java.util.Vector aWord = (java.util.Vector) o;
                    int newStyle = infoStyle;
                    String newFontName = fontName;
                    int newTextSize = textSize;
                    // Accumulates the width of the word's tokens and pictures, switching metrics
                    // whenever the style, font or size changes.
                    for (int j = 0; j < aWord.size(); j++) {
                        Object element = aWord.elementAt(j);
                        if (element instanceof TokenAttributes) {
                            TokenAttributes tA = (TokenAttributes) aWord.elementAt(j);
                            // A positive style with the PLAIN flag clears everything, and one with
                            // the DEFAULT_STYLE flag restarts from the default font style; the low
                            // bits are then added. A negative style subtracts its bits. Only bits
                            // 1 and 2, Font.BOLD and Font.ITALIC, reach the Font, while underline
                            // and link bits stay in styleAddition.
                            if (tA.style != 0) {
                                if (tA.style > 0) {
                                    if ((tA.style & TokenAttributes.PLAIN) != 0) {
                                        styleBase = 0;
                                        styleAddition = 0;
                                    } else if ((tA.style & TokenAttributes.DEFAULT_STYLE) != 0) {
                                        styleBase = textFont.getStyle();
                                        styleAddition = 0;
                                    }
                                    styleAddition += tA.style & 7;
                                } else {
                                    styleAddition += tA.style;
                                }
                                newStyle = styleBase | styleAddition & 3;
                            }
                            if (tA.fontIndex != TokenAttributes.SAME_FONT) {
                                if (tA.fontIndex == TokenAttributes.DEFAULT_FONT) {
                                    newFontName = defaultFontName;
                                } else {
                                    newFontName = definedFonts[tA.fontIndex];
                                }
                            }
                            // A size with the DEFAULT_SIZE flag is relative to the default font
                            // size, using the low 14 bits; otherwise it is relative to the current
                            // size. Example: a default of 12 with "+4" stored as 254 gives 16,
                            // then clamped to minFontSize and maxFontSize.
                            if (tA.size != DEFAULT_MAX_FONT_SIZE) {
                                if ((tA.size & TokenAttributes.DEFAULT_SIZE) != 0) {
                                    newTextSize = defaultFontSize + (tA.size & 0x3fff) - DEFAULT_MAX_FONT_SIZE;
                                } else {
                                    newTextSize += tA.size - DEFAULT_MAX_FONT_SIZE;
                                }
                                if (newTextSize < minFontSize) {
                                    newTextSize = minFontSize;
                                } else if (newTextSize > maxFontSize) {
                                    newTextSize = maxFontSize;
                                }
                            }
                            // A new Font and metrics are made only when something changed; the row
                            // height and descent grow to the largest font used.
                            if (newStyle != infoStyle || newFontName != fontName || newTextSize != textSize) {
                                Font correctFont = new Font(newFontName, newStyle, newTextSize);
                                fm = tg.getFontMetrics(correctFont);
                                if (underlineHeight < fm.getHeight()) {
                                    underlineHeight = fm.getHeight();
                                }
                                if (leading < fm.getDescent()) {
                                    leading = fm.getDescent();
                                }
                                infoStyle = newStyle;
                                fontName = newFontName;
                                textSize = newTextSize;
                            }
                            underline += fm.charsWidth(tA.token, 0, tA.token.length);
                        } else if (pictureName != null) {
                            int pictureNumber = -((Short) element).intValue();
                            Image icon = pictureImage[pictureNumber];
                            try {
                                int iconHeight = icon.getHeight(this);
                                if (underlineHeight < iconHeight) {
                                    underlineHeight = iconHeight;
                                }
                                underline += icon.getWidth(this);
                            } catch (Exception m2) {
                            }
                        }
                    }
                } else {
                    // A SpaceAttributes applies its attributes first and then measures its whole
                    // space count in the resulting font.
                    SpaceAttributes sA = (SpaceAttributes) o;
                    int newStyle = infoStyle;
                    String newFontName = fontName;
                    int newTextSize = textSize;
                    if (sA.style != 0) {
                        if (sA.style > 0) {
                            if ((sA.style & TokenAttributes.PLAIN) != 0) {
                                styleBase = 0;
                                styleAddition = 0;
                            } else if ((sA.style & TokenAttributes.DEFAULT_STYLE) != 0) {
                                styleBase = textFont.getStyle();
                                styleAddition = 0;
                            }
                            styleAddition += sA.style & 0x37;
                        } else {
                            styleAddition += sA.style;
                        }
                        newStyle = styleBase | styleAddition & 3;
                    }
                    if (sA.fontIndex != TokenAttributes.SAME_FONT) {
                        if (sA.fontIndex == TokenAttributes.DEFAULT_FONT) {
                            newFontName = defaultFontName;
                        } else {
                            newFontName = definedFonts[sA.fontIndex];
                        }
                    }
                    if (sA.size != DEFAULT_MAX_FONT_SIZE) {
                        if ((sA.size & TokenAttributes.DEFAULT_SIZE) != 0) {
                            newTextSize = defaultFontSize + (sA.size & 0x3fff) - DEFAULT_MAX_FONT_SIZE;
                        } else {
                            newTextSize += sA.size - DEFAULT_MAX_FONT_SIZE;
                        }
                        if (newTextSize < minFontSize) {
                            newTextSize = minFontSize;
                        } else if (newTextSize > maxFontSize) {
                            newTextSize = maxFontSize;
                        }
                    }
                    if (newStyle != infoStyle || newFontName != fontName || newTextSize != textSize) {
                        Font correctFont = new Font(newFontName, newStyle, newTextSize);
                        fm = tg.getFontMetrics(correctFont);
                        if (underlineHeight < fm.getHeight()) {
                            underlineHeight = fm.getHeight();
                        }
                        if (leading < fm.getDescent()) {
                            leading = fm.getDescent();
                        }
                        infoStyle = newStyle;
                        fontName = newFontName;
                        textSize = newTextSize;
                    }
                    wordLength = 0;
                    underline = sA.characters * fm.charWidth(' ');
                }
                // The first entry of a row sets that row's height and descent, never below those
                // of the default font.
                if (m == startingWord || rowLength == 0) {
                    if (underlineHeight > 0) {
                        height = Math.max(underlineHeight, fmHeight);
                    }
                    if (leading > 0) {
                        descent = Math.max(leading, fmDescent);
                    }
                }
                // The entry does not fit in the remaining width. Example: width 400 with words of
                // 150 pixels and 5-pixel spaces: after two words the row is 305 wide, and the
                // third would make it 460, so it starts a new row.
                if (wordWrap && rowLength + underline + wordLength > width) {
                    // A single entry wider than the whole row is drawn alone on its own row.
                    if (!forReal && startingWord == m) {
                        if (height < underlineHeight) {
                            height = underlineHeight;
                        }
                        if (descent < leading) {
                            descent = leading;
                        }
                        yLine += height;
                        if (maxWidth < underline) {
                            maxWidth = underline;
                        }
                        drawing = true;
                        lastWord = m;
                        styleBase = savedStyleBase;
                        styleAddition = savedStyleAddition;
                        infoStyle = styleBase | styleAddition & 3;
                        fontName = savedFontName;
                        textSize = savedTextSize;
                        fm = savedFM;
                        m = startingWord - 1;
                    } else {
                        if (maxWidth < rowLength) {
                            maxWidth = rowLength;
                        }
                        // When measuring, entry m opens the next row; if it is the last entry, its
                        // row is added at once. In the example the third word ends the line, so
                        // two rows are counted and maxWidth is max(305, 150).
                        if (forReal) {
                            yLine += height;
                            if (underlineHeight > 0) {
                                height = Math.max(underlineHeight, fmHeight);
                            } else {
                                height = Math.max(fm.getHeight(), fmHeight);
                            }
                            if (leading > 0) {
                                descent = Math.max(leading, fmDescent);
                            } else {
                                descent = Math.max(fm.getDescent(), fmDescent);
                            }
                            if (rowLength > 0) {
                                if (m == v.size() - 1) {
                                    yLine += height;
                                    if (maxWidth < underline) {
                                        maxWidth = underline;
                                    }
                                } else {
                                    rowLength = underline;
                                    wordLength = fm.charWidth(' ');
                                }
                            } else if (maxWidth < underline) {
                                maxWidth = underline;
                            }
                        } else {
                            // When drawing, the row is drawn up to m - 1 and m is measured again
                            // as the start of the next row.
                            drawing = true;
                            rowLength = 0;
                            yLine += height;
                            wordLength = 0;
                            lastWord = m - 1;
                            styleBase = savedStyleBase;
                            styleAddition = savedStyleAddition;
                            infoStyle = styleBase | styleAddition & 3;
                            fontName = savedFontName;
                            textSize = savedTextSize;
                            fm = savedFM;
                            m = startingWord - 1;
                        }
                    }
                } else if (m == v.size() - 1) {
                    if (height < underlineHeight) {
                        height = underlineHeight;
                    }
                    if (descent < leading) {
                        descent = leading;
                    }
                    yLine += height;
                    if (maxWidth < rowLength + underline + wordLength) {
                        maxWidth = rowLength + underline + wordLength;
                    }
                    if (!forReal) {
                        drawing = true;
                        rowLength = 0;
                        wordLength = 0;
                        lastWord = m + 1;
                        styleBase = savedStyleBase;
                        styleAddition = savedStyleAddition;
                        infoStyle = styleBase | styleAddition & 3;
                        fontName = savedFontName;
                        textSize = savedTextSize;
                        fm = savedFM;
                        m = startingWord - 1;
                    }
                } else {
                    rowLength += underline + wordLength;
                    if (height < underlineHeight) {
                        height = underlineHeight;
                    }
                    if (descent < leading) {
                        descent = leading;
                    }
                    if (o instanceof SpaceAttributes) {
                        wordLength = 0;
                    } else {
                        wordLength = fm.charWidth(' ');
                    }
                }
            } else {
                // Baseline of the current row: VALIGN_AREA counts from the bottom anchor y,
                // VALIGN_LIST from the top BORDER. Example in list mode: a first line at content
                // offset 0 with a 15-pixel row, currentLine 0 and descent 4 gives 5 + 0 + 15 - 0 -
                // 4 = 16.
                int yStart = 0;
                if (valignMode == VALIGN_AREA) {
                    yStart = y + yCorrect + yLine - currentLine - descent;
                } else if (valignMode == VALIGN_LIST) {
                    yStart = BORDER + yCorrect + yLine - currentLine - descent;
                }
                if (o instanceof Integer) {
                    underline = (((Integer) o).intValue() - 1) * fm.charWidth(' ');
                    // An active underline continues across spacing so underlined phrases stay
                    // joined.
                    if ((styleAddition & TokenAttributes.UNDERLINE) != 0) {
                        paintUnderline(tg, BORDER + rowLength, yStart, underline + wordLength, textSize);
                    }
                    wordLength = 0;
                } else if (!(o instanceof SpaceAttributes)) {
                    java.util.Vector aWord = (java.util.Vector) o;
                    int newStyle = infoStyle;
                    String newFontName = fontName;
                    int newTextSize = textSize;
                    // The gap before the word is underlined when underline is active.
                    if ((styleAddition & TokenAttributes.UNDERLINE) != 0) {
                        paintUnderline(tg, BORDER + rowLength, yStart, wordLength, textSize);
                    }
                    for (int j = 0; j < aWord.size(); j++) {
                        Object element = aWord.elementAt(j);
                        if (element instanceof TokenAttributes) {
                            TokenAttributes tA = (TokenAttributes) aWord.elementAt(j);
                            Color defaultColor = null;
                            if (tA.colorIndex != TokenAttributes.SAME_COLOR) {
                                if (tA.colorIndex == TokenAttributes.DEFAULT_COLOR) {
                                    defaultColor = textColor;
                                } else if (tA.colorIndex == TokenAttributes.HIGHLIGHT_COLOR) {
                                    defaultColor = highlightColor;
                                } else {
                                    defaultColor = colorValue[tA.colorIndex];
                                }
                            }
                            if (tA.style != 0) {
                                if (tA.style > 0) {
                                    if ((tA.style & TokenAttributes.PLAIN) != 0) {
                                        styleBase = 0;
                                        styleAddition = 0;
                                    } else if ((tA.style & TokenAttributes.DEFAULT_STYLE) != 0) {
                                        styleBase = textFont.getStyle();
                                        styleAddition = 0;
                                    }
                                    styleAddition += tA.style & 0x37;
                                } else {
                                    styleAddition += tA.style;
                                }
                                newStyle = styleBase | styleAddition & 3;
                            }
                            if (tA.fontIndex != TokenAttributes.SAME_FONT) {
                                if (tA.fontIndex == TokenAttributes.DEFAULT_FONT) {
                                    newFontName = defaultFontName;
                                } else {
                                    newFontName = definedFonts[tA.fontIndex];
                                }
                            }
                            if (tA.size != DEFAULT_MAX_FONT_SIZE) {
                                if ((tA.size & TokenAttributes.DEFAULT_SIZE) != 0) {
                                    newTextSize = defaultFontSize + (tA.size & 0x3fff) - DEFAULT_MAX_FONT_SIZE;
                                } else {
                                    newTextSize += tA.size - DEFAULT_MAX_FONT_SIZE;
                                }
                                if (newTextSize < minFontSize) {
                                    newTextSize = minFontSize;
                                } else if (newTextSize > maxFontSize) {
                                    newTextSize = maxFontSize;
                                }
                            }
                            if (newStyle != infoStyle || newFontName != fontName || newTextSize != textSize) {
                                Font correctFont = new Font(newFontName, newStyle, newTextSize);
                                fm = tg.getFontMetrics(correctFont);
                                tg.setFont(correctFont);
                                infoStyle = newStyle;
                                fontName = newFontName;
                                textSize = newTextSize;
                            }
                            // Without word wrap every line is one row, and drawing stops once the
                            // row passes the right edge.
                            if (!wordWrap && rowLength + underline + wordLength - currentAdvance > width + BORDER) {
                                break;
                            }
                            int underlineLength = fm.charsWidth(tA.token, 0, tA.token.length);
                            // A link token is drawn in linkColor with an underline, then the
                            // previous color is restored and the link bit cleared so later tokens
                            // are not drawn as links.
                            if ((styleAddition & TokenAttributes.INTERNET_LINK) != 0) {
                                Color oldColor;
                                if (defaultColor != null) {
                                    oldColor = defaultColor;
                                } else {
                                    oldColor = tg.getColor();
                                }
                                tg.setColor(linkColor);
                                tg.drawChars(tA.token, 0, tA.token.length, BORDER + rowLength + underline + wordLength - currentAdvance, yStart);
                                paintUnderline(tg, BORDER + rowLength + underline + wordLength, yStart, underlineLength, textSize);
                                tg.setColor(oldColor);
                                // 0xdf clears only bit 0x20, the bit the link check adds to the
                                // token style.
                                styleAddition &= 0xdf;
                                // Hit test for getMouseLink: the pointer must fall within the
                                // token's horizontal span and between the row's top, yStart +
                                // descent - height, and its bottom, yStart + descent.
                                if (mousePositionX != -1
                                        && mousePositionX >= BORDER + rowLength + underline + wordLength - currentAdvance
                                        && mousePositionX < BORDER + rowLength + underline + wordLength + underlineLength - currentAdvance
                                        && mousePositionY <= yStart + descent
                                        && mousePositionY > yStart + descent - height) {
                                    mouseLink = tA.token;
                                }
                            } else {
                                if (defaultColor != null) {
                                    tg.setColor(defaultColor);
                                }
                                tg.drawChars(tA.token, 0, tA.token.length, BORDER + rowLength + underline + wordLength - currentAdvance, yStart);
                                if ((styleAddition & TokenAttributes.UNDERLINE) != 0) {
                                    paintUnderline(tg, BORDER + rowLength + underline + wordLength, yStart, underlineLength, textSize);
                                }
                            }
                            underline += underlineLength;
                        } else if (pictureName != null) {
                            int pictureNumber = -((Short) element).intValue();
                            Image icon = pictureImage[pictureNumber];
                            try {
                                // Pictures are placed so their bottom edge sits on the row's
                                // descent line.
                                tg.drawImage(icon, BORDER + rowLength + underline + wordLength - currentAdvance, yStart + descent - icon.getHeight(this), this);
                                underline += icon.getWidth(this);
                            } catch (Exception m2) {
                            }
                        }
                    }
                } else {
                    SpaceAttributes sA = (SpaceAttributes) o;
                    int newStyle = infoStyle;
                    String newFontName = fontName;
                    int newTextSize = textSize;
                    // A color carried by spacing is set on tg and stays in effect for the
                    // following text.
                    if (sA.colorIndex != TokenAttributes.SAME_COLOR) {
                        if (sA.colorIndex == TokenAttributes.DEFAULT_COLOR) {
                            tg.setColor(textColor);
                        } else if (sA.colorIndex == TokenAttributes.HIGHLIGHT_COLOR) {
                            tg.setColor(highlightColor);
                        } else {
                            tg.setColor(colorValue[sA.colorIndex]);
                        }
                    }
                    if (sA.style != 0) {
                        if (sA.style > 0) {
                            if ((sA.style & TokenAttributes.PLAIN) != 0) {
                                styleBase = 0;
                                styleAddition = 0;
                            } else if ((sA.style & TokenAttributes.DEFAULT_STYLE) != 0) {
                                styleBase = textFont.getStyle();
                                styleAddition = 0;
                            }
                            styleAddition += sA.style & 7;
                        } else {
                            styleAddition += sA.style;
                        }
                        newStyle = styleBase | styleAddition & 3;
                    }
                    if (sA.fontIndex != TokenAttributes.SAME_FONT) {
                        if (sA.fontIndex == TokenAttributes.DEFAULT_FONT) {
                            newFontName = defaultFontName;
                        } else {
                            newFontName = definedFonts[sA.fontIndex];
                        }
                    }
                    if (sA.size != DEFAULT_MAX_FONT_SIZE) {
                        if ((sA.size & TokenAttributes.DEFAULT_SIZE) != 0) {
                            newTextSize = defaultFontSize + (sA.size & 0x3fff) - DEFAULT_MAX_FONT_SIZE;
                        } else {
                            newTextSize += sA.size - DEFAULT_MAX_FONT_SIZE;
                        }
                        if (newTextSize < minFontSize) {
                            newTextSize = minFontSize;
                        } else if (newTextSize > maxFontSize) {
                            newTextSize = maxFontSize;
                        }
                    }
                    if (newStyle != infoStyle || newFontName != fontName || newTextSize != textSize) {
                        Font correctFont = new Font(newFontName, newStyle, newTextSize);
                        fm = tg.getFontMetrics(correctFont);
                        tg.setFont(correctFont);
                        infoStyle = newStyle;
                        fontName = newFontName;
                        textSize = newTextSize;
                    }
                    wordLength = 0;
                    underline = sA.characters * fm.charWidth(' ');
                    if ((styleAddition & TokenAttributes.UNDERLINE) != 0) {
                        paintUnderline(tg, BORDER + rowLength, yStart, underline, textSize);
                    }
                }
                // Same right-edge cut for spacing entries when word wrap is off.
                if (!wordWrap && rowLength + underline + wordLength - currentAdvance > width + BORDER) {
                    break;
                }
                if (m == lastWord) {
                    // row finished: remember the font state for the next row
                    savedStyleBase = styleBase;
                    savedStyleAddition = styleAddition;
                    savedFontName = fontName;
                    savedTextSize = textSize;
                    savedFM = fm;
                    startingWord = m + 1;
                    // The next row starts from the metrics of the font in effect, never below the
                    // default font's height and descent.
                    height = Math.max(fm.getHeight(), fmHeight);
                    descent = Math.max(fm.getDescent(), fmDescent);
                    wordLength = 0;
                    drawing = false;
                    rowLength = 0;
                } else {
                    rowLength += underline + wordLength;
                    if (o instanceof SpaceAttributes) {
                        wordLength = 0;
                    } else {
                        wordLength = fm.charWidth(' ');
                    }
                }
            }
        }
        // An empty line still takes the height of one default row, so every stored line stays
        // visible and selectable.
        if (v.size() == 0) {
            yLine = height;
        }
        return yLine;
    }

    /**
     * Plays a sound clip for certain two-character sequences. Each of the first eight slots
     * records the position of a ':' or ';', and a matching following character stores (position -
     * k) * 2, which is -2 only when it comes directly after.
     */
    private void makeItSing(String s) {
        int v[] = new int[noDingFiles];
        // Slots 0 to 7 are written unconditionally below, so fewer than eight clips skips the
        // scan.
        if (noDingFiles < 8) {
            return;
        }
        for (int i = 0; i < noDingFiles; i++) {
            v[i] = -3;
        }
        // Example: ":)" at positions 0 and 1 sets v[0] = 0, then ')' gives (0 - 1) * 2 = -2 and
        // clip "ding0.au" plays. With ": )" the result is -4 and nothing plays; the starting value
        // -3 can never turn into -2.
        for (int k = 0; k < s.length(); k++) {
            switch (s.charAt(k)) {
                case ':':
                    v[0] = k;
                    v[2] = k;
                    v[4] = k;
                    v[6] = k;
                    v[7] = k;
                    break;
                case ';':
                    v[1] = k;
                    v[3] = k;
                    v[5] = k;
                    break;
                case '|':
                    v[7] = (v[7] - k) * 2;
                    break;
                case '\\':
                    v[6] = (v[6] - k) * 2;
                    break;
                case '(':
                    v[2] = (v[2] - k) * 2;
                    v[3] = (v[3] - k) * 2;
                    break;
                case ')':
                    v[0] = (v[0] - k) * 2;
                    v[1] = (v[1] - k) * 2;
                    break;
                case 'P':
                    v[4] = (v[4] - k) * 2;
                    v[5] = (v[5] - k) * 2;
                    break;
            }
            // Without an applet nothing plays; a clip that played resets its slot to -3 so it can
            // trigger again later in the same text.
            if (applet != null) {
                for (int q = 0; q < noDingFiles; q++) {
                    if (v[q] == -2) {
                        applet.play(applet.getCodeBase(), "ding" + q + ".au");
                        v[q] = -3;
                    }
                }
            }
        }
    }

    /**
     * addLineAt raises maxWidth as a side effect, so measuring every line again after a reset
     * yields the widest row; the cost grows with the number of stored lines.
     */
    private void determineMaxWidth() {
        maxWidth = 0;
        for (int i = 0; i < meanings.size(); i++) {
            addLineAt((java.util.Vector) meanings.elementAt(i), 0, true);
        }
    }

    /**
     * Measures lines added since the last call and appends their heights. In VALIGN_AREA, a view
     * that was at the end (currentLine == noLines) follows new lines. Example: currentLine =
     * noLines = 300 plus a 15-pixel line makes both 315, while a view scrolled up stays where it
     * is.
     */
    private synchronized boolean checkLines() {
        boolean retVal = false;
        int numeroRighe = meanings.size();
        if (sizeOfLines_size < numeroRighe) {
            for (int k = sizeOfLines_size; k < numeroRighe; k++) {
                int lineHeight;
                sizeOfLines[sizeOfLines_size++]
                        = lineHeight = addLineAt((java.util.Vector) meanings.elementAt(k), 0, true);
                if (valignMode == VALIGN_AREA && currentLine == noLines) {
                    currentLine += lineHeight;
                }
                noLines += lineHeight;
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Draws only the lines that intersect the view, each starting at the offset its predecessors
     * leave.
     */
    private synchronized void redrawText() {
        int newLineHeight;
        int i, firstLine, lastLine, y, nextRealMeaningLine = 0;
        Color oldColor, oldHighlightColor, oldLinkColor;
        if (meanings.size() > 0) {
            // New lines are measured first so the visible range below accounts for them.
            boolean numberOfLinesModified = checkLines();
            // The visible content runs from currentLine - y to currentLine + BORDER in area mode,
            // and from currentLine - BORDER to currentLine + height + BORDER in list mode;
            // getFullLine turns each offset into a line index.
            if (valignMode == VALIGN_AREA) {
                firstLine = getFullLine(currentLine - this.y);
                lastLine = getFullLine(currentLine + BORDER);
            } else {
                firstLine = getFullLine(currentLine - BORDER);
                lastLine = getFullLine(currentLine + height + BORDER);
            }
            // nextRealMeaningLine starts at the offset getRealLine gives for the first visible
            // line and grows by each drawn height.
            for (i = firstLine, nextRealMeaningLine = getRealLine(i);
                    i <= lastLine; i++) {
                oldColor = textColor;
                oldHighlightColor = highlightColor;
                oldLinkColor = linkColor;
                // addLineAt reads the color fields directly, so they are swapped here and restored
                // after the line.
                if (getStatusAt(i) == BUSY_LINE) {
                    textColor = Color.black;
                    highlightColor = Color.red;
                    linkColor = Color.blue;
                }
                // The selected line gets a filled box the height of the whole line, with text in
                // yellow, white and cyan on it.
                if (selectedIndex == i && tg != null && selectFlag == SELECT_ALLOW) {
                    newLineHeight = sizeOfLines[i];
                    y = 0;
                    if (valignMode == VALIGN_AREA) {
                        y = this.y + nextRealMeaningLine - currentLine - fmHeight;
                    } else if (valignMode == VALIGN_LIST) {
                        y = BORDER + nextRealMeaningLine - currentLine - fmHeight;
                    }
                    tg.setColor(new Color(0, 0, 128));
                    tg.fillRect(0, y, getSize().width, newLineHeight);
                    tg.setColor(Color.lightGray);
                    tg.drawRect(0, y, getSize().width, newLineHeight);
                    textColor = Color.yellow;
                    highlightColor = Color.white;
                    linkColor = Color.cyan;
                }
                // Drawing pass; its return value is the line height, which positions the next
                // line.
                nextRealMeaningLine += addLineAt((java.util.Vector) meanings.elementAt(i), nextRealMeaningLine, false);
                textColor = oldColor;
                highlightColor = oldHighlightColor;
                linkColor = oldLinkColor;
            }
            // New line heights change the scroll range, so the scroll parent is told to repaint
            // its bar.
            if (numberOfLinesModified) {
                notifyScrollParent();
            }
        }
        // The frame is drawn last so it sits on top of text and background.
        if (tg != null) {
            tg.setColor(Color.darkGray);
            tg.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }
    }

    public void addString(String d) {
        addString(d, NORMAL_LINE);
    }

    /**
     * When the store is full, the oldest line is removed through delItem first, which also keeps
     * lineStatus_size below the array length. Measuring waits for the next redraw's checkLines.
     */
    public synchronized void addString(String d, int stat) {
        if (d == null) {
            return;
        }
        if (fullLines.size() >= MAX_NO_LINES
                && MAX_NO_LINES != -1) {
            delItem(0);
        }
        try {
            meanings.addElement(understandText(d));
        } catch (Exception e) {
        }
        // Prints a diagnostic when the measured or status counts exceed the stored line count.
        if (sizeOfLines_size > fullLines.size()
                || lineStatus_size > fullLines.size()) {
            System.out.println("Strange things are afoot.");
        }
        fullLines.addElement(d);
        lineStatus[lineStatus_size++] = stat;
        repaint();
    }

    private void setStatusAt(int s, int position) {
        if (position >= 0 && position < lineStatus_size) {
            lineStatus[position] = s;
        }
    }

    /**
     * An index outside the array reads as NORMAL_LINE because the exception is caught.
     */
    private int getStatusAt(int position) {
        try {
            return lineStatus[position];
        } catch (Exception e) {
            return NORMAL_LINE;
        }
    }

    private void setNormal(String firstPart) {
        setStatus(NORMAL_LINE, firstPart);
    }

    /**
     * Searches from the newest line and changes the status of only the first line starting with
     * firstPart.
     */
    private void setStatus(int s, String firstPart) {
        for (int i = fullLines.size() - 1; i >= 0; i--) {
            if (((String) fullLines.elementAt(i)).startsWith(firstPart)) {
                setStatusAt(s, i);
                return;
            }
        }
    }

    /**
     * Only the newest line starting with tag is considered: if it is busy, it is replaced by the
     * final text, marked normal and, unless muted, sounds are played for the new text; if it is
     * not busy, or no line matches, the text is appended as a new normal line.
     */
    public synchronized void setFinalString(String whatItIs, String tag) {
        for (int i = fullLines.size() - 1; i >= 0; i--) {
            if (((String) fullLines.elementAt(i)).startsWith(tag)) {
                if (getStatusAt(i) == BUSY_LINE) {
                    setStringAt(whatItIs, i, NORMAL_LINE);
                    if (!mute) {
                        makeItSing(whatItIs);
                    }
                    return;
                } else {
                    break;
                }
            }
        }
        addString(whatItIs);
    }

    /**
     * If the text after the first space starts with "/", only the part up to and including that
     * space is kept, and no new line is appended when no busy line matches. Example: "ab /cd"
     * becomes "ab ". Otherwise a matching busy line is replaced and stays busy, or a new busy line
     * is appended.
     */
    public synchronized void setString(String whatItIs, String tag) {
        boolean specialFlag = false;
        int index = 0;
        if ((index = whatItIs.indexOf(' ')) != -1) {
            if (whatItIs.substring(index + 1).startsWith("/")) {
                specialFlag = true;
                whatItIs = whatItIs.substring(0, index + 1);
            }
        }
        for (int i = fullLines.size() - 1; i >= 0; i--) {
            if (((String) fullLines.elementAt(i)).startsWith(tag)) {
                if (getStatusAt(i) == BUSY_LINE) {
                    setStringAt(whatItIs, i, BUSY_LINE);
                    return;
                } else {
                    break;
                }
            }
        }
        if (specialFlag) {
            return;
        }
        addString(whatItIs, BUSY_LINE);
        repaint();
        notifyScrollParent();
    }

    /**
     * An index past the end appends the text; an index equal to the line count reaches setItemAt,
     * whose range check ignores it.
     */
    private synchronized void setStringAt(String j, int n, int s) {
        if (n > fullLines.size()) {
            addString(j);
            return;
        } else if (n < 0) {
            return;
        }
        setItemAt(j, n, s);
    }

    private int getFullLine(int realLine) {
        int acc = 0;
        for (int j = 0; j < sizeOfLines_size; j++) {
            acc += sizeOfLines[j];
            if (acc >= realLine) {
                return j;
            }
        }
        return sizeOfLines_size - 1;
    }

    private int getRealLine(int fullLine) {
        int acc = 0;
        if (fullLine > sizeOfLines_size - 1) {
            fullLine = sizeOfLines_size - 1;
        }
        for (int j = 0; j < fullLine; j++) {
            acc += sizeOfLines[j];
        }
        return acc + fmHeight;
    }

    /**
     * Converts the pointer's y into a content pixel offset using the same anchors as drawing;
     * offsets outside 0 to noLines give -1.
     */
    private int getMouseLine(MouseEvent e) {
        int realLine = 0;
        if (valignMode == VALIGN_AREA) {
            realLine = e.getY() + currentLine - y;
        } else if (valignMode == VALIGN_LIST) {
            realLine = e.getY() + currentLine - BORDER;
        }
        if (realLine <= noLines && realLine >= 0) {
            return realLine;
        } else {
            return -1;
        }
    }

    private URL getMouseLink(MouseEvent e) {
        int realLine;
        // Offset 0 is also treated as no line.
        if ((realLine = getMouseLine(e)) > 0) {
            String statusString = "";
            java.util.Vector meanings2;
            int fullLine = getFullLine(realLine),
                    nextRealMeaningLine = getRealLine(fullLine);
            URL rVal;
            // Setting the probe position makes the drawing pass record any link token under the
            // pointer in mouseLink; the line is drawn into the buffer again at the same place, and
            // the buffer is not copied to the screen.
            mousePositionX = e.getX();
            mousePositionY = e.getY();
            meanings2 = (java.util.Vector) meanings.elementAt(fullLine);
            addLineAt(meanings2, nextRealMeaningLine, false);
            mousePositionX = -1;
            mousePositionY = -1;
            if (mouseLink != null) {
                String toCheck = new String(mouseLink);
                try {
                    rVal = new URL(toCheck);
                    statusString = HTTP_STATUS + toCheck;
                } catch (MalformedURLException m) {
                    String campo;
                    if (toCheck.indexOf(E_MAIL) != -1) {
                        statusString = MAIL_STATUS + toCheck;
                        campo = MAILTO + toCheck;
                    } else {
                        campo = HTTP + toCheck;
                        statusString = HTTP_STATUS + campo;
                    }
                    try {
                        rVal = new URL(campo);
                    } catch (MalformedURLException m2) {
                        rVal = null;
                    }
                }
            } else {
                rVal = null;
            }
            // Without an applet the status update throws and is ignored, while the link is still
            // returned.
            try {
                if (rVal != null) {
                    applet.showStatus(statusString);
                } else {
                    applet.showStatus("");
                }
            } catch (Exception m) {
            }
            mouseLink = null;
            return rVal;
        } else {
            return null;
        }
    }

    /**
     * Compares by reference, so setCursor runs only on an actual switch.
     */
    private void changeCursor(Cursor c) {
        if (getCursor() != c) {
            setCursor(c);
        }
    }

    /**
     * Only the dialog this component opened is disposed; any other dialog passed in is left alone.
     */
    public void disposeConfigurationDialog(ConfigurationDialog dialog) {
        if (configurationDialog == dialog) {
            configurationDialog.removeAll();
            configurationDialog.dispose();
            configurationDialog = null;
        }
    }

    /**
     * Reuses an open dialog by showing it again, otherwise creates a new one; nothing happens when
     * configuration is disabled.
     */
    private void openConfigurationDialog() {
        if (configurable == false) {
            return;
        }
        if (configurationDialog != null) {
            configurationDialog.setVisible(true);
        } else {
            configurationDialog = new ConfigurationDialog(this, 100, 100);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        // Any click without the left button opens the configuration dialog.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
            openConfigurationDialog();
        }
        // Left double-clicks notify action listeners with the command "left double-click" and the
        // scroll parent as source.
        if (e.getClickCount() >= 2
                && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            java.util.Vector aListeners2;
            int h;
            synchronized (this) {
                // Listeners are called on a copy taken under the lock, so a listener may add or
                // remove listeners during dispatch without disturbing the loop.
                aListeners2 = (java.util.Vector) aListeners.clone();
            }
            for (h = 0; h < aListeners2.size(); h++) {
                ((ActionListener) aListeners2.elementAt(h)).actionPerformed(
                        new ActionEvent(scrollParent, 0, "left double-click"));
            }
            return;
        }
    }

    /**
     * Uses the same copy-then-call pattern as the action listeners, and is called outside
     * synchronized blocks in setSelectedIndex.
     */
    private void dispatchItemChanged() {
        java.util.Vector listeners2;
        int j;
        synchronized (this) {
            listeners2 = (java.util.Vector) listeners.clone();
        }
        for (j = 0; j < listeners2.size(); j++) {
            ((ScrollAreaListener) listeners2.elementAt(j)).selectedItemChanged(
                    new ScrollAreaEvent(scrollParent));
        }
    }

    /**
     * mouseMoved runs first so onLink reflects the current position; the middle and right buttons
     * and presses on a link leave the selection alone. A press on empty space deselects.
     */
    public void mousePressed(MouseEvent e) {
        int sel;
        mouseMoved(e);
        if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
            return;
        }
        if (onLink) {
            return;
        }
        if (selectFlag == SELECT_ALLOW) {
            sel = getMouseLine(e);
            if (sel != -1) {
                sel = getFullLine(sel);
            } else {
                sel = -1;
            }
            if (sel != selectedIndex) {
                setSelectedIndex(sel);
            }
        }
    }

    /**
     * Opens the link under the pointer in a new browser window through the applet context; without
     * an applet the exception is ignored.
     */
    public void mouseReleased(MouseEvent e) {
        URL rVal;
        if ((rVal = getMouseLink(e)) != null) {
            try {
                applet.getAppletContext().showDocument(rVal, "_blank");
            } catch (Exception m) {
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (getMouseLink(e) == null) {
            changeCursor(defaultCursor);
            onLink = false;
        } else {
            changeCursor(linkCursor);
            onLink = true;
        }
    }

    /**
     * Dragging is handled as repeated presses, so the selection follows the pointer.
     */
    public void mouseDragged(MouseEvent e) {
        mousePressed(e);
    }

    /**
     * Shifts the entries after p left by one and returns the new used size; an index outside 0 to
     * s - 1 leaves the array and size unchanged. Example: [a, b, c] with p = 1 and s = 3 becomes
     * [a, c, c] and returns 2.
     */
    private static int removeFromArray(int v[], int p, int s) {
        if (p < s && p >= 0) {
            for (int k = p; k < s - 1; k++) {
                v[k] = v[k + 1];
            }
            return s - 1;
        }
        return s;
    }

    /**
     * Nulls the line and listener collections, so any later add, paint or mouse call would
     * dereference null; it must be the last call made on this component.
     */
    public void destroy() {
        if (configurationDialog != null) {
            configurationDialog.dispose();
        }
        pictureName = null;
        pictureImage = null;
        backgroundName = null;
        backgroundImage = null;
        lineStatus = null;
        fullLines = null;
        sizeOfLines = null;
        aListeners = null;
        listeners = null;
        meanings = null;
        removeMouseListener(this);
        removeMouseMotionListener(this);
        System.gc();
    }

    /**
     * Copies the vector into the given array, or into a new array of the same component type when
     * the given one is too small. Example: passing new String[0] with three elements returns a new
     * String[3]; with an empty vector the given empty array is returned.
     */
    private static Object[] vectorToArray(java.util.Vector v, Object[] objects) {
        if (objects.length < v.size()) {
            Class type = objects.getClass().getComponentType();
            objects = (Object[]) Array.newInstance(type, v.size());
        }
        for (int i = 0; i < v.size(); i++) {
            objects[i] = v.elementAt(i);
        }
        return objects;
    }
}
